/*
 * Finds APK files on external storage and gathers what a scan needs about apps and archives: MD5
 * hex digests of signing certificates and file contents, icons, sizes and launcher activities.
 * getApkPaths matches the storage root's own files itself, queues its subdirectories on a shared
 * ScanState and runs one DirectoryScanTask per root directory on a fixed pool, blocking until they
 * end. getAppInformation combines package metadata with getFileInfo and toHexMd5 into one
 * APPInformation. The long loops watch ScanFlags.scanning, which must be true for any work to
 * proceed.
 */
package app.scan.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.ScanAPKProgress;
import com.app.appscaner.model.ScanAPPProgress;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AppScanner {
    public static AppScanner instance;

    public ScanAPPProgress appProgress = new ScanAPPProgress();
    public ScanAPKProgress apkProgress = new ScanAPKProgress();
    public EventBus eventBus = EventBus.getDefault();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppScanner getInstance() {
        if (instance == null) {
            instance = new AppScanner();
        }
        return instance;
    }

    /**
     * Returns the lowercase hex MD5 of bytes, two digits per byte with a leading zero where
     * needed, so the result has 32 characters; a digest byte 0x0A becomes "0a". If MD5 is
     * unavailable, the buffer stays empty and an empty string comes back.
     */
    public String toHexMd5(byte[] bytes) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {

            MessageDigest messageDigest = MessageDigest.getInstance(
                    "MD5");
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }


        return md5StrBuff.toString();
    }

    /**
     * Returns absolute paths of the .apk files found under the external storage root, or null when
     * storage is not mounted or the root is missing or is a file. A match uses the text after the
     * last dot, lowercased, so "Game.APK" counts. ScanFlags.scanning must be true before the call,
     * because each loop stops as soon as it is false.
     */
    public List<String> getApkPaths() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return null;


        Map<String, Set<String>> extensionsByCategory = new HashMap<>(1);
        ScanState scanState = new ScanState();

        Set<String> apkSet = new HashSet<>();
        apkSet.add("apk");
        extensionsByCategory.put("apk", apkSet);

        scanState.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        scanState.extensionsByCategory = extensionsByCategory;

        scanState.countsByCategory = new ConcurrentHashMap<>(extensionsByCategory.size());
        // filled by several scan tasks at once
        scanState.foundPaths = Collections.synchronizedList(new ArrayList<String>());
        scanState.pendingDirs = new ConcurrentLinkedQueue<>();


        if (scanState.rootPath == null) {
            return null;
        }

        File rootFolder = new File(scanState.rootPath);
        if (!rootFolder.exists() || rootFolder.isFile()) {
            return null;
        }

        for (String categoryName : scanState.extensionsByCategory.keySet()) {
            if (!ScanFlags.scanning) break;
            scanState.countsByCategory.put(categoryName, 0);
        }

        scanState.foundPaths.clear();
        List<DirectoryScanTask> scanTaskList = new ArrayList<DirectoryScanTask>();
        Semaphore semaphore = new Semaphore(100);
        File[] rootFiles = rootFolder.listFiles(new RootHiddenFileFilter(scanState));
        if (rootFiles == null) {
            return scanState.foundPaths;
        }
        // Top-level entries are handled on this thread: each directory is queued and gets its own
        // task, and each file is matched right here.
        for (File file : rootFiles) {
            if (!ScanFlags.scanning) break;
            if (file.isDirectory()) {
                scanState.pendingDirs.offer(file);
                scanTaskList.add(new DirectoryScanTask(scanState));
            } else {
                for (Map.Entry<String, Set<String>> entry : scanState.extensionsByCategory.entrySet()) {
                    if (!ScanFlags.scanning) break;

                    String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();

                    if (entry.getValue().contains(extension)) {
                        // No task has been submitted yet, so this plain read-then-write cannot
                        // race with the tasks' merge calls.
                        scanState.countsByCategory.put(entry.getKey(), scanState.countsByCategory.get(entry.getKey()) + 1);
                        scanState.foundPaths.add(file.getAbsolutePath());
                        break;
                    }
                }
            }
        }

        // The pool has one thread per processor; tasks beyond that wait in the executor's queue.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        for (Runnable runnable : scanTaskList) {
            executor.submit(runnable);
        }
        // shutdown still lets queued tasks run; the polling loop below makes this method block its
        // caller until every task has ended.
        executor.shutdown();
        while (!executor.isTerminated()) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and waiting continues.
                e.printStackTrace();
            }
        }
        return scanState.foundPaths;
    }

    /**
     * Loads the icon of an APK file that need not be installed: pointing sourceDir and
     * publicSourceDir at the archive makes loadIcon read the icon from that file. Returns null
     * when the archive cannot be parsed or loading throws.
     */
    public Drawable getArchiveIcon(String archive) {
        PackageManager packageManager = MainApplication.instance.getPackageManager();
        PackageInfo info = packageManager.getPackageArchiveInfo(archive, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = archive;
            appInfo.publicSourceDir = archive;
            try {
                return appInfo.loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Icon of an installed package, or null when no package has that name.
     */
    public Drawable getPackageIcon(String packageName) {
        try {
            PackageManager packageManager = MainApplication.instance.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.loadIcon(packageManager);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole file in 3 MiB chunks to build its lowercase hex MD5, and records a size and
     * a W flag. Size comes from available() before any read. W is "0" above 10 MiB and "1"
     * otherwise: 12 MiB gives "0", exactly 10 MiB gives "1". On any error the object is returned
     * without setFileMD5 having been called.
     */
    public APPInformation getFileInfo(String path) {
        APPInformation fileInfo = new APPInformation();

        int MAX_READ_SIZE = 3 * 1024 * 1024;
        String full_md5 = null;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            byte[] buffer = new byte[MAX_READ_SIZE];
            fileInfo.setSize(is.available() + "");
            if (is.available() > 10 * 1024 * 1024) {
                fileInfo.setW("0");
            } else {
                fileInfo.setW("1");
            }

            MessageDigest digest = MessageDigest.getInstance("md5");
            int read_size;
            while ((read_size = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read_size);
            }
            is.close();
            byte md5[] = digest.digest();

            StringBuilder sb_md5 = new StringBuilder("");
            // Same zero-padded hex form as toHexMd5.
            if (md5 != null && md5.length > 0) {
                for (int i = 0; i < md5.length; i++) {
                    int n = md5[i] & 0xFF;
                    String hex_n = Integer.toHexString(n);
                    if (hex_n.length() < 2) {
                        sb_md5.append(0);
                    }
                    sb_md5.append(hex_n);
                }
                full_md5 = sb_md5.toString();
            }

            fileInfo.setFileMD5(full_md5);
            return fileInfo;
        } catch (Exception e) {
            e.printStackTrace();
            // The stream is closed above only when the whole file was read.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception closeError) {
                }
            }
        }
        return fileInfo;
    }


    /**
     * Returns one ResolveInfo per activity that handles MAIN with the LAUNCHER category, so a
     * package with several such activities appears several times. With containSystemPackage false,
     * packages flagged FLAG_SYSTEM are dropped, packages that cannot be looked up are skipped, and
     * the loop stops early once scanning is cleared.
     */
    public List<ResolveInfo> getLauncherApps(Context context, boolean containSystemPackage) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        if (containSystemPackage) {
            return apps;
        } else {
            List<ResolveInfo> userApps = new ArrayList<ResolveInfo>();
            ResolveInfo temp = null;
            // 剔除系统应用信息,只添加用户应用信息
            for (int i = 0; i < apps.size(); i++) {
                if (!ScanFlags.scanning) break;
                temp = apps.get(i);
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            temp.activityInfo.packageName, 0);
                    boolean isSystemPackage = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                    if (!isSystemPackage) {
                        userApps.add(temp);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return userApps;
        }
    }

    /**
     * Builds the record for an installed package: certificate MD5 from the first signature, then
     * file MD5, W and size from its sourceDir through getFileInfo, plus version, label and path. A
     * null versionName becomes the text "null". If the package is not found, the returned object
     * has none of these set.
     */
    public APPInformation getAppInformation(PackageManager packageManager, String packageName) {
        APPInformation application = new APPInformation();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            String path = packageInfo.applicationInfo.sourceDir;

            String certMD5 = toHexMd5(signatures[0].toByteArray());
            application.setCertificate(certMD5);

            APPInformation fileInfo = getFileInfo(path);
            application.setFileMD5(fileInfo.getFileMD5());
            application.setW(fileInfo.getW());
            application.setSize(fileInfo.getSize());

            application.setPackageName(packageName);
            application.setVersion(packageInfo.versionCode + "");
            application.setVersionName(packageInfo.versionName + "");
            application.setAPP(true);
            application.setPath(path);
            application.setName(packageManager
                    .getApplicationLabel(packageInfo.applicationInfo).toString());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return application;
    }
}
