/*
 * Thin wrappers over the AndroidX runtime permission checks.
 */
package com.renravia.gfruser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Reflects only the current state, since the user can revoke runtime permissions later.
     */
    public static boolean hasPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 用户此前拒绝过该权限（系统会建议先说明理由）时返回 true
     */
    public static boolean hasPermissionDenied(Activity activity, String permission) {
        // Returns false both before the first request and after the user picks "don't ask again",
        // so false alone does not mean the permission was never denied.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
