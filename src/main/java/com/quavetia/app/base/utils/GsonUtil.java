package com.quavetia.app.base.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance; Gson is thread-safe.
 */
public class GsonUtil {
    public static final Gson common = new Gson();
}
