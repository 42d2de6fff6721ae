/*
 * Carries an encrypted string payload; parse decrypts it with Configs.decrypt, reads the bytes as
 * UTF-8 JSON and maps them with Gson.
 */
package com.quavetia.app.base.bo.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.utils.Logger;

import java.nio.charset.StandardCharsets;

public class SafeData<T> {
    private static final String tag = "SafeData";
    private String data;
    private String info;

    public String getData() {
        return data;
    }

    public T parse(T defClz) {
        byte[] bytes = Configs.decrypt(data);
        if (null == bytes) {
            return null;
        }

        String dataStr = new String(bytes, StandardCharsets.UTF_8);
        try{
            // Only the runtime class of defClz sets the target type, so generic arguments are lost
            // and defClz must not be null; any parse error yields null.
            return new Gson().fromJson(dataStr, TypeToken.get(defClz.getClass()).getType());
        } catch (Exception e) {
            Logger.d(tag, "data invalid");
            return null;
        }
    }
}
