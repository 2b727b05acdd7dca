// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float and double, type ids 1
// to 6) in one class: a number with its type id, converted as it is read.
package net.minecraft.nbt;

public class NBTPrimitive extends NBTBase {
    private static final String[] SUFFIXES = {"", "b", "s", "", "L", "f", "d"};
    private final byte type;
    private final Number data;

    public NBTPrimitive(int type, Number data) {
        if (type < 1 || type > 6) throw new IllegalArgumentException("Not a number type: " + type);
        this.type = (byte) type;
        this.data = data;
    }

    @Override
    public byte func_74732_a() {
        return type;
    }

    /** The value as a long. */
    public long func_150291_c() {
        return data.longValue();
    }

    /** The value as a double. */
    public double func_150286_g() {
        return data.doubleValue();
    }

    @Override
    public String toString() {
        return data + SUFFIXES[type];
    }
}
