/*
 * Shows ignore records from IgnoreStore in a paged pull-to-refresh list, 10 records per page.
 * loadPage is the only loader: IgnoreListLoadListener calls it on refresh, after resetting page to
 * 0, and on load-more, and onViewCreated calls it once for the first page. The adapter shares the
 * ignoredApps list, so each load or removal edits that list in place and then notifies the
 * adapter. Removal events from elsewhere drop the matching record by package name.
 */
package app.scan.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.ChangeFragmentTrans;
import com.app.appscaner.model.UpdateStatusAfterRemoved;
import com.app.appscaner.model.type.FragmentType;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.ignore.db.IgnoreRecord;
import app.ignore.db.IgnoreStore;
import app.scan.result.IgnoreListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IgnoreListFragment extends ScanFragment implements
        IgnoreListAdapter.ItemActionListener, View.OnClickListener
{
	/**
	 * The next page to load. loadPage increments it after every load.
	 */
	public int page                     = 0;
	public XRecyclerView recyclerView;
	public IgnoreListAdapter adapter;
	public List<IgnoreRecord>            ignoredApps;
	
	public static void loadPage(IgnoreListFragment fragment) {
		// Reads 10 records starting at page * 10. For example, page 2 reads offsets 20 to 29.
		List<IgnoreRecord> appList = IgnoreStore.getInstance()
				.queryIgnoreList(false, fragment.page * 10, 10);
		if (fragment.page == 0) {
			// first page: reset the list and finish the pull-to-refresh
			fragment.ignoredApps.clear();
			ArrowRefreshHeader refreshHeader = fragment.recyclerView.refreshHeader;
			if (refreshHeader != null) {
				refreshHeader.refreshComplete();
			}
			// Turns load-more back on after a refresh.
			fragment.recyclerView.setNoMore(false);
			
		} else {
			// later pages: finish the load-more footer
			fragment.recyclerView.isLoadingData = false;
			if (fragment.recyclerView.footView instanceof LoadingMoreFooter) {
				((LoadingMoreFooter) fragment.recyclerView.footView)
						.setState(LoadingMoreFooter.STATE_COMPLETE);
			}
		}
		// Pages are appended, so each later page extends the list that page 0 cleared.
		fragment.ignoredApps.addAll(appList);
		fragment.adapter.notifyDataSetChanged();
		fragment.page++;
	}
	
	@Override
	public void onClick(View view)
	{
		// Back posts POPBACK so that this fragment is left.
		if (view.getId() == R.id.btn_ignore_list_back) {
			eventBus.post(new ChangeFragmentTrans(
					FragmentType.POPBACK, null));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* subscribe to events */
		eventBus.register(this);
	}
	
	/* inflate UI of the ignore list */
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstanceState)
	{
		View rootInflater =
				layoutInflater.inflate(R.layout.fragment_ignore_list, viewGroup,
						false);
		recyclerView = rootInflater.findViewById(R.id.recycleview_ignore_list);
		rootInflater.findViewById(R.id.btn_ignore_list_back).setOnClickListener
				(this);
		return rootInflater;
	}
	
	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The list is created before the adapter, which keeps this same list.
		ignoredApps = new ArrayList<>();
		adapter     = new IgnoreListAdapter(getActivity(), ignoredApps, this);
		LinearLayoutManager linearLayoutManager;
		linearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(
				new IgnoreListLoadListener(this));
		// start the first refresh when pull-to-refresh is enabled
		if (recyclerView.pullRefreshEnabled && recyclerView.loadingListener != null) {
			// Shows the refresh header as if the user had pulled, and loadPage below completes it.
			recyclerView.refreshHeader.setState(ArrowRefreshHeader.STATE_REFRESHING);
			// loadingListener is cast to IgnoreListLoadListener, which holds because that listener
			// was set just above. Its fragment is this fragment.
			IgnoreListFragment listFragment =
					((IgnoreListLoadListener) recyclerView.loadingListener).fragment;
			listFragment.page = 0;
			loadPage(listFragment);
		}
	}
	
	/**
	 * Notify an application removing event
	 * @param event an application removing event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateScanResult(UpdateStatusAfterRemoved event)
	{
		IgnoreRecord toBeRemovedApp = null;
		// Only the first record with the event's package name is removed. An empty or null name
		// matches nothing.
		for (IgnoreRecord ignoredApp : ignoredApps)
			if (!TextUtils.isEmpty(event.getPackageName())
					&& event.getPackageName().equals(ignoredApp.packageName))
			{
				toBeRemovedApp = ignoredApp;
				break;
			}
		if (toBeRemovedApp == null) {
			return;
		} else {
			ignoredApps.remove(toBeRemovedApp);
			adapter.notifyDataSetChanged();
		}
	}
}
