/*
 * Forwards warnings and debug messages to android.util.Log under the caller's tag.
 */
package com.quavador.common;

/**
 * Passes on to android.util.Log.
 */
public class Log {

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
