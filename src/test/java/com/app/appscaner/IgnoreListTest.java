/*
 * Exercises the ignore list end to end. Two tests run a real scan against the server from
 * AppHarness.serve, then open the list from the result screen. The first checks paging by ten as
 * the list is dragged to its end. The second checks what deleting an entry does to the DBIGNORE
 * rows and to the next scan. The third queries IgnoreStore directly, creating its helper itself
 * because no activity is launched there.
 */
package com.app.appscaner;

import static com.app.appscaner.AppHarness.awaitResult;
import static com.app.appscaner.AppHarness.listedPaths;
import static com.app.appscaner.AppHarness.md5;
import static com.app.appscaner.AppHarness.row;
import static com.app.appscaner.AppHarness.top;
import static com.app.appscaner.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.ignore.db.IgnoreDbHelper;
import app.ignore.db.IgnoreStore;
import app.scan.home.HomeFragment;
import app.scan.home.IgnoreListFragment;
import app.scan.home.ScanResultFragment;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.ui.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ignore list, opened from a result screen that a real scan opened.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

    /**
     * Each scan test sets this, and openIgnoreList reads it.
     */
    MainActivity activity;

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    IgnoreListFragment openIgnoreList(ScanResultFragment result) {
        result.getView().findViewById(R.id.btn_scan_result_ignore_list).performClick();
        // The wait ends once the list fragment is on top and its adapter has been assigned.
        waitFor(() -> top(activity) instanceof IgnoreListFragment
                && ((IgnoreListFragment) top(activity)).adapter != null);
        return (IgnoreListFragment) top(activity);
    }

    /** The user drags the list up to its end and lets go. */
    void scrollToEndFor(IgnoreListFragment list, int expected) {
        RecyclerView view = list.recyclerView;
        long time = SystemClock.uptimeMillis();
        // The touch starts at y 400.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 400, 0));
        // It then moves far above the list's top, so the drag reaches the end whatever the list's
        // height.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, -50000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 50, -50000, 0));
        // Releasing ends the drag, and waitFor then gives the next page time to load.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, 50, -50000, 0));
        waitFor(() -> list.adapter.getItemCount() == expected);
    }

    @Test
    public void theListShowsTenRecordsAPageAndTheNextWhenScrolledToItsEnd() throws Exception {
        // With no MD5s given, the server reports nothing as black.
        AppHarness.serve();
        activity = AppHarness.launch(true).get();
        // Twenty-five records make two full pages of ten and a last page of five.
        for (int i = 0; i < 25; i++) {
            AppHarness.ignoreRecord("com.example.app" + i, "md5-" + i, 1);
        }
        activity.findViewById(R.id.btn_home_scan).performClick();
        IgnoreListFragment list = openIgnoreList(awaitResult(activity));

        assertEquals(10, list.adapter.getItemCount());
        // The first page holds the first ten records, in the order they were inserted.
        assertEquals("com.example.app0", list.ignoredApps.get(0).packageName);
        scrollToEndFor(list, 20);
        assertEquals("com.example.app19", list.ignoredApps.get(19).packageName);
        // The third page adds the last five records: 20 + 5 = 25.
        scrollToEndFor(list, 25);

        list.getView().findViewById(R.id.btn_ignore_list_back).performClick();
        waitFor(() -> top(activity) instanceof ScanResultFragment);
    }

    @Test
    public void deletingAnEntryDropsEveryRecordOfItsMd5AndAlaterScanFindsTheItemAgain() throws Exception {
        File badApk = AppHarness.apkFile("Download/bad.apk", "com.example.badfile");
        // The server reports the bad APK's MD5 as black.
        AppHarness.serve(md5(badApk));
        activity = AppHarness.launch(true).get();
        AppHarness.ignoreRecord("com.example.badfile", md5(badApk), 0);
        // Two records share the bad MD5 under different package names, and a third has another
        // MD5.
        AppHarness.ignoreRecord("com.example.copy", md5(badApk), 0);
        AppHarness.ignoreRecord("com.example.other", "other-md5", 0);
        activity.findViewById(R.id.btn_home_scan).performClick();
        ScanResultFragment result = awaitResult(activity);
        // The file is ignored, so the scan lists no dangerous paths.
        assertTrue(listedPaths(result).isEmpty());
        IgnoreListFragment list = openIgnoreList(result);

        // The right button deletes the first entry. The database loses both records of that MD5,
        // while the list drops only the tapped row: 3 - 1 = 2.
        row(list.recyclerView, 0).findViewById(R.id.txt_application_operate_right).performClick();
        AppHarness.idle();

        assertEquals(0, AppHarness.ignoreCount(md5(badApk)));
        assertEquals(1, AppHarness.ignoreCount("other-md5"));
        assertEquals(2, list.adapter.getItemCount());
        list.getView().findViewById(R.id.btn_ignore_list_back).performClick();
        waitFor(() -> top(activity) instanceof ScanResultFragment);
        result.getView().findViewById(R.id.btn_scan_result_back).performClick();
        waitFor(() -> top(activity) instanceof HomeFragment);
        // The home screen's animations finish before the next tap.
        AppHarness.pause();
        activity.findViewById(R.id.btn_home_scan).performClick();
        // With no ignore record left for its MD5, the rescan finds the file again.
        assertTrue(listedPaths(awaitResult(activity)).contains(badApk.getPath()));
    }

    @Test
    public void queryIgnoreListPagesByOffsetUnlessAskedForAll() {
        // No activity runs in this test, so the helper that ignoreRecord writes through is created
        // by hand.
        IgnoreStore.helper = new IgnoreDbHelper(AppHarness.context());
        for (int i = 0; i < 25; i++) {
            AppHarness.ignoreRecord("com.example.app" + i, "md5-" + i, 1);
        }
        IgnoreStore store = IgnoreStore.getInstance();

        assertEquals(10, store.queryIgnoreList(false, 0, 10).size());
        // Offset 20 with limit 10 gives records 20 to 24, so the first is app20 and the count is
        // five.
        assertEquals("com.example.app20", store.queryIgnoreList(false, 20, 10).get(0).packageName);
        assertEquals(5, store.queryIgnoreList(false, 20, 10).size());
        // Asking for all ignores the offset and limit and returns all 25 records.
        assertEquals(25, store.queryIgnoreList(true, 20, 10).size());
    }
}
