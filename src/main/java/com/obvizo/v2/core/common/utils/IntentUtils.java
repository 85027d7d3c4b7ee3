package com.obvizo.v2.core.common.utils;

import android.app.PendingIntent;
import android.os.Build;

public class IntentUtils {
    /** Adds FLAG_IMMUTABLE from Android 12 on, where a PendingIntent must state its mutability. */
    public static int getPendingIntentFlags(int flags) {
        // S is API level 31; the flags passed in are kept.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
