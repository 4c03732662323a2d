// Stand-in for androidx.core's NotificationManagerCompat as APPReceiver reads it: the context and
// the platform NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerState {
    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationManagerState(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
