/*
 * Recognizes tiles whose class or any superclass has the name in TILE_CLASS, and reads a float
 * countdown from them by reflection: the public TIME field on the tile holds an object with a
 * public float field named value. ClassValue caches the type test and the field lookups per class.
 * A positive value means turning, and the same value caps the playback gain.
 */
package com.zalrira.spinmeround.playback;

import java.lang.reflect.Field;

import javax.annotation.Nonnull;

import net.minecraft.tileentity.TileEntity;

/** Reflective access to the Extra Utilities 2 Manual Mill activity timer without compile-time coupling. */
public final class ManualMillAccess {
    private static final String TILE_CLASS = "com.rwtema.extrautils2.tile.TilePowerHandCrank";
    private static final ClassValue<Boolean> MANUAL_MILL_TYPES = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(@Nonnull Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                // Matching by name needs no import, and the test returns false when no class in
                // the chain has that name.
                if (TILE_CLASS.equals(current.getName())) return true;
            }
            return false;
        }
    };
    private static final ClassValue<TimerFields> TIMER_FIELDS = new ClassValue<TimerFields>() {
        @Override
        protected TimerFields computeValue(@Nonnull Class<?> type) {
            try {
                // getField finds only public fields, including inherited ones.
                Field timer = type.getField("TIME");
                Field value = timer.getType().getField("value");
                return new TimerFields(timer, value);
            } catch (NoSuchFieldException exception) {
                throw new IllegalStateException("Missing Extra Utilities 2 Manual Mill activity timer", exception);
            }
        }
    };

    public static boolean isManualMill(TileEntity tile) {
        return tile != null && MANUAL_MILL_TYPES.get(tile.getClass());
    }

    static boolean isTurning(TileEntity tile) throws IllegalAccessException { return remainingSpin(tile) > 0.0F; }

    static float playbackGainLimit(TileEntity tile) throws IllegalAccessException {
        float remaining = remainingSpin(tile);
        // The gain is the remaining value divided by 0.5: 0.25 gives 0.5, anything at or above 0.5
        // gives 1, and NaN or infinity gives 0.
        return Float.isFinite(remaining) ? Math.max(0.0F, Math.min(1.0F, remaining / 0.5F)) : 0.0F;
    }

    private static float remainingSpin(TileEntity tile) throws IllegalAccessException {
        TimerFields fields = TIMER_FIELDS.get(tile.getClass());
        return fields.value.getFloat(fields.timer.get(tile));
    }

    private static final class TimerFields {
        private final Field timer;
        private final Field value;

        private TimerFields(Field timer, Field value) {
            this.timer = timer;
            this.value = value;
        }
    }
}
