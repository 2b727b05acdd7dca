// Stand-in for Minecraft's RegistryNamespaced: objects by their resource id.
package net.minecraft.util.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RegistryNamespaced<K, V> {
    private final Map<K, V> objects = new LinkedHashMap<>();

    public V func_82594_a(K name) {
        return objects.get(name);
    }

    public boolean func_148741_d(K name) {
        return objects.containsKey(name);
    }

    public void func_82595_a(K name, V value) {
        objects.put(name, value);
    }

    /**
     * Unlike the game's unmodifiable set, this view allows removal.
     */
    public Set<K> func_148742_b() {
        return objects.keySet();
    }
}
