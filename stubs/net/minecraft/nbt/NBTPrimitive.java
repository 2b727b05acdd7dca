// Stand-in for Minecraft's NBTPrimitive: the numeric NBT tags with conversions between number
// types (MCP names as in 1.12.2).
package net.minecraft.nbt;

public abstract class NBTPrimitive extends NBTBase {
    /** The value as a long. */
    public abstract long func_150291_c();

    /** The value as an int. */
    public abstract int func_150287_d();

    /** The value as a double. */
    public abstract double func_150286_g();

    /** The value as a float. */
    public abstract float func_150288_h();

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) return false;
        NBTPrimitive that = (NBTPrimitive) other;
        return Double.doubleToLongBits(func_150286_g()) == Double.doubleToLongBits(that.func_150286_g())
                && func_150291_c() == that.func_150291_c();
    }

    @Override
    public int hashCode() {
        return 31 * func_74732_a() + Double.hashCode(func_150286_g());
    }
}
