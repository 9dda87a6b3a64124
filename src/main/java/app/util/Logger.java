/*
 * Forwarding wrappers over android.util.Log. The four-argument log joins the message and the
 * error's stack trace into one text and prints it at the given priority. The other methods that
 * take a throwable and a priority feed into it. The rest call Log.d, Log.i or Log.e directly, and
 * the tagless ones use the fixed tag.
 */
package app.util;

import android.util.Log;

/** The app's log lines, written to android.util.Log (priorities are Log's constants). */
public final class Logger {
    private static final String TAG = "a";

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, int priority, Throwable error, String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null to
        // Log.println.
        Log.println(priority, tag, error == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(error));
    }

    public static void log(String tag, int priority, Throwable error) {
        log(tag, priority, error, "");
    }

    public static void writeLevel(String tag, int priority, Throwable error) {
        log(tag, priority, error, "");
    }

    /**
     * The args are joined with no separator, and a null element is written as "null"; a null array
     * gives an empty message.
     */
    public static void writeLevel(String tag, int priority, Throwable error, Object[] args) {
        StringBuilder message = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                message.append(arg);
            }
        }
        log(tag, priority, error, message.toString());
    }

    public static void write(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
