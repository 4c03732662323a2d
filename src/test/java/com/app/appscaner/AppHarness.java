package com.app.appscaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudQueryClient;
import app.ignore.db.IgnoreStore;
import app.scan.engine.AppScanner;
import app.scan.engine.ScanFlags;
import app.scan.home.ScanResultFragment;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.service.ProtectService;

import com.app.appscaner.ui.MainActivity;
import com.app.appscaner.ui.OnceCheckActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.time.Duration;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import verdict.VerdictServer;

/**
 * The device's and the user's part in the tests: installed apps, APK files on storage, MainActivity
 * started as the launcher does with its permission dialog answered, and waiting for the app's
 * background work.
 */
public class AppHarness {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static final List<ActivityController<?>> launched = new ArrayList<>();
    static final List<ServiceController<?>> services = new ArrayList<>();
    public static VerdictServer server;

    /**
     * Closes what a test opened and, as a new process would, drops the app's process-wide
     * singletons: each test starts the app afresh.
     */
    public static void closeAll() throws Exception {
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        if (server != null) {
            server.stop();
            server = null;
        }
        ScanFlags.scanning = false;
        AppScanner.instance = null;
        IgnoreStore.helper = null;
        IgnoreStore.instance = null;
        CloudQueryClient.instance = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    public static ActivityController<MainActivity> launch(boolean grant) {
        // On a device the app's own package is signed; it is one of the launcher apps scanned.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .signatures = new Signature[]{new Signature("0102030405")};
        // Frames wait for the clock instead of moving it, so the scan's endless animations let the
        // main looper go idle; idle() moves the clock.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        shadowOf(activity).clearNextStartedActivities();
        idle();
        return controller;
    }

    /** Lets the main looper run for a frame's time on the device clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens the check screen for a package, as the protection notification's tap does. */
    public static ActivityController<OnceCheckActivity> openCheck(String packageName) {
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(context(), OnceCheckActivity.class).putExtra("trans_key_package_name", packageName);
        ActivityController<OnceCheckActivity> controller = Robolectric.buildActivity(OnceCheckActivity.class, intent).setup();
        launched.add(controller);
        idle();
        return controller;
    }

    /** A user's pause: a second of the device drawing the screen, so that its animations end. */
    public static void pause() {
        View screen = ((Activity) launched.get(launched.size() - 1).get()).getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            idle();
            screen.draw(canvas);
        }
        idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Installs a launcher app whose APK is a real file holding the given text. */
    public static File installApp(String packageName, String label, String content) throws IOException {
        File apk = File.createTempFile(packageName, ".apk");
        Files.write(apk.toPath(), content.getBytes());
        PackageInfo info = packageInfo(packageName, label);
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        PackageManager pm = context().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        return apk;
    }

    /**
     * Writes an APK file of the given package under external storage, and tells the package
     * manager what parsing that archive gives, as a device's would.
     */
    public static File apkFile(String path, String packageName) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), path);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), ("archive of " + packageName).getBytes());
        shadowOf(context().getPackageManager()).setPackageArchiveInfo(apk.getPath(), packageInfo(packageName, packageName));
        return apk;
    }

    static PackageInfo packageInfo(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    public static ScanResultFragment awaitResult(MainActivity activity) {
        waitFor(() -> top(activity) instanceof ScanResultFragment
                && ((ScanResultFragment) top(activity)).adapter != null);
        return (ScanResultFragment) top(activity);
    }

    public static Set<String> listedPaths(ScanResultFragment result) {
        Set<String> paths = new HashSet<>();
        for (APPInformation item : result.listItems) {
            if (item.getType() == 23 || item.getType() == 24) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    public static int background(MainActivity activity) {
        Drawable drawable = activity.rootLayout.getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Lays out and returns the list's row at that position. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Creates and starts the service that the app asked the system for, as the system does. */
    public static ServiceController<ProtectService> startProtectService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ProtectService> service = Robolectric.buildService(ProtectService.class, intent)
                .create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    /** Stores an ignore record, as an earlier ignore would have. */
    public static void ignoreRecord(String packageName, String fileMd5, int isApp) {
        ContentValues values = new ContentValues();
        values.put("PACKAGE_NAME", packageName);
        values.put("PATH", "/storage/" + packageName + ".apk");
        values.put("FILE_MD5", fileMd5);
        values.put("IS_APP", isApp);
        IgnoreStore.helper.getWritableDatabase().insert("DBIGNORE", null, values);
    }

    public static int ignoreCount(String fileMd5) {
        return (int) DatabaseUtils.queryNumEntries(IgnoreStore.helper.getReadableDatabase(), "DBIGNORE",
                "FILE_MD5 = ?", new String[]{fileMd5});
    }

    /** Starts the verdict stand-in with these black MD5s and points the app at it. */
    public static VerdictServer serve(String... blackMd5s) throws IOException {
        server = new VerdictServer(0, Arrays.asList(blackMd5s)).useAsProxy();
        return server;
    }

    public static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
