// Stand-in for Minecraft's ResourceLocation: a "namespace:path" id, namespace "minecraft" when left out.
package net.minecraft.util;

public class ResourceLocation implements Comparable<ResourceLocation> {
    protected final String field_110626_a;
    protected final String field_110625_b;

    public ResourceLocation(String resourceName) {
        int colon = resourceName.indexOf(':');
        field_110626_a = (colon > 0 ? resourceName.substring(0, colon) : "minecraft").toLowerCase(java.util.Locale.ROOT);
        field_110625_b = (colon >= 0 ? resourceName.substring(colon + 1) : resourceName).toLowerCase(java.util.Locale.ROOT);
    }

    public ResourceLocation(String namespace, String path) {
        this(namespace + ":" + path);
    }

    public String func_110624_b() {
        return field_110626_a;
    }

    public String func_110623_a() {
        return field_110625_b;
    }

    @Override
    public String toString() {
        return field_110626_a + ":" + field_110625_b;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Compares the joined text, so order can differ from the game's, which compares namespace
        // first, then path.
        return toString().compareTo(other.toString());
    }
}
