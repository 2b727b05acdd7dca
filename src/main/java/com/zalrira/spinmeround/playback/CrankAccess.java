/*
 * Reports whether a crank tile is turning and how loud its playback may be. Tiles that
 * ManualMillAccess recognizes are read through it. Any other tile is read through an int field
 * named rotation, found by walking the superclass chain and cached per class. Failures are logged
 * once per tile class and count as not turning.
 */
package com.zalrira.spinmeround.playback;

import com.zalrira.spinmeround.SpinMeRound;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.tileentity.TileEntity;

public final class CrankAccess {
    /**
     * Holds each tile class whose failure was already logged, so repeated ticks do not flood the
     * log.
     */
    private static final Set<Class<?>> REPORTED_FAILURES = new HashSet<>();
    private static final ClassValue<Field> ROTATION_FIELD = new ClassValue<Field>() {
        @Override
        protected Field computeValue(@Nonnull Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                try {
                    Field field = current.getDeclaredField("rotation");
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException ignored) {
                    // Keep searching the superclasses.
                }
            }
            // isTurning catches this exception. ClassValue stores no value when computeValue
            // throws, so the search runs again on every call.
            throw new IllegalStateException("Missing AE2 crank rotation field: " + type.getName());
        }
    };

    public static boolean isTurning(TileEntity tile) {
        try {
            if (ManualMillAccess.isManualMill(tile)) return ManualMillAccess.isTurning(tile);
            return ROTATION_FIELD.get(tile.getClass()).getInt(tile) > 0;
        } catch (Exception exception) {
            logActivityFailure(tile, exception);
            return false;
        }
    }

    /** Upper bound for the playback gain; only the Manual Mill limits it. */
    public static float playbackGainLimit(TileEntity tile) {
        if (!ManualMillAccess.isManualMill(tile)) return 1.0F;
        try {
            return ManualMillAccess.playbackGainLimit(tile);
        } catch (Exception exception) {
            logActivityFailure(tile, exception);
            // On failure the limit is zero, so the clock fades this crank to silence.
            return 0.0F;
        }
    }

    private static void logActivityFailure(TileEntity tile, Exception exception) {
        if (REPORTED_FAILURES.add(tile.getClass())) {
            SpinMeRound.logger.error("Cannot read hand crank activity", exception);
        }
    }
}
