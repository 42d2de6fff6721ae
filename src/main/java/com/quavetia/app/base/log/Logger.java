package com.quavetia.app.base.log;

import android.util.Log;

/**
 * Tagged logger that stays silent until open() is called.
 */
public class Logger {
    public final String tag;
    public boolean enabled = false;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger get(String tag) {
        return new Logger(tag);
    }

    /**
     * Enables output; returns this so it can follow get().
     */
    public Logger open() {
        enabled = true;
        return this;
    }

    public void d(String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public void dFmt(String format, Object... args) {
        if (enabled) Log.d(tag, String.format(format, args));
    }

    public void eFmt(String format, Object... args) {
        if (enabled) Log.e(tag, String.format(format, args));
    }

    public void e(Throwable throwable, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg), throwable);
    }
}
