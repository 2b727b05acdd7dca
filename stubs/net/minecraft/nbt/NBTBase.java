// Stand-in for Minecraft's NBTBase: the root of the NBT tag types (MCP names as in 1.12.2).
package net.minecraft.nbt;

public abstract class NBTBase {
    /** The tag type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 10 compound. */
    public abstract byte func_74732_a();

    /** The tag as NBT text (SNBT). */
    @Override
    public abstract String toString();
}
