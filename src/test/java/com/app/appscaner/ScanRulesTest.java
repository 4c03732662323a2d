/*
 * Checks the rules the scan engine is built on, mostly by calling the engine directly instead of
 * running a whole scan. AppScanner's file info is tested for hashing and size, and its APK walk
 * for name matching. DirectoryScanTask is run on a hand-built ScanState, and AppScanFragment's
 * progress arithmetic is fed fixed counts. The last test runs a full scan to show how ignore
 * records match apps and files. Tests that walk folders first raise ScanFlags.scanning, as a real
 * scan does.
 */
package com.app.appscaner;

import static com.app.appscaner.AppHarness.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import app.scan.engine.AppScanner;
import app.scan.engine.DirectoryScanTask;
import app.scan.engine.ScanFlags;
import app.scan.engine.ScanState;
import app.scan.home.AppScanFragment;
import app.scan.home.ScanResultFragment;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.ScanAPKProgress;
import com.app.appscaner.model.ScanAPPProgress;
import com.app.appscaner.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The rules the scans rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    @Test
    public void fileInfoHashesTheWholeFileInChunksAndFlagsLargeOnes() throws Exception {
        // over 10 MiB, so more than three 3 MiB reads
        byte[] data = new byte[10 * 1024 * 1024 + 5];
        // A fixed seed keeps the file content the same on every run while still being non-trivial
        // to hash.
        new Random(7).nextBytes(data);
        File file = File.createTempFile("large", ".apk");
        Files.write(file.toPath(), data);

        // The harness md5 of the same file must match, so every chunk, including the final 1 MiB
        // plus 5 bytes, is hashed in order.
        APPInformation info = AppScanner.getInstance().getFileInfo(file.getPath());

        assertEquals(md5(file), info.getFileMD5());
        assertEquals(String.valueOf(data.length), info.getSize());
        // For this large file W is expected to read "0".
        assertEquals("0", info.getW());
    }

    /**
     * A path that cannot be read yields an info object whose MD5 and size are null, not an
     * exception.
     */
    @Test
    public void fileInfoOfAnUnreadableFileHasNoMd5() {
        APPInformation info = AppScanner.getInstance().getFileInfo("/no/such/file.apk");

        assertNull(info.getFileMD5());
        assertNull(info.getSize());
    }

    @Test
    public void walkMatchesTheLastExtensionInAnyCaseAndWholeNamesWithoutDot() throws Exception {
        String[] matching = {"Root.APK", "sub/apk", "sub/deeper/Game.Apk"};
        String[] other = {"notes.apk.txt", "sub/game.apks", "sub/readme"};
        Set<String> expected = new HashSet<>();
        for (String name : matching) {
            expected.add(AppHarness.apkFile(name, "com.example.m").getPath());
        }
        for (String name : other) {
            AppHarness.apkFile(name, "com.example.o");
        }
        // The flag is raised as a real scan raises it before the walk; ScanJobsTest shows back
        // clears it to stop a scan.
        ScanFlags.scanning = true;

        assertEquals(expected, new HashSet<>(AppScanner.getInstance().getApkPaths()));
    }

    /**
     * Categories are tried in insertion order, and a file is counted under the first one whose
     * extensions it matches. Here a.apk counts only under apk, though archive lists apk too, and
     * b.zip counts under archive.
     */
    @Test
    public void aFileCountsUnderItsFirstMatchingCategoryOnly() throws Exception {
        File dir = Files.createTempDirectory("walk").toFile();
        Files.write(new File(dir, "a.apk").toPath(), new byte[1]);
        Files.write(new File(dir, "b.zip").toPath(), new byte[1]);
        ScanState state = new ScanState();
        // A LinkedHashMap is used so that apk is tried before archive.
        state.extensionsByCategory = new LinkedHashMap<>();
        state.extensionsByCategory.put("apk", Collections.singleton("apk"));
        state.extensionsByCategory.put("archive", new HashSet<>(Arrays.asList("apk", "zip")));
        // Both counters start at 0 and sit in a concurrent map, as the task may be run by several
        // threads sharing one state.
        state.countsByCategory = new ConcurrentHashMap<>(Map.of("apk", 0, "archive", 0));
        state.foundPaths = new ArrayList<>();
        // The task takes directories from this queue, so seeding it with one folder makes the run
        // cover that folder alone.
        state.pendingDirs = new ConcurrentLinkedQueue<>(Collections.singleton(dir));
        ScanFlags.scanning = true;

        new DirectoryScanTask(state).run();

        // Both files are found once each, even though a.apk matches two categories.
        assertEquals(2, state.foundPaths.size());
        assertEquals(Map.of("apk", 1, "archive", 1), state.countsByCategory);
    }

    /**
     * Type 31 with weight 3 gives apps 30 points once all 40 of 40 are scanned. The APK updates
     * then match adding their share of what is left above the shown value: 30 + 70 × 1/4 = 47.5,
     * shown as 48, then 48 + 52 × 2/4 = 74.
     */
    @Test
    public void fullScanProgressGivesAppsTheirWeightAndApkFilesAShareOfTheRest() {
        AppScanFragment fragment = new AppScanFragment();
        fragment.scanType = 31;
        fragment.progressWeight = 3;
        fragment.progressText = new TextView(AppHarness.context());
        ScanAPPProgress apps = new ScanAPPProgress();
        apps.setMaxCount(40);
        apps.setProgress(40);
        ScanAPKProgress apks = new ScanAPKProgress();
        apks.setMaxCount(4);

        // Only one progress object is passed per call, the other being null, as the scan reports
        // apps and files separately.
        fragment.updateProgress(apps, null);
        assertEquals("30", fragment.progressText.getText().toString());
        apks.setProgress(1);
        fragment.updateProgress(null, apks);
        assertEquals("48", fragment.progressText.getText().toString());
        apks.setProgress(2);
        fragment.updateProgress(null, apks);
        assertEquals("74", fragment.progressText.getText().toString());
    }

    /**
     * An app's ignore record is matched by package whatever MD5 it stores. A file's record is
     * matched by MD5 whatever package it names, so both items drop out and only other.apk is
     * listed as black.
     */
    @Test
    public void ignoredAppsByPackageAndIgnoredFilesByMd5AreLeftOut() throws Exception {
        File badApp = AppHarness.installApp("com.example.bad", "Bad App", "bad app");
        File badApk = AppHarness.apkFile("Download/bad.apk", "com.example.badfile");
        File otherApk = AppHarness.apkFile("Download/other.apk", "com.example.other");
        AppHarness.serve(md5(badApp), md5(badApk), md5(otherApk));
        MainActivity activity = AppHarness.launch(true).get();
        // the app's record carries another MD5: apps match by package; the file's another package
        AppHarness.ignoreRecord("com.example.bad", "0000", 1);
        AppHarness.ignoreRecord("com.example.elsewhere", md5(badApk), 0);

        activity.findViewById(R.id.btn_home_scan).performClick();
        ScanResultFragment result = AppHarness.awaitResult(activity);

        Set<String> scanned = new HashSet<>();
        for (APPInformation item : result.scannedApps) {
            scanned.add(item.getPath());
        }
        // Two distinct paths remain among the scanned items once the ignored app and the ignored
        // file are left out.
        assertEquals(2, scanned.size());
        assertEquals(Collections.singleton(otherApk.getPath()), AppHarness.listedPaths(result));
    }
}
