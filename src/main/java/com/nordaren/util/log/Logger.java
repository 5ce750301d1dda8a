/*
 * Two priorities: log writes at info and debug at debug, both through android.util.Log.
 */
package com.nordaren.util.log;

import android.util.Log;

/**
 * Tagged logging to the Android log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
