// Stand-in for Forge's IForgeRegistry: a registry that a mod adds entries to.
package net.minecraftforge.registries;

public interface IForgeRegistry<V extends IForgeRegistryEntry<V>> {
    void register(V value);
}
