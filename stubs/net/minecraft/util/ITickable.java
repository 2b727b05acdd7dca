// Stand-in for Minecraft's ITickable: a tile entity updated every world tick.
package net.minecraft.util;

public interface ITickable {
    void func_73660_a();
}
