// Stand-in for XRecyclerView's pull-to-refresh header (not served here): it keeps its state only.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.View;

public class ArrowRefreshHeader extends View {
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    public int state;

    public ArrowRefreshHeader(Context context) {
        super(context);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void refreshComplete() {
        setState(STATE_DONE);
    }
}
