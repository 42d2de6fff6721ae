/*
 * Wraps one SharedPreferences file behind a process-wide singleton; init must run before any
 * getter or setter, because sh stays null until then.
 */
package com.quavetia.app.transfer.busyness.store;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferStore {

    public SharedPreferences sh;

    /**
     * Holder class: the instance is created the first time get() touches Single, and class
     * initialisation makes that creation happen only once.
     */
    public static class Single {
        public static final PreferStore instance = new PreferStore();
    }

    private PreferStore() {
    }

    public static PreferStore get() {
        return Single.instance;
    }

    public void init(Application application) {
        sh = application.getSharedPreferences("app_store", Context.MODE_PRIVATE);
        // 存储时该值是默认为true
        if (!contains("auto-connect")) {
            // Written only when the key is absent, so a value already saved survives every later
            // init.
            setBoolean("auto-connect", true);
        }
    }

    public String getString(String key, String defaultValue) {
        return sh.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // that follows sees the new value.
        sh.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sh.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean newValue) {
        sh.edit().putBoolean(key, newValue).apply();
    }

    public boolean contains(String key) {
        return sh.contains(key);
    }

    public int getInt(String key, int defaultValue) {
        return sh.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        sh.edit().putInt(key, value).apply();
    }

}
