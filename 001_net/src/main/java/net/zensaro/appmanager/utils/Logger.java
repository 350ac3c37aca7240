/*
 * Callers across the package log through these static methods, so changing the bodies here changes
 * logging everywhere without touching any call site.
 */
package net.zensaro.appmanager.utils;

/**
 * Log utility; every method is a no-op.
 */
public class Logger {

    public static void logError(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logException(String tag, Exception e) {
    }

    public static void logThrowable(String tag, Throwable t) {
    }

    public static void logErrorWithCause(String tag, String msg, Throwable t) {
    }
}
