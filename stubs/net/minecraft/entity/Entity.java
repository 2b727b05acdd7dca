// Stand-in for Minecraft's Entity: position, world and dimension.
package net.minecraft.entity;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;
    public int field_71093_bK;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;

    public Entity(World world) {
        field_70170_p = world;
        field_71093_bK = world.field_73011_w.getDimension();
    }

    /**
     * Only sets the coordinates; the game's setPosition also moves the entity's bounding box to
     * match.
     */
    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x;
        double dy = field_70163_u - y;
        double dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance to the block's corner. */
    public double func_174831_c(BlockPos pos) {
        return pos.func_177954_c(field_70165_t, field_70163_u, field_70161_v);
    }

    /** Squared distance to the block's centre. */
    public double func_174818_b(BlockPos pos) {
        return pos.func_177954_c(field_70165_t - 0.5D, field_70163_u - 0.5D, field_70161_v - 0.5D);
    }
}
