/*
 * Runs whole scans through MainActivity as a user would, against a verdict server started by
 * AppHarness.serve. device() installs two apps and places three APK files, one of them under a
 * dot-folder. It serves MD5s for the bad app and two of the files, or stops the server. Scans
 * start from the home button or from a new intent carrying trans_key_scan_type. The tests then
 * read the scan fragment's counters, the result fragment's lists and counts, and the home screen's
 * texts and background. The tests also cover cancelling with back and a failed verdict request.
 */
package com.app.appscaner;

import static com.app.appscaner.AppHarness.awaitResult;
import static com.app.appscaner.AppHarness.background;
import static com.app.appscaner.AppHarness.listedPaths;
import static com.app.appscaner.AppHarness.md5;
import static com.app.appscaner.AppHarness.top;
import static com.app.appscaner.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.scan.engine.ScanFlags;
import app.scan.home.AppScanFragment;
import app.scan.home.HomeFragment;
import app.scan.home.ScanResultFragment;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import verdict.VerdictServer;

/**
 * The scans, run as a user runs them, against the verdict stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * The launched activity's controller, kept so that startIntentScan can deliver new intents to
     * the running activity.
     */
    ActivityController<MainActivity> controller;
    File badApp;
    File goodApp;
    File badApk;
    File goodApk;
    File hiddenApk;

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    /** Two installed apps and three APK files, one of each black and the hidden one too. */
    MainActivity device(boolean serviceUp) throws Exception {
        badApp = AppHarness.installApp("com.example.bad", "Bad App", "bad app");
        goodApp = AppHarness.installApp("com.example.good", "Good App", "good app");
        badApk = AppHarness.apkFile("Download/bad.apk", "com.example.badfile");
        goodApk = AppHarness.apkFile("Games/more/good.APK", "com.example.goodfile");
        hiddenApk = AppHarness.apkFile(".hidden/bad.apk", "com.example.hidden");
        // serve() is started even when the service should be down and then stopped, so requests
        // have an address but get no answer.
        VerdictServer server = AppHarness.serve(md5(badApp), md5(badApk), md5(hiddenApk));
        if (!serviceUp) {
            server.stop();
        }
        controller = AppHarness.launch(true);
        return controller.get();
    }

    /**
     * Delivers a scan type the way the check screen does, through onNewIntent of the running
     * activity instead of the home button.
     */
    void startIntentScan(int type) {
        Intent intent = new Intent(controller.get(), MainActivity.class).putExtra("trans_key_scan_type", type);
        controller.newIntent(intent);
    }

    @Test
    public void fullScanListsBlackItemsAndColoursHome() throws Exception {
        MainActivity activity = device(true);
        // Home starts orange before any scan has run, then turns red once dangers were found.
        assertEquals(R.drawable.view_orange_gradient, background(activity));

        activity.findViewById(R.id.btn_home_scan).performClick();
        AppHarness.idle();
        AppScanFragment scan = (AppScanFragment) top(activity);
        ScanResultFragment result = awaitResult(activity);

        // own app and the two installed ones; the APK under .hidden is skipped
        assertEquals("3", scan.appCountText.getText().toString());
        assertEquals("2", scan.apkCountText.getText().toString());
        // The progress counter ends at 100 once both parts of the scan are done.
        assertEquals("100", scan.progressText.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(badApk.getPath(), badApp.getPath())), listedPaths(result));
        // White items are the own app, the good app and good.APK. The uppercase extension still
        // counts as an APK file.
        assertEquals(3, result.summaryItem.getWhiteCount());
        assertEquals(2, result.summaryItem.getBlackCount());

        result.getView().findViewById(R.id.btn_scan_result_back).performClick();
        waitFor(() -> top(activity) instanceof HomeFragment);
        assertEquals("Dangers found: 2", ((TextView) activity.findViewById(R.id.txt_home_danger_count)).getText().toString());
        assertEquals("Apps scanned: 3", ((TextView) activity.findViewById(R.id.txt_home_app_count)).getText().toString());
        assertEquals("APK files scanned: 2", ((TextView) activity.findViewById(R.id.txt_home_apk_count)).getText().toString());
        assertEquals(R.drawable.view_red_gradient, background(activity));
    }

    @Test
    public void apkOnlyScanListsFilesAndHomeTurnsBlueWhenNoneBlack() throws Exception {
        MainActivity activity = device(true);
        // Clearing the server's black set before the scan makes every verdict clean, so the scan
        // ends with no dangers and home turns blue.
        AppHarness.server.blackMd5s.clear();

        // Type 32 makes every scanned item a file rather than an app: two files, since the hidden
        // one is skipped.
        startIntentScan(32);
        ScanResultFragment result = awaitResult(activity);

        assertEquals(2, result.scannedApps.size());
        for (APPInformation item : result.scannedApps) {
            assertFalse(item.isAPP());
        }
        assertEquals(0, result.summaryItem.getBlackCount());
        assertEquals(R.drawable.view_blue_gradient, background(activity));
    }

    @Test
    public void appOnlyScanListsOnlyBlackApps() throws Exception {
        MainActivity activity = device(true);

        // Type 33 scans the three apps and lists only the bad one. The black APK file never
        // appears, so files are not part of this scan.
        startIntentScan(33);
        ScanResultFragment result = awaitResult(activity);

        assertEquals(3, result.scannedApps.size());
        assertEquals(Collections.singleton(badApp.getPath()), listedPaths(result));
    }

    /**
     * Back during a scan clears ScanFlags.scanning and returns home. Home must stay on top after
     * two more seconds, so late scan work does not open a result screen.
     */
    @Test
    public void backDuringScanStopsItAndReturnsHome() throws Exception {
        MainActivity activity = device(true);
        activity.findViewById(R.id.btn_home_scan).performClick();
        AppHarness.idle();
        assertTrue(ScanFlags.scanning);

        activity.findViewById(R.id.btn_scan_back).performClick();
        AppHarness.idle();

        assertFalse(ScanFlags.scanning);
        assertTrue(top(activity) instanceof HomeFragment);
        // The sleep lets background scan threads finish before the looper is idled, so any late
        // callback would already have shown.
        Thread.sleep(2000);
        AppHarness.idle();
        assertTrue(top(activity) instanceof HomeFragment);
    }

    /**
     * With the server stopped, the scan toasts the common network error and returns to the home
     * fragment.
     */
    @Test
    public void serviceDownShowsNetworkErrorAndReturnsHome() throws Exception {
        MainActivity activity = device(false);
        activity.findViewById(R.id.btn_home_scan).performClick();

        // The toast comes from background work, so the test polls for it before idling the main
        // looper.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        AppHarness.idle();
        assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof HomeFragment);
    }
}
