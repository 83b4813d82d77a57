// Stand-in for the host platform's Base64 codec (see README, stubs/).
package com.garvozo.ignition.common;

/**
 * Base64 through java.util.Base64; decoding skips line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
