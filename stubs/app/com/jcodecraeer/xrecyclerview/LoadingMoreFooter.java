// Stand-in for XRecyclerView's load-more footer (not served here): it keeps its state only.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.View;

public class LoadingMoreFooter extends View {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    public int state;

    public LoadingMoreFooter(Context context) {
        super(context);
    }

    public void setState(int state) {
        this.state = state;
    }
}
