/*
 * Thin wrappers over android.util.Log at the info and debug levels, used for the app's log lines.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public class GBLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
