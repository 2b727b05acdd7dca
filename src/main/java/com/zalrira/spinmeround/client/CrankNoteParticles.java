/*
 * Spawns one note particle just above a block's centre and pushes it outward along a random angle
 * and upward. It does nothing when the value from m_20275_ for minecraft.m_91288_() exceeds 1024,
 * when particles are set to MINIMAL, and two times in three when they are DECREASED.
 */
package com.zalrira.spinmeround.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;

final class CrankNoteParticles {
    private CrankNoteParticles() {}

    static void spawn(Minecraft minecraft, ClientLevel level, BlockPos pos) {
        var player = minecraft.m_91288_();
        if (player == null || player.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5) > 1024) return;
        var setting = minecraft.f_91066_.m_231929_().m_231551_();
        if (setting == ParticleStatus.MINIMAL || (setting == ParticleStatus.DECREASED && level.f_46441_.m_188503_(3) != 0)) return;
        var angle = level.f_46441_.m_188500_() * Math.PI * 2;
        // Taking the square root of a uniform value spreads spawn points evenly over the disc of
        // radius 0.18 instead of bunching them at the centre.
        var radius = Math.sqrt(level.f_46441_.m_188500_()) * .18;
        var particle = minecraft.f_91061_.m_107370_(
                ParticleTypes.f_123758_,
                pos.m_123341_() + .5 + Math.cos(angle) * radius,
                pos.m_123342_() + 1.15 + level.f_46441_.m_188500_() * .1,
                pos.m_123343_() + .5 + Math.sin(angle) * radius,
                level.f_46441_.m_188500_(), 0, 0);
        // The particle engine may return null, so the velocity is set only on a particle that was
        // created.
        if (particle != null) {
            var speed = .12 + level.f_46441_.m_188500_() * .06;
            particle.m_172260_(
                    Math.cos(angle) * speed,
                    .18 + level.f_46441_.m_188500_() * .06,
                    Math.sin(angle) * speed);
        }
    }
}
