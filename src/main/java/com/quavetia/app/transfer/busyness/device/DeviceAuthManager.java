/*
 * Records purchase and authorization data for this device in two files under the
 * Documents/cl_master relative path, written and read through PersistStore. storeOrderId writes an
 * order marker. attachAuthKey writes the server-issued authorization as JSON. isDeviceAuthorized
 * reads that JSON back and checks that it belongs to this device's Android id.
 */
package com.quavetia.app.transfer.busyness.device;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.base.bo.net.SafeData;
import com.quavetia.app.base.bo.user.DeviceInfoAndroid;
import com.quavetia.app.transfer.bo.DeviceAuthInfo;
import com.quavetia.app.transfer.busyness.store.PersistStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 处理设备检测相关的业务逻辑
 */
public class DeviceAuthManager {

    /**
     * Returns a new instance on each call; nothing is cached.
     */
    public static DeviceAuthManager get(Context context) {
        return new DeviceAuthManager(context);
    }


    public final PersistStore persistStore;

    public final DeviceInfoAndroid device;

    public final File keyStoreFile;

    public final File writeTestFile;


    public DeviceAuthManager(Context context) {
        this.device = new DeviceInfoAndroid(context);
        this.persistStore = new PersistStore(context);
        this.keyStoreFile = new File(getRelativePath(), "master.aKey");
        this.writeTestFile = new File(getRelativePath(), "o.aKey");
    }

    public DeviceInfoAndroid getDevice() {
        return device;
    }

    public boolean storeOrderId(Long orderId) {
        String dataToWrite = orderId != null ? String.valueOf(orderId) : "cancel";
        // The text is padded with 20 spaces, so order 42 is stored as 22 bytes, and a null id is
        // stored as "cancel" plus padding, 26 bytes.
        byte[] buffer = (dataToWrite + "                    ").getBytes(StandardCharsets.UTF_8);
        return persistStore.store(writeTestFile.getPath(), buffer);
    }

    public void attachAuthKey(SafeData<DeviceAuthInfo> data) {
        // A null argument writes an empty file, which isDeviceAuthorized then treats as not
        // authorized.
        byte[] content = new byte[0];
        if (data != null) {
            String json = new Gson().toJson(data);
            content = json.getBytes(StandardCharsets.UTF_8);
        }
        persistStore.store(keyStoreFile.getPath(), content);
    }

    public boolean isDeviceAuthorized() {
        byte[] bytes = persistStore.readLittleFile(keyStoreFile.getPath());
        if (null != bytes && bytes.length != 0) {
            String json = new String(bytes, StandardCharsets.UTF_8);
            SafeData<DeviceAuthInfo> authInfo =
                    new Gson().fromJson(json, new TypeToken<SafeData<DeviceAuthInfo>>() {
                    }.getType());
            if (authInfo == null) {
                return false;
            }
            // The id must match the device's androidId, ignoring case; a null parse result, a JSON
            // null or an empty or unreadable file all give false.
            DeviceAuthInfo parse = authInfo.parse(new DeviceAuthInfo());
            return parse != null && device.androidId.equalsIgnoreCase(parse.deviceId);
        }
        return false;
    }


    public static String getRelativePath() {
        return String.format(Locale.CHINA, "%s/%s", Environment.DIRECTORY_DOCUMENTS, "cl_master");
    }

}
