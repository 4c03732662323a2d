// Stand-in for androidx.core's helper that writes a NotificationCompat.Action into a Bundle (its
// own is package-private): the icon, title, intent and extras under the library's keys.
package androidx.core.app;

import android.os.Bundle;

public class NotificationActionBundle {
    public static Bundle fromAction(NotificationActionState action) {
        NotificationCompat.Action source = action.action;
        Bundle bundle = new Bundle();
        bundle.putInt("icon", source.icon);
        bundle.putCharSequence("title", source.title);
        bundle.putParcelable("actionIntent", source.actionIntent);
        bundle.putBundle("extras", source.getExtras());
        return bundle;
    }
}
