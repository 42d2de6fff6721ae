package com.quavetia.app.base.page;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity (with action bar) that asks for needPermission() once, after the subclass onCreate,
 * and reports the outcome through onPermissionOk / onPermissionFail.
 */
public abstract class PermissionActivity extends AppCompatActivity {

    public final Requester permissionRequester = new Requester();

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
     * The request logic, shared with PermissionBaseActivity.
     */
    public static class Requester {
        public static final int REQUEST_CODE = 0x0F01;
        public static final String KEY_REQUESTING = "permission-requesting";

        /**
         * True while the system request is shown and its result has not come back.
         */
        public boolean requesting = false;

        public static List<String> missing(Activity activity, List<String> permissions) {
            List<String> missing = new ArrayList<>();
            if (permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            return missing;
        }

        /**
         * Asks the system for what is missing.
         *
         * @return the denied list to report now (empty when nothing is missing), or null while the
         * system request is pending
         */
        @Nullable
        public List<String> start(Activity activity, @Nullable Bundle savedInstanceState, List<String> permissions) {
            if (activity.isFinishing()) {
                return null;
            }
            if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_REQUESTING)) {
                // The request of the previous instance is still on screen; its result comes here.
                requesting = true;
                return null;
            }
            List<String> missing = missing(activity, permissions);
            if (missing.isEmpty()) {
                return missing;
            }
            requesting = true;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            return null;
        }

        public void save(Bundle outState) {
            outState.putBoolean(KEY_REQUESTING, requesting);
        }

        /**
         * @return the denied permissions (empty = all granted), or null if the result is not ours
         */
        @Nullable
        public List<String> result(Activity activity, int requestCode, String[] permissions, int[] grantResults, List<String> needed) {
            if (requestCode != REQUEST_CODE) {
                return null;
            }
            requesting = false;
            if (permissions.length == 0) {
                // The request was interrupted: whatever is still missing counts as denied.
                return missing(activity, needed);
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            return denied;
        }
    }
}
