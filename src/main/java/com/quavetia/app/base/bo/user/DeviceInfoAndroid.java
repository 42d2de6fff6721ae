/*
 * Snapshots Build properties and an Android ID for the current device. The context constructor
 * keeps the ID stable across runs by caching the first value read from Settings.Secure in default
 * shared preferences; the string constructor takes an ID directly.
 */
package com.quavetia.app.base.bo.user;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class DeviceInfoAndroid {
    /**
     * Field initializers run in both constructors, so every instance carries this device's Build
     * values even when the caller supplies the ID.
     */
    private final int androidVersion = Build.VERSION.SDK_INT;
    public final String androidId;
    public final String buildBrand = Build.BRAND;
    private final String buildProdName = Build.PRODUCT;
    private String buildDeviceName = Build.DEVICE;
    private String buildDisplay = Build.DISPLAY;
    public String buildModel = Build.MODEL;
    private String buildManufacturer = Build.MANUFACTURER;

    public DeviceInfoAndroid(Context context) {
        String defAndroidId = getDefId(context);
        // A cached value that is null or empty counts as missing, so an empty string triggers a
        // fresh read from Settings.Secure.
        if (defAndroidId != null && !defAndroidId.isEmpty()) {
            androidId = defAndroidId;
        } else {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The value is written back with apply, which saves asynchronously.
            setDefId(context, androidId);
        }
    }

    public DeviceInfoAndroid(String androidId) {
        this.androidId = androidId;
    }

    private String getDefId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("local_android_id", null);
    }

    private void setDefId(Context ctx, String defId) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("local_android_id", defId).apply();
    }

    @Override
    public String toString() {
        return "DeviceInfoAndroid{" +
                "androidId='" + androidId + '\'' +
                ", buildBrand='" + buildBrand + '\'' +
                ", buildProdName='" + buildProdName + '\'' +
                ", buildDeviceName='" + buildDeviceName + '\'' +
                ", buildDisplay='" + buildDisplay + '\'' +
                ", buildModel='" + buildModel + '\'' +
                ", buildManufacturer='" + buildManufacturer + '\'' +
                '}';
    }

}
