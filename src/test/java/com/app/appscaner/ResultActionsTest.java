/*
 * Runs the actions offered on the scan result screen after a real full scan, with a bad app, a
 * good app and two bad APK files. The helpers scan, rescan and backHome drive MainActivity through
 * its home and result fragments. click and answer press row buttons and dialog buttons, then idle
 * the looper so the effects land before the asserts. The tests check ignoring, resolving single
 * items and all items, removing rows, the notice row and the rate row. Each action is checked on
 * the list and the black count, and often also on the last saved scan, the home screen or a later
 * scan.
 */
package com.app.appscaner;

import static com.app.appscaner.AppHarness.awaitResult;
import static com.app.appscaner.AppHarness.idle;
import static com.app.appscaner.AppHarness.listedPaths;
import static com.app.appscaner.AppHarness.md5;
import static com.app.appscaner.AppHarness.row;
import static com.app.appscaner.AppHarness.top;
import static com.app.appscaner.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.scan.home.HomeFragment;
import app.scan.home.ScanResultFragment;
import app.util.AppUtils;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.ui.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The result screen's actions, from a result screen that a real scan opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {

    /**
     * These fields are filled by scan(), so every test must call it before using them or
     * rescan/backHome.
     */
    File badApp;
    File badApk;
    File worseApk;
    MainActivity activity;

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    /** A bad app and two bad APK files among good ones, scanned in full. */
    ScanResultFragment scan(boolean anyBlack) throws Exception {
        badApp = AppHarness.installApp("com.example.bad", "Bad App", "bad app");
        AppHarness.installApp("com.example.good", "Good App", "good app");
        badApk = AppHarness.apkFile("Download/bad.apk", "com.example.badfile");
        worseApk = AppHarness.apkFile("Download/more/worse.apk", "com.example.worsefile");
        if (anyBlack) {
            AppHarness.serve(md5(badApp), md5(badApk), md5(worseApk));
        } else {
            AppHarness.serve();
        }
        activity = AppHarness.launch(true).get();
        return rescan();
    }

    /**
     * Starts another full scan from the home button and waits for its result fragment. It works
     * only while the home fragment is on top, so callers use backHome first.
     */
    ScanResultFragment rescan() {
        activity.findViewById(R.id.btn_home_scan).performClick();
        return awaitResult(activity);
    }

    /**
     * Leaves the result screen through its back button and waits until HomeFragment is on top
     * again before a later rescan or home assertion.
     */
    void backHome(ScanResultFragment result) {
        result.getView().findViewById(R.id.btn_scan_result_back).performClick();
        waitFor(() -> top(activity) instanceof HomeFragment);
        AppHarness.pause();
    }

    /**
     * Linear search of the result list by path. It returns -1 for a missing path, and row() is
     * then handed -1, which fails the test.
     */
    static int position(ScanResultFragment result, String path) {
        for (int i = 0; i < result.listItems.size(); i++) {
            if (path.equals(result.listItems.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks a button inside the row showing the given file, then idles so dialogs, intents and
     * list updates have happened.
     */
    void click(ScanResultFragment result, File item, int button) {
        row(result.recyclerView, position(result, item.getPath())).findViewById(button).performClick();
        idle();
    }

    /**
     * Presses a button on the newest AlertDialog, such as BUTTON_POSITIVE or BUTTON_NEGATIVE, and
     * idles so the choice takes effect.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The left row button ignores an item. It stores one record by MD5, drops the row and lowers
     * the black count from 3 to 2 on the screen, in the last scan and on home. A later scan leaves
     * the file out.
     */
    @Test
    public void ignoringAnItemStoresItDropsItsRowAndLaterScansLeaveItOut() throws Exception {
        ScanResultFragment result = scan(true);

        click(result, badApk, R.id.txt_application_operate_left);

        assertEquals(1, AppHarness.ignoreCount(md5(badApk)));
        assertFalse(listedPaths(result).contains(badApk.getPath()));
        assertEquals(2, result.summaryItem.getBlackCount());
        assertEquals(2, AppUtils.getLastScan().getDangerCount());
        backHome(result);
        assertEquals("Dangers found: 2", ((TextView) activity.findViewById(R.id.txt_home_danger_count)).getText().toString());
        // The rescan lists only the bad app and the nested APK, so the stored record keeps the
        // ignored file out of new results.
        assertEquals(new HashSet<>(Arrays.asList(badApp.getPath(), worseApk.getPath())), listedPaths(rescan()));
    }

    /**
     * Ignoring the same item twice must not store a second record.
     */
    @Test
    public void ignoringTheSameFileTwiceStoresOneRecord() throws Exception {
        ScanResultFragment result = scan(true);
        APPInformation item = result.listItems.get(position(result, badApk.getPath()));

        result.ignoreApp(item);
        result.ignoreApp(item);

        assertEquals(1, AppHarness.ignoreCount(md5(badApk)));
    }

    /**
     * Removing the last row leaves the black count at 3. Removing the three black rows brings it
     * to 0, and only then does the row at position 1 turn into type 26.
     */
    @Test
    public void removingTheLastDangerCountsDownAndOffersTheRateRow() throws Exception {
        ScanResultFragment result = scan(true);
        APPInformation footer = result.listItems.get(result.listItems.size() - 1);

        // The last list item is removed first to show that a non-black row does not change the
        // count.
        result.removeItem(footer);
        assertEquals(3, result.summaryItem.getBlackCount());
        for (File item : Arrays.asList(badApp, badApk, worseApk)) {
            // Before each removal at least one danger remains, so row 1 must not yet be type 26.
            assertTrue(result.listItems.get(1).getType() != 26);
            result.removeItem(result.listItems.get(position(result, item.getPath())));
        }

        assertEquals(0, result.summaryItem.getBlackCount());
        assertEquals(26, result.listItems.get(1).getType());
        // The saved last scan is updated along with the screen, so home would show no dangers.
        assertEquals(0, AppUtils.getLastScan().getDangerCount());
    }

    /**
     * The right button on an APK file asks first. Cancel keeps the file and its row, while OK
     * deletes the file, drops the row and lowers the black count from 3 to 2.
     */
    @Test
    public void resolvingAFileAsksThenDeletesItOnlyOnOk() throws Exception {
        ScanResultFragment result = scan(true);

        click(result, badApk, R.id.txt_application_operate_right);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(badApk.exists());
        assertTrue(listedPaths(result).contains(badApk.getPath()));

        click(result, badApk, R.id.txt_application_operate_right);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(badApk.exists());
        assertFalse(listedPaths(result).contains(badApk.getPath()));
        assertEquals(2, result.summaryItem.getBlackCount());
    }

    /**
     * The right button on an installed app starts the uninstaller, but the row stays until the
     * package is really removed.
     */
    @Test
    public void resolvingAnAppStartsTheUninstallerAndItsRemovalDropsTheRow() throws Exception {
        ScanResultFragment result = scan(true);
        // ProtectService is started because the removal broadcast reaches the app through the
        // APPReceiver that the service registers.
        AppHarness.startProtectService();

        click(result, badApp, R.id.txt_application_operate_right);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.bad"), uninstall.getData());
        // Starting the uninstaller alone does not drop the row, since the user may still cancel.
        assertTrue(listedPaths(result).contains(badApp.getPath()));

        // the user confirms; the system removes the package and says so
        shadowOf(activity.getPackageManager()).removePackage("com.example.bad");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bad")));
        idle();
        assertFalse(listedPaths(result).contains(badApp.getPath()));
    }

    /**
     * Resolve all asks once. Cancel changes nothing and starts nothing, while OK deletes both APK
     * files and starts the uninstaller for the bad app.
     */
    @Test
    public void resolveAllAsksThenDeletesEveryFileAndUninstallsEveryApp() throws Exception {
        ScanResultFragment result = scan(true);
        TextView resolveAll = result.getView().findViewById(R.id.txt_bottom_scan_resolve_all);

        resolveAll.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(badApk.exists() && worseApk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        resolveAll.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(badApk.exists() || worseApk.exists());
        // Only the app row is left, because it waits for the removal broadcast as in the
        // single-app case.
        assertEquals(Collections.singleton(badApp.getPath()), listedPaths(result));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.bad"), uninstall.getData());
    }

    /**
     * With notifications disabled before the scan, row 1 is a type 22 row whose click opens this
     * app's notification settings.
     */
    @Test
    public void withNotificationsOffTheNoticeRowOpensTheirSettings() throws Exception {
        NotificationManager manager = (NotificationManager) AppHarness.context().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        ScanResultFragment result = scan(true);

        assertEquals(22, result.listItems.get(1).getType());
        row(result.recyclerView, 1).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * With nothing black, row 1 is type 26 and its click opens the store page. The row then
     * becomes type 25, and a later scan still shows 25, so the 26 row is not shown again.
     */
    @Test
    public void theRateRowOpensTheStorePageOnceAndIsNotOfferedAgain() throws Exception {
        ScanResultFragment result = scan(false);

        assertEquals(26, result.listItems.get(1).getType());
        row(result.recyclerView, 1).performClick();
        idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(25, result.listItems.get(1).getType());
        backHome(result);
        assertEquals(25, rescan().listItems.get(1).getType());
    }
}
