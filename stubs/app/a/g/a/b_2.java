// Stand-in for androidx.core's NotificationCompat.Action as APPReceiver reads it: the action, and
// in a its icon, which b() turns into a platform Icon through androidx.core.
package a.g.a;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

public class b_2 {
    public final NotificationCompat.Action action;
    public final IconRef a;

    public b_2(Context context, NotificationCompat.Action action) {
        this.action = action;
        this.a = action.icon == 0 ? null : new IconRef(IconCompat.createWithResource(context, action.icon));
    }

    public static class IconRef {
        public final IconCompat icon;

        public IconRef(IconCompat icon) {
            this.icon = icon;
        }

        public Icon b() {
            return icon.toIcon();
        }
    }
}
