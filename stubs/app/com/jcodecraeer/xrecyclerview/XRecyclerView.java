// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served here): a RecyclerView with
// the members IgnoreListFragment reads. When the list is scrolled to its end it calls the
// listener's onLoadMore.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that, when scrolling stops at the bottom, sets isLoadingData, shows its footer as
 * loading and calls onLoadMore; it won't call again until setNoMore(false) clears the flag.
 */
public class XRecyclerView extends RecyclerView {
    public ArrowRefreshHeader refreshHeader;
    public boolean pullRefreshEnabled = true;
    public LoadingListener loadingListener;
    public boolean isLoadingData;
    public View footView;
    public boolean noMore;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new ArrowRefreshHeader(context);
        footView = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        isLoadingData = false;
        ((LoadingMoreFooter) footView).setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingListener != null && !isLoadingData && !noMore && !canScrollVertically(1)) {
            isLoadingData = true;
            ((LoadingMoreFooter) footView).setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
