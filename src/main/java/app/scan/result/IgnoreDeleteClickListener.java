/*
 * Handles a tap on an ignore-list row's delete button. It deletes the table rows carrying the
 * record's file MD5 inside the store's write bracket. It then drops the record from the fragment's
 * list and refreshes its adapter.
 */
package app.scan.result;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import app.ignore.db.IgnoreRecord;
import app.ignore.db.IgnoreStore;
import app.scan.home.IgnoreListFragment;

public class IgnoreDeleteClickListener implements View.OnClickListener {
	public final IgnoreListAdapter adapter;
	public final IgnoreRecord item;

	public IgnoreDeleteClickListener(IgnoreListAdapter adapter, IgnoreRecord item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		IgnoreListAdapter.ItemActionListener listener = adapter.listener;
		IgnoreRecord record = this.item;
		// The adapter's listener has to be the IgnoreListFragment, or this cast throws.
		IgnoreListFragment fragment = (IgnoreListFragment) listener;
		IgnoreStore store = IgnoreStore.getInstance();
		try {
			SQLiteDatabase database = store.database = IgnoreStore.helper.getWritableDatabase();
			if (store.transactional) {
				database.beginTransaction();
			} else {
				store.lock.lock();
				store.locked = true;
			}
			// 按文件 MD5 从忽略列表中删除
			if (!TextUtils.isEmpty(record.fileMd5)) {
				// With an empty MD5 nothing is deleted, yet the bracket is still closed and the
				// record still leaves the list.
				String[] args = {record.fileMd5};
				// delete returns the number of rows removed, so zero matches also marks the
				// transaction successful and it commits.
				if (store.database.delete("DBIGNORE", "FILE_MD5 = ?", args) >= 0) {
					if (store.transactional) {
						store.database.setTransactionSuccessful();
					}
				}
			}
		} finally {
			store.closeTransaction(store.database);
		}
		// Runs only after the bracket is closed; an exception above skips the list update.
		fragment.ignoredApps.remove(record);
		fragment.adapter.notifyDataSetChanged();
	}
}
