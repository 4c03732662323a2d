// Stand-in for androidx.core's NotificationCompat.Action as APPReceiver reads it: the action, and
// its icon, which toIcon() turns into a platform Icon through androidx.core.
package androidx.core.app;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

public class NotificationActionState {
    public final NotificationCompat.Action action;
    public final IconRef iconRef;

    public NotificationActionState(Context context, NotificationCompat.Action action) {
        this.action = action;
        this.iconRef = action.icon == 0 ? null : new IconRef(IconCompat.createWithResource(context, action.icon));
    }

    public static class IconRef {
        public final IconCompat icon;

        public IconRef(IconCompat icon) {
            this.icon = icon;
        }

        public Icon toIcon() {
            return icon.toIcon();
        }
    }
}
