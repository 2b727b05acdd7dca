// Stand-in for Minecraft's ParticleNote: a note that rises slowly; its colour comes from the first
// speed argument, as in the game.
package net.minecraft.client.particle;

import net.minecraft.world.World;

public class ParticleNote extends Particle {
    protected final double noteColour;

    protected ParticleNote(World world, double x, double y, double z, double colour, double unusedY, double unusedZ) {
        super(world, x, y, z);
        field_187129_i *= 0.01D;
        field_187130_j = 0.2D;
        field_187131_k *= 0.01D;
        noteColour = colour;
    }
}
