/*
 * Thin static wrappers that send debug and error messages to android.util.Log, either under the
 * fixed default tag or under a tag the caller passes.
 */
package com.quavetia.app.base.utils;

import android.util.Log;

/**
 * Static log helpers over android.util.Log.
 */
public class Logger {
    public static final String DEFAULT_TAG = "Transfer";

    public static void d(String msg) {
        // String.valueOf passes a null message on as the text "null".
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void dFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
