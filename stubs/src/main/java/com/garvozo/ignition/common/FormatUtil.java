// Stand-in for the host platform's formatting helpers (see README, stubs/).
package com.garvozo.ignition.common;

import java.util.Locale;

/**
 * Formats values for display.
 */
public final class FormatUtil {

    private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB"};

    private FormatUtil() {
    }

    /**
     * A byte count in the largest unit (of 1024) that keeps it at 1 or more, e.g. "512 bytes",
     * "1.5 KB".
     */
    public static String formatByteSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, UNITS[unit]);
    }
}
