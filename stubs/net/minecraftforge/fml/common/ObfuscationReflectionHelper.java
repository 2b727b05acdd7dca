// Stand-in for Forge's ObfuscationReflectionHelper: reads a private field by its SRG name.
package net.minecraftforge.fml.common;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException exception) {
            // Forge throws its UnableToAccessFieldException here; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Cannot read " + classToAccess.getName() + "." + fieldName, exception);
        }
    }
}
