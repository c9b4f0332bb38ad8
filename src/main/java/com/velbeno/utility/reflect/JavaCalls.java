/*
 * Reads and writes a named field of an object by reflection, searching its class and then the
 * superclasses, whatever the field's access.
 */
package com.velbeno.utility.reflect;

import java.lang.reflect.Field;

public final class JavaCalls {
    private JavaCalls() {
    }

    /** The field's value, or null when the field doesn't exist or can't be read. */
    public static Object getField(Object target, String name) {
        try {
            Field field = findField(target.getClass(), name);
            return field == null ? null : field.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Sets the field; returns false when it doesn't exist or can't be written. */
    public static boolean setField(Object target, String name, Object value) {
        try {
            Field field = findField(target.getClass(), name);
            if (field == null) {
                return false;
            }
            field.set(target, value);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
