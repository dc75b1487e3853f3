/*
 * Thin helpers over the AndroidX compatibility classes: one asks the system for permissions from
 * an activity, the other reports whether write access to external storage is granted.
 */
package com.eltemex.artsapps.hdvideoplayer.b;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    /**
     * Acts only when accessObject is an Activity, which it then casts to AppCompatActivity; any
     * other object makes the call do nothing.
     */
    public static void requestPermission(Object accessObject, int requestId, String... permissions) {
        if (accessObject instanceof Activity) {
            androidx.core.app.ActivityCompat.requestPermissions((androidx.appcompat.app.AppCompatActivity) accessObject, permissions, requestId);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        boolean isAllowed = androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        return isAllowed;
    }
}
