/*
 * Spawns a note particle just above a block, scattered within a small disc. Each particle flies
 * outward and upward in a random direction. `spawn` first drops particles beyond 32 blocks of the
 * camera and thins them by the particle setting. It then picks a random angle and radius, which
 * the private constructor turns into both the start offset and the horizontal velocity.
 */
package com.zalrira.spinmeround.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleNote;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class CrankNoteParticle extends ParticleNote {
    private CrankNoteParticle(World world, BlockPos noteOrigin, double outwardAngleRadians,
                              double spawnRadius) {
        // In the parent class the first speed argument chooses the note colour, so a random value
        // gives a random colour. The real motion is set below and overrides it.
        super(world,
                noteOrigin.func_177958_n() + 0.5 + Math.cos(outwardAngleRadians) * spawnRadius,
                noteOrigin.func_177956_o() + 1.15 + world.field_73012_v.nextDouble() * 0.1,
                noteOrigin.func_177952_p() + 0.5 + Math.sin(outwardAngleRadians) * spawnRadius,
                world.field_73012_v.nextDouble(), 0.0, 0.0);
        // Horizontal speed of 0.12 to 0.18 along the same angle as the spawn offset, so particles
        // move away from the centre. Upward speed is 0.18 to 0.24.
        double outwardSpeed = 0.12 + world.field_73012_v.nextDouble() * 0.06;
        field_187129_i = Math.cos(outwardAngleRadians) * outwardSpeed;
        field_187130_j = 0.18 + world.field_73012_v.nextDouble() * 0.06;
        field_187131_k = Math.sin(outwardAngleRadians) * outwardSpeed;
    }

    public static void spawn(Minecraft minecraft, World world, BlockPos noteOrigin) {
        Entity camera = minecraft.func_175606_aa();
        // 1024 is 32 squared, so only particles within 32 blocks of the camera are spawned.
        if (camera == null || camera.func_174831_c(noteOrigin) > 1024.0) {
            return;
        }
        int particleSetting = minecraft.field_71474_y.field_74362_aa;
        // Setting 2 or higher spawns nothing. Setting 1 drops about one particle in three.
        if (particleSetting >= 2 || particleSetting == 1 && world.field_73012_v.nextInt(3) == 0) {
            return;
        }

        double outwardAngleRadians = world.field_73012_v.nextDouble() * Math.PI * 2.0;
        // The square root spreads points evenly over the area of a disc of radius 0.18, instead of
        // bunching them near the centre.
        double spawnRadius = Math.sqrt(world.field_73012_v.nextDouble()) * 0.18;
        minecraft.field_71452_i.func_78873_a(
                new CrankNoteParticle(world, noteOrigin, outwardAngleRadians, spawnRadius));
    }
}
