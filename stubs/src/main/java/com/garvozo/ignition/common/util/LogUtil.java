// Stand-in for the host platform's logger factory (see README, stubs/).
package com.garvozo.ignition.common.util;

import org.slf4j.LoggerFactory;

/**
 * Named loggers on slf4j.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static LoggerEx getLogger(String name) {
        return new LoggerEx(LoggerFactory.getLogger(name));
    }
}
