// Stand-in for the host platform's logger (see README, stubs/).
package com.garvozo.ignition.common.util;

import org.slf4j.Logger;

import java.util.Arrays;

/**
 * An slf4j logger with printf-style methods; a Throwable as the last argument is logged as the
 * cause.
 */
public final class LoggerEx {

    private final Logger logger;

    LoggerEx(Logger logger) {
        this.logger = logger;
    }

    private static String format(String format, Object[] args) {
        Object[] values = args.length > 0 && args[args.length - 1] instanceof Throwable
            ? Arrays.copyOf(args, args.length - 1) : args;
        try {
            return String.format(format, values);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static Throwable cause(Object[] args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable t ? t : null;
    }

    public void tracef(String format, Object... args) {
        if (logger.isTraceEnabled()) {
            logger.trace(format(format, args), cause(args));
        }
    }

    public void debugf(String format, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(format(format, args), cause(args));
        }
    }

    public void infof(String format, Object... args) {
        logger.info(format(format, args), cause(args));
    }

    public void warnf(String format, Object... args) {
        logger.warn(format(format, args), cause(args));
    }

    public void errorf(String format, Object... args) {
        logger.error(format(format, args), cause(args));
    }

    public void debug(String message, Throwable t) {
        logger.debug(message, t);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
