// Stand-in for androidx.core's NotificationCompat.Builder as APPReceiver reads it: a plain holder
// of the builder state in the fields the receiver reads and writes, with the library's defaults.
// The real class keeps these fields package-private, so the receiver's lines need this holder;
// the comment on each field says what it holds.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationBuilderState {
    public Context a; // context
    public ArrayList<NotificationActionState> b = new ArrayList<>(); // actions
    public ArrayList<NotificationActionState> c = new ArrayList<>(); // invisible actions
    public CharSequence d; // content title
    public CharSequence e; // content text
    public PendingIntent f; // content intent
    public PendingIntent g; // full-screen intent
    public RemoteViews h; // ticker view
    public Bitmap i; // large icon
    public CharSequence j; // content info
    public int k; // number
    public int l; // priority
    public boolean m = true; // show when
    public boolean n; // uses chronometer
    public CharSequence o; // sub text
    public CharSequence[] p; // remote input history
    public int q; // progress max
    public int r; // progress
    public boolean s; // progress indeterminate
    public String t; // group key
    public boolean u; // group summary
    public String v; // sort key
    public boolean w; // local only
    public boolean x; // colorized
    public boolean y; // colorized set
    public String z; // category
    public Bundle A; // extras
    public int B; // color
    public int C; // visibility
    public Notification D; // public version
    public RemoteViews E; // content view
    public RemoteViews F; // big content view
    public RemoteViews G; // heads-up content view
    public String H; // channel id
    public int I; // badge icon type
    public String J; // shortcut id
    public long K; // timeout
    public int L; // group alert behavior
    public boolean M = true; // allow system generated contextual actions
    public Notification N = new Notification(); // the platform notification
    public ArrayList<String> O = new ArrayList<>(); // people

    public NotificationBuilderState(Context context, String channelId) {
        a = context;
        H = channelId;
        N.when = System.currentTimeMillis();
        N.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
    }

    /**
     * Caps a text at 5120 characters, as the library does.
     */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    public void setFlag(int flag, boolean on) {
        if (on) {
            N.flags |= flag;
        } else {
            N.flags &= ~flag;
        }
    }
}
