package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.LastScan;
import com.google.gson.Gson;

/**
 * App-wide helpers: toasts, a log line, the last scan kept in the "info" preferences, the
 * notification permission and settings, where real-time protection runs, and the system
 * uninstaller.
 */
public class AppUtils {

    public static void showToast(String message) {
        Toast.makeText(MainApplication.instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String message) {
        Log.i("AppScanner", message);
    }

    /**
     * Null before any scan has been saved.
     */
    public static LastScan getLastScan() {
        String json = info().getString("trans_key_last_scan", null);
        return json == null ? null : new Gson().fromJson(json, LastScan.class);
    }

    public static void saveLastScan(LastScan lastScan) {
        info().edit().putString("trans_key_last_scan", new Gson().toJson(lastScan)).apply();
    }

    /**
     * Whether the app may post notifications.
     */
    public static boolean isAccessGranted() {
        return NotificationManagerCompat.from(MainApplication.instance).areNotificationsEnabled();
    }

    /**
     * Opens the system notification settings of the app, or of one of its channels.
     */
    public static void openNotificationSettings(Context context, String channelId) {
        Intent intent = new Intent(channelId == null ? Settings.ACTION_APP_NOTIFICATION_SETTINGS
                : Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (channelId != null) {
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True from Android 8, where package broadcasts reach only receivers registered at run time,
     * so protection runs in ProtectService rather than a receiver that MainActivity registers.
     */
    public static boolean protectsInService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Hands the package to the system uninstaller.
     */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    public static SharedPreferences info() {
        return MainApplication.instance.getSharedPreferences("info", Context.MODE_PRIVATE);
    }
}
