// Stand-in for androidx.core's NotificationCompat.Builder as APPReceiver reads it: a plain holder
// of the builder state in the fields the receiver reads and writes, with the library's defaults.
// The real class keeps these fields package-private, so the receiver's lines need this holder.
package a.g.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class c_2 {
    public Context a;
    public ArrayList<b_2> b = new ArrayList<>();
    public ArrayList<b_2> c = new ArrayList<>();
    public CharSequence d;
    public CharSequence e;
    public PendingIntent f;
    public PendingIntent g;
    public RemoteViews h;
    public Bitmap i;
    public CharSequence j;
    public int k;
    public int l;
    public boolean m = true;
    public boolean n;
    public CharSequence o;
    public CharSequence[] p;
    public int q;
    public int r;
    public boolean s;
    public String t;
    public boolean u;
    public String v;
    public boolean w;
    public boolean x;
    public boolean y;
    public String z;
    public Bundle A;
    public int B;
    public int C;
    public Notification D;
    public RemoteViews E;
    public RemoteViews F;
    public RemoteViews G;
    public String H;
    public int I;
    public String J;
    public long K;
    public int L;
    public boolean M = true;
    public Notification N = new Notification();
    public ArrayList<String> O = new ArrayList<>();

    public c_2(Context context, String channelId) {
        a = context;
        H = channelId;
        N.when = System.currentTimeMillis();
        N.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
    }

    /**
     * Caps a text at 5120 characters, as the library does.
     */
    public static CharSequence a(CharSequence text) {
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    public void b(int flag, boolean on) {
        if (on) {
            N.flags |= flag;
        } else {
            N.flags &= ~flag;
        }
    }
}
