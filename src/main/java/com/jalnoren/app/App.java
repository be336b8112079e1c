/*
 * get() returns null until onCreate has stored the running Application in the static field.
 */
package com.jalnoren.app;

import android.app.Application;

/**
 * 应用入口，保存全局 Context
 */
public class App extends Application {

    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
