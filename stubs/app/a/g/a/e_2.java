// Stand-in for androidx.core's NotificationManagerCompat as APPReceiver reads it: a the context,
// b the platform NotificationManager.
package a.g.a;

import android.app.NotificationManager;
import android.content.Context;

public class e_2 {
    public final Context a;
    public final NotificationManager b;

    public e_2(Context context) {
        a = context;
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
