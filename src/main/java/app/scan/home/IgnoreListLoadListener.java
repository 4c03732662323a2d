/*
 * Routes the list's refresh and load-more gestures to IgnoreListFragment.loadPage, resetting to
 * page 0 only on refresh.
 */
package app.scan.home;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class IgnoreListLoadListener implements XRecyclerView.LoadingListener {
    public final IgnoreListFragment fragment;

    public IgnoreListLoadListener(IgnoreListFragment fragment)
    {
     this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.page = 0;
        IgnoreListFragment.loadPage(fragment);
    }

    @Override
    public void onLoadMore() {
        IgnoreListFragment.loadPage(fragment);
    }
}
