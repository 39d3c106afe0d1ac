/*
 * Logs an integer event code at info level under the tag EventLogger, prefixed with the simple
 * class name of the given context.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's events (such as 5 correct, 4 wrong, 7 skipped) to Android's log.
 */
public final class EventLogger {
    public static void log(Context context, int code) {
        Log.i("EventLogger", context.getClass().getSimpleName() + " event " + code);
    }
}
