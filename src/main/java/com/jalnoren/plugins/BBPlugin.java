/*
 * Each method is called by PluginActivity from its matching callback, onFinish from finish(); only
 * the permission result has a default, empty body.
 */
package com.jalnoren.plugins;

import android.content.Intent;

/**
 * 插件基类，由 PluginActivity 转发生命周期
 */
public abstract class BBPlugin {

    public abstract void onCreate();

    protected abstract void onResume();

    protected abstract void onPause();

    public abstract void onStop();

    public abstract void onDestory();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public abstract void onFinish();
}
