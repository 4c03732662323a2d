// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served here): a RecyclerView with
// the members IgnoreListFragment reads. k the refresh header, l pull-to-refresh on, j_2 the
// loading listener, b_4 loading more, o the footer. When the list is scrolled to its end it calls
// the listener's onLoadMore.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    public ArrowRefreshHeader k;
    public boolean l = true;
    public LoadingListener j_2;
    public boolean b_4;
    public View o;
    public boolean noMore;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        k = new ArrowRefreshHeader(context);
        o = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        j_2 = listener;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        b_4 = false;
        ((LoadingMoreFooter) o).setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && j_2 != null && !b_4 && !noMore && !canScrollVertically(1)) {
            b_4 = true;
            ((LoadingMoreFooter) o).setState(LoadingMoreFooter.STATE_LOADING);
            j_2.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
