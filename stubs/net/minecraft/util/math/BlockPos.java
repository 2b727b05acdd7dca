// Stand-in for Minecraft's BlockPos: block coordinates, packed into a long as 26 bits of x, 12 of
// y and 26 of z, each two's complement so negative coordinates round-trip.
package net.minecraft.util.math;

import net.minecraft.util.EnumFacing;

public class BlockPos {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int func_177958_n() {
        return x;
    }

    public int func_177956_o() {
        return y;
    }

    public int func_177952_p() {
        return z;
    }

    public long func_177986_g() {
        return ((long) x & (1L << XZ_BITS) - 1) << (Y_BITS + XZ_BITS)
                | ((long) y & (1L << Y_BITS) - 1) << XZ_BITS
                | (long) z & (1L << XZ_BITS) - 1;
    }

    public static BlockPos func_177969_a(long packed) {
        // Shifting left then arithmetic right restores each field's sign.
        int x = (int) (packed << (64 - XZ_BITS - Y_BITS - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS - XZ_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public BlockPos func_185334_h() {
        return this;
    }

    public BlockPos func_177972_a(EnumFacing facing) {
        return new BlockPos(x + facing.func_82601_c(), y + facing.func_96559_d(), z + facing.func_82599_e());
    }

    /** Squared distance from the given point to this block's corner. */
    public double func_177954_c(double toX, double toY, double toZ) {
        double dx = x - toX;
        double dy = y - toY;
        double dz = z - toZ;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BlockPos)) return false;
        BlockPos pos = (BlockPos) other;
        return x == pos.x && y == pos.y && z == pos.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
