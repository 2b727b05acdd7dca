// Stand-in for Minecraft's Particle: position and motion.
package net.minecraft.client.particle;

import net.minecraft.world.World;

public class Particle {
    protected World field_187122_b;
    protected double field_187126_f;
    protected double field_187127_g;
    protected double field_187128_h;
    protected double field_187129_i;
    protected double field_187130_j;
    protected double field_187131_k;

    protected Particle(World world, double x, double y, double z) {
        field_187122_b = world;
        field_187126_f = x;
        field_187127_g = y;
        field_187128_h = z;
    }

    /**
     * Takes the speeds as given; the game's constructor adds random jitter and rescales them.
     */
    public Particle(World world, double x, double y, double z, double speedX, double speedY, double speedZ) {
        this(world, x, y, z);
        field_187129_i = speedX;
        field_187130_j = speedY;
        field_187131_k = speedZ;
    }

    @Override
    public String toString() {
        return String.format("%s at (%.2f, %.2f, %.2f) moving (%.2f, %.2f, %.2f)", getClass().getSimpleName(),
                field_187126_f, field_187127_g, field_187128_h, field_187129_i, field_187130_j, field_187131_k);
    }
}
