// Stand-in for the host platform's type coercion (see README, stubs/).
package com.garvozo.ignition.common;

import java.nio.charset.StandardCharsets;

/**
 * Converts plain Java values between the types the module asks for.
 */
public final class TypeUtilities {

    private TypeUtilities() {
    }

    /**
     * Null stays null; a value of the asked type is returned as it is; otherwise strings, numbers,
     * booleans and byte arrays are converted, and anything else throws ClassCastException.
     */
    public static Object coerceNullSafe(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : value.toString();
        }
        if (type == byte[].class && value instanceof String s) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
        if (type == Integer.class) {
            return toInteger(value);
        }
        if (type == Boolean.class) {
            return value instanceof Number n ? n.doubleValue() != 0 : Boolean.parseBoolean(value.toString());
        }
        throw new ClassCastException("Cannot coerce " + value.getClass().getName() + " to " + type.getName());
    }

    public static int toInteger(Object value) {
        if (value instanceof Number n) {
            return n.intValue();
        }
        if (value instanceof Boolean b) {
            return b ? 1 : 0;
        }
        return (int) Double.parseDouble(String.valueOf(value).trim());
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
