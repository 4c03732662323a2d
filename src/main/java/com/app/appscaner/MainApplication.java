package com.app.appscaner;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.util.AppOpenManager;

/**
 * The application. Its one static, instance, is the context that the rest of the app reads.
 * It also creates the notification channel that APPReceiver posts on.
 */
public class MainApplication extends Application {

    public static MainApplication instance;

    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appOpenManager = new AppOpenManager(this);
        // APPReceiver posts its install notifications on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("chat",
                    getString(R.string.protection_channel), NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
