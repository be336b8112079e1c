/*
 * The single PluginRecordNew is created at start-up and stored under its simple class name. Every
 * callback and finish() goes to the stored plug-ins in insertion order. RecorderUtil is
 * initialised with this Activity before the plug-in exists, and it gets resume, pause and destroy
 * after all plug-ins. The static current lets code without a reference, such as PermissionUtil,
 * reach the live Activity.
 */
package com.jalnoren.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnoren.plugin.record.PluginRecordNew;
import com.jalnoren.plugin.record.util.RecorderUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 承载插件的启动 Activity：创建插件并把生命周期、页面结果和权限结果转发给它们
 */
public class PluginActivity extends Activity {

    /**
     * Set in each onCreate and never cleared here, so it stays null until the first onCreate.
     */
    private static PluginActivity current;
    private final Map<String, BBPlugin> plugins = new LinkedHashMap<String, BBPlugin>();

    public static PluginActivity get() {
        return current;
    }

    /**
     * 游戏按插件的类名取得插件
     */
    public BBPlugin getPlugin(String name) {
        // Keys are simple class names such as "PluginRecordNew"; an unknown name gives null.
        return plugins.get(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        RecorderUtil.get().init(this);
        BBPlugin plugin = new PluginRecordNew();
        plugins.put(plugin.getClass().getSimpleName(), plugin);
        plugin.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BBPlugin plugin : plugins.values()) {
            plugin.onResume();
        }
        RecorderUtil.get().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (BBPlugin plugin : plugins.values()) {
            plugin.onPause();
        }
        RecorderUtil.get().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (BBPlugin plugin : plugins.values()) {
            plugin.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BBPlugin plugin : plugins.values()) {
            plugin.onDestory();
        }
        RecorderUtil.get().onDestory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BBPlugin plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every plug-in receives every request code, so each must pick out its own.
        for (BBPlugin plugin : plugins.values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        // Plug-ins are told before the Activity itself starts finishing.
        for (BBPlugin plugin : plugins.values()) {
            plugin.onFinish();
        }
        super.finish();
    }
}
