/*
 * Sends a throwable's message and stack trace to the Android error log under one fixed tag.
 */
package com.melsavia.stk.personal;

import android.util.Log;

public class StickerLog {

    private static final String TAG = "Stickers";

    public static void error(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

}
