/*
 * Identifies three crank blocks by registry id and reads how they are being used. The kind method
 * maps a block state's registry key to a Kind, or to null. The isTurning method reads an int
 * counter from the block entity through reflection, and generatorStep reads the generator's
 * integer property named "blockstate". Reflective lookups are cached per class, so each class is
 * searched, and a failure is logged, only once.
 */
package com.zalrira.spinmeround.compat;

import com.zalrira.spinmeround.SpinMeRound;

import java.lang.reflect.Field;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class CrankCompatibility {
    public enum Kind {
        AE2,
        CREATE,
        GENERATOR
    }

    /**
     * Caches the activity field for each class. An empty Optional means the class has no usable
     * int field, so isTurning reports false for every instance of it.
     */
    private static final ClassValue<Optional<Field>> ACTIVITY = new ClassValue<>() {
        @Override
        protected Optional<Field> computeValue(Class<?> type) {
            // Classes whose name starts with "appeng." use a field named "rotation". Every other
            // class uses "inUse".
            String name = type.getName().startsWith("appeng.") ? "rotation" : "inUse";
            Class<?> base = type;
            while (base != null) {
                try {
                    Field field = base.getDeclaredField(name);
                    // If a field has the right name but is not an int, or cannot be made
                    // accessible, the search stops without checking superclasses.
                    if (field.getType() == int.class && field.trySetAccessible()) {
                        return Optional.of(field);
                    }
                    break;
                } catch (NoSuchFieldException ignored) {
                    // The field may be declared on a superclass.
                    base = base.getSuperclass();
                }
            }
            SpinMeRound.logger.error(
                    "Cannot read crank activity for {}: missing int {}. Integration disabled for this class.",
                    type.getName(),
                    name);
            return Optional.empty();
        }
    };

    /**
     * Returns null both for an unregistered block and for any id outside the three listed, so
     * callers must check for null.
     */
    public static Kind kind(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) {
            return null;
        }
        return switch (id.toString()) {
            case "ae2:crank" -> Kind.AE2;
            case "create:hand_crank" -> Kind.CREATE;
            case "hand_crank_generator:hand_crank_generator" -> Kind.GENERATOR;
            default -> null;
        };
    }

    public static boolean isTurning(BlockEntity blockEntity) {
        Optional<Field> field = ACTIVITY.get(blockEntity.getClass());
        if (field.isEmpty()) {
            return false;
        }
        try {
            // Any positive counter counts as turning. For example, 3 gives true, while 0 or a
            // negative value gives false.
            return field.get().getInt(blockEntity) > 0;
        } catch (IllegalAccessException exception) {
            // Access was granted when the field was cached, so a failure here is treated as a
            // broken state rather than as "not turning".
            throw new IllegalStateException("Crank timer became inaccessible", exception);
        }
    }

    /**
     * Throws if the block has no integer property named "blockstate", such as when it is called
     * for a block other than the generator.
     */
    public static int generatorStep(BlockState state) {
        Property<?> property = state.m_60734_().m_49965_().m_61081_("blockstate");
        if (property instanceof IntegerProperty step) {
            return state.m_61143_(step);
        }
        throw new IllegalStateException("Hand Crank Generator is missing its blockstate property");
    }

    private CrankCompatibility() {}
}
