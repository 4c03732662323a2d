/*
 * Drives the single-app check screen through Robolectric the way the protection notification opens
 * it, with APKs and verdicts prepared through AppHarness. Each test installs a package, starts the
 * verdict server with the MD5s it should call black, opens the check for that package and waits
 * for a verdict. It then reads the texts, the background drawable and the intents the buttons
 * start. The last test follows the screen's APK-scan button into MainActivity and checks the scan
 * result there. The @After teardown calls AppHarness.closeAll so that no activity, service or
 * server carries over into the next test.
 */
package com.app.appscaner;

import static com.app.appscaner.AppHarness.awaitResult;
import static com.app.appscaner.AppHarness.md5;
import static com.app.appscaner.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.scan.home.ScanResultFragment;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.ui.MainActivity;
import com.app.appscaner.ui.OnceCheckActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The one-app check screen, opened as the protection notification opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnceCheckTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    /**
     * Opens the check for a package and blocks until either the result text is filled in or the
     * activity is finishing. Waiting on both conditions covers the network-error path, where the
     * screen toasts and closes without ever writing a verdict.
     */
    static OnceCheckActivity checked(String packageName) {
        OnceCheckActivity check = AppHarness.openCheck(packageName).get();
        waitFor(() -> check.resultView.getText().length() > 0 || check.isFinishing());
        return check;
    }

    /**
     * Reads a TextView's text by view id. It throws if the id is missing or the view is not a
     * TextView, so a layout change fails the test loudly.
     */
    static String text(OnceCheckActivity check, int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id behind the top layout's background, as Robolectric recorded
     * it when the drawable was inflated, so tests can compare it with R.drawable constants.
     */
    static int background(OnceCheckActivity check) {
        return shadowOf(check.topLayout.getBackground()).getCreatedFromResId();
    }

    /**
     * A black verdict fills in name, version, package and size, turns the screen red, and makes
     * the open button start the system uninstaller.
     */
    @Test
    public void aDangerousAppShowsItsDetailsInRedAndItsButtonUninstallsIt() throws Exception {
        // 1572864 bytes is exactly 1.5 × 1048576, so the size line is expected to read 1.50MB.
        File apk = AppHarness.installApp("com.example.checked", "Checked App", "x".repeat(1572864));
        // Serving this APK's MD5 is what makes the verdict black.
        AppHarness.serve(md5(apk));

        OnceCheckActivity check = checked("com.example.checked");

        assertEquals("Checked App", text(check, R.id.txt_once_check_name));
        assertEquals("Version: 1.0 (0)", text(check, R.id.txt_once_check_version));
        assertEquals("com.example.checked", text(check, R.id.txt_once_check_package_name));
        // The expected text keeps its trailing spaces, so the assertion compares the padding as
        // well.
        assertEquals("Size: 1.50MB   ", text(check, R.id.img_once_check_storage));
        assertEquals("Danger", text(check, R.id.img_once_check_result));
        assertEquals(R.drawable.view_red_gradient, background(check));
        // On a dangerous app the open button leads to ACTION_DELETE with a package: URI instead of
        // launching the app.
        check.findViewById(R.id.txt_once_check_open).performClick();
        Intent uninstall = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.checked"), uninstall.getData());
        // The close button finishes the activity whatever the verdict.
        check.findViewById(R.id.btn_once_check_close).performClick();
        assertTrue(check.isFinishing());
    }

    /**
     * With no MD5s served nothing is black, so the screen shows Safe on blue and the open button
     * launches the app itself.
     */
    @Test
    public void aSafeAppShowsBlueAndItsButtonLaunchesIt() throws Exception {
        AppHarness.installApp("com.example.checked", "Checked App", "checked app");
        AppHarness.serve();

        OnceCheckActivity check = checked("com.example.checked");

        assertEquals("Safe", text(check, R.id.img_once_check_result));
        assertEquals(R.drawable.view_blue_gradient, background(check));
        check.findViewById(R.id.txt_once_check_open).performClick();
        // The launched intent's component belongs to the checked package, which shows the button
        // started that package's own launcher activity.
        assertEquals("com.example.checked", shadowOf(check).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Removing the package's only launcher activity leaves the open button with nothing to start,
     * and the screen must survive that.
     */
    @Test
    public void openingAnAppWithNoLauncherActivityKeepsTheCheckOpen() throws Exception {
        AppHarness.installApp("com.example.checked", "Checked App", "checked app");
        // com.example.checked.Main is the activity the harness registers for the installed
        // package; once it is removed, no launch intent can be resolved.
        shadowOf(AppHarness.context().getPackageManager()).removeActivity(new ComponentName("com.example.checked", "com.example.checked.Main"));
        AppHarness.serve();
        OnceCheckActivity check = checked("com.example.checked");

        check.findViewById(R.id.txt_once_check_open).performClick();
        // Nothing is started and the check stays open instead of crashing or closing.
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());
    }

    /**
     * An ignore record for the package wins over a black verdict, even though the record's MD5
     * differs from the file's.
     */
    @Test
    public void anIgnoredPackageIsTrustedWhateverTheVerdict() throws Exception {
        File apk = AppHarness.installApp("com.example.checked", "Checked App", "checked app");
        AppHarness.serve(md5(apk));
        // The main app is launched before the record is written, and the record goes in before the
        // check is opened.
        AppHarness.launch(true);
        AppHarness.ignoreRecord("com.example.checked", "an older md5", 1);

        assertEquals("Safe", text(checked("com.example.checked"), R.id.img_once_check_result));
    }

    /**
     * Small sizes switch units: 512 bytes stays in B, and 2048 bytes is 2048 / 1024 = 2.00 KB.
     */
    @Test
    public void sizesUnderAMegabyteReadInBytesOrKilobytes() throws Exception {
        AppHarness.installApp("com.example.tiny", "Tiny", "x".repeat(512));
        AppHarness.installApp("com.example.small", "Small", "x".repeat(2048));
        AppHarness.serve();

        assertEquals("Size: 512B   ", text(checked("com.example.tiny"), R.id.img_once_check_storage));
        assertEquals("Size: 2.00KB   ", text(checked("com.example.small"), R.id.img_once_check_storage));
    }

    /**
     * A stopped server makes the verdict request fail; the screen shows the common network error
     * toast and finishes.
     */
    @Test
    public void withTheServiceDownTheCheckToastsAndCloses() throws Exception {
        AppHarness.installApp("com.example.checked", "Checked App", "checked app");
        // serve() starts the server and returns it, so stopping it at once leaves the verdict
        // address with nothing answering.
        AppHarness.serve().stop();

        OnceCheckActivity check = checked("com.example.checked");

        assertEquals(check.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }

    /**
     * The APK-scan button hands a file-only scan to the main app and closes the check, and that
     * scan then finds the one black APK file.
     */
    @Test
    public void scanningApkFilesFromTheCheckClosesItAndRunsTheScanInTheApp() throws Exception {
        AppHarness.installApp("com.example.checked", "Checked App", "checked app");
        File apk = AppHarness.apkFile("Download/some.apk", "com.example.file");
        AppHarness.serve(md5(apk));
        // The main app is already running, so the scan intent has to arrive through newIntent
        // rather than a fresh launch.
        ActivityController<MainActivity> app = AppHarness.launch(true);
        ActivityController<OnceCheckActivity> check = AppHarness.openCheck("com.example.checked");

        check.get().findViewById(R.id.txt_once_check_scan_apk).performClick();
        Intent scan = shadowOf(check.get()).getNextStartedActivity();
        assertTrue(check.get().isFinishing());
        // 32 is the scan type the check puts in trans_key_scan_type; ScanJobsTest uses the same
        // value for its file-only scan.
        assertEquals(32, scan.getIntExtra("trans_key_scan_type", 0));
        // the system closes the finished check and brings the app's single task forward
        check.pause().stop().destroy();
        // Robolectric does not route started activities by itself, so the captured intent is
        // delivered to the existing MainActivity by hand.
        app.newIntent(scan);

        // Exactly one item is scanned and none is an installed app. This means only the Download
        // APK was looked at, and the checked app itself was skipped.
        ScanResultFragment result = awaitResult(app.get());
        assertEquals(1, result.scannedApps.size());
        for (APPInformation item : result.scannedApps) {
            assertFalse(item.isAPP());
        }
        // Only the APK file's MD5 was served, so it is the single black item.
        assertEquals(1, result.summaryItem.getBlackCount());
    }
}
