package com.quavetia.app.base.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavetia.app.base.page.fullscreen.BaseActivity;

import java.util.List;

/**
 * Full-screen (BaseActivity) variant of PermissionActivity, with a shortcut to the app's system
 * settings page.
 */
public abstract class PermissionBaseActivity extends BaseActivity {

    public final PermissionActivity.Requester permissionRequester = new PermissionActivity.Requester();

    /**
     * Permissions this screen needs; an empty list counts as granted.
     */
    public abstract List<String> needPermission();

    public abstract void onPermissionOk();

    public abstract void onPermissionFail(List<String> deniedPermissions);

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Here and not in onCreate: onPermissionOk may use the views the subclass has just built.
        dispatchPermission(permissionRequester.start(this, savedInstanceState, needPermission()));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        permissionRequester.save(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchPermission(permissionRequester.result(this, requestCode, permissions, grantResults, needPermission()));
    }

    /**
     * @param denied null = no outcome yet, empty = all granted
     */
    public final void dispatchPermission(@Nullable List<String> denied) {
        if (denied == null) {
            return;
        }
        if (denied.isEmpty()) {
            onPermissionOk();
        } else {
            onPermissionFail(denied);
        }
    }

    /**
     * Opens this app's page in the system settings, where permissions can be granted by hand.
     */
    public final void goAppDetailsSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
