// Stand-in for Minecraft's SoundEvent: a registry entry whose registry name is its sound id.
package net.minecraft.util;

import net.minecraftforge.registries.IForgeRegistryEntry;

public class SoundEvent extends IForgeRegistryEntry.Impl<SoundEvent> {
}
