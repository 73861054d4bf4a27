package com.gallevo.sdk.utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers for the data points.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * The instance fields of the class and its superclasses, superclass fields first. Static and
     * transient fields are left out. The fields returned are made accessible.
     */
    public static Field[] getFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        collect(type, fields);
        return fields.toArray(new Field[0]);
    }

    private static void collect(Class<?> type, List<Field> fields) {
        if (type == null || type == Object.class) {
            return;
        }
        collect(type.getSuperclass(), fields);
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
    }
}
