package app.scan.engine;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system notification settings of the app, or of one of its channels.
 */
public class c_2 {

    public static void b(Context context, String channelId) {
        Intent intent = new Intent(channelId == null ? Settings.ACTION_APP_NOTIFICATION_SETTINGS
                : Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (channelId != null) {
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
