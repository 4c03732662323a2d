package com.app.appscaner;

import android.app.Application;

import com.app.appscaner.util.AppOpenManager;

/**
 * The application. Its one static, instance, is the context that the rest of the app reads.
 */
public class MainApplication extends Application {

    public static MainApplication instance;

    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appOpenManager = new AppOpenManager(this);
    }
}
