/*
 * hasPermission asks the application Context, so it works without an Activity. requestPermission
 * goes through the static current PluginActivity and needs its onCreate to have run.
 */
package com.jalnoren.utils;

import android.content.pm.PackageManager;

import com.jalnoren.app.App;
import com.jalnoren.plugins.PluginActivity;

public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        return App.get().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 通过当前 Activity 申请权限，结果回到 Activity 的 onRequestPermissionsResult
     */
    public static void requestPermission(String permission, int requestCode) {
        PluginActivity.get().requestPermissions(new String[]{permission}, requestCode);
    }
}
