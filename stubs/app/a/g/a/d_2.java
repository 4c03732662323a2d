// Stand-in for androidx.core's helper that writes a NotificationCompat.Action into a Bundle (its
// own is package-private): the icon, title, intent and extras under the library's keys.
package a.g.a;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class d_2 {
    public static Bundle a(b_2 action) {
        NotificationCompat.Action source = action.action;
        Bundle bundle = new Bundle();
        bundle.putInt("icon", source.icon);
        bundle.putCharSequence("title", source.title);
        bundle.putParcelable("actionIntent", source.actionIntent);
        bundle.putBundle("extras", source.getExtras());
        return bundle;
    }
}
