/*
 * Keeps watching for packages being installed, removed and replaced from a foreground service.
 * onCreate registers an APPReceiver for the added, removed and replaced package broadcasts and
 * builds the ongoing notification. onStartCommand then puts the service in the foreground with
 * that notification. onDestroy unregisters the receiver and removes the notification. Android
 * always runs onCreate before onStartCommand, so the notification already exists when
 * startForeground needs it.
 */
package com.app.appscaner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.receiver.APPReceiver;
import com.app.appscaner.ui.MainActivity;

public class ProtectService extends Service {

    public Notification notification;
    public Notification.Builder notificationBuilder;
    public APPReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new APPReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of the three actions.
        intentFilter.addDataScheme("package");
        registerReceiver(receiver, intentFilter);

        Intent openIntent = new Intent(this, MainActivity.class);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 1 for the same
        // target, so a tap opens MainActivity with this fresh intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                openIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From Android 8.0, notifications are posted only through a channel, so the channel is
        // created first and the builder is tied to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("TINY_ANTIVIRUS_CHANNEL_ID",
                    "TINY_ANTIVIRUS_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);

            notificationChannel.setLightColor(Color.RED);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists does not duplicate it, so repeating this
            // on every onCreate is harmless.
            manager.createNotificationChannel(notificationChannel);

            notificationBuilder = new Notification.Builder(this,
                    "TINY_ANTIVIRUS_CHANNEL_ID");

            notification = notificationBuilder.setSmallIcon(R.mipmap.icon_logo)
                    .setContentText("REAL TIME PROTECTION")
                    .setSubText("TINY ANTIVIRUS REAL TIME PROTECTION")
                    .setContentIntent(contentIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo))
                    .setContentTitle("TINY ANTIVIRUS").build();

        } else {

            PendingIntent fakeIntent = PendingIntent.getActivity(this, 1,
                    new Intent(), 0);

            notification = new Notification.Builder(getApplicationContext())
                    .setContentInfo("TINY ANTIVIRUS REAL TIME PROTECTION")
                    .setSubText("TINY ANTIVIRUS REAL TIME PROTECTION")
                    .setContentTitle("TINY ANTIVIRUS")
                    .setContentText("REAL TIME PROTECTION")
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.icon_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_logo))
                    .setContentIntent(fakeIntent).build();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Passing true also removes the notification that startForeground showed.
        stopForeground(true);
        Log.i("Service", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification id 1 marks the ongoing notification. After startForegroundService, which
        // MainActivity uses on Android 8.0 and later, the service must call startForeground
        // promptly or the system raises an error.
        startForeground(1, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
