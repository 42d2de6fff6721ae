/*
 * Resolves two named subdirectories of the app's external files area through the given Context;
 * each call returns null when that storage is unavailable.
 */
package com.quavetia.app.transfer.busyness.store;

import android.content.Context;

import com.quavetia.app.base.store.DiskStoreDirs;

import java.io.File;

public class DtDiskStoreDirs extends DiskStoreDirs {

    public static File getApkCacheDir(Context context) {
        return context.getExternalFilesDir("app_archive");
    }

    public static File getMessageExtraDir(Context context) {
        return context.getExternalFilesDir("extras");
    }
}
