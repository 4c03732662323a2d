package a.p;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.util.AppUtils;

/**
 * The app's own helper: a log line, the uninstall, and where real-time protection runs.
 */
public class s {

    public static void w(String message) {
        Log.i("AppScanner", message);
    }

    public static void x(Context context, String packageName) {
        AppUtils.uninstall(context, packageName);
    }

    /**
     * True from Android 8, where package broadcasts reach only receivers registered at run time,
     * so protection runs in ProtectService rather than a receiver that MainActivity registers.
     */
    public static boolean b() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
