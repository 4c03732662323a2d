package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.LastScan;
import com.google.gson.Gson;

/**
 * App-wide helpers: toasts, the last scan kept in the "info" preferences, the notification
 * permission and the system uninstaller.
 */
public class AppUtils {

    public static void showToast(String message) {
        Toast.makeText(MainApplication.instance, message, Toast.LENGTH_SHORT).show();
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
