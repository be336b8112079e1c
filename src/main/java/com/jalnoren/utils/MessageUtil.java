/*
 * Only logs, under the tag MessageUtil, as Class.method and the map, for example
 * "PluginRecordNew.onlyMicVolumeListen {}".
 */
package com.jalnoren.utils;

import android.util.Log;

import java.util.Map;

/**
 * 向游戏报告插件错误
 */
public class MessageUtil {

    public static void error(String className, String method, Map<String, String> map) {
        Log.e("MessageUtil", className + "." + method + " " + map);
    }
}
