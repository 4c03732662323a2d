/*
 * Scans the APK paths that AppScanner lists, building one APPInformation per file on the
 * subscribing thread, then emits the whole list once and completes. PackageManager's archive
 * parser supplies each file's package name, version, label and first-signature MD5. A file it
 * cannot parse keeps only what getFileInfo filled in. A fresh ScanAPKProgress is stored on the
 * shared scanner and posted again after every file, and the loop ends early once
 * ScanFlags.scanning is cleared.
 */
package app.scan.home;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.ScanAPKProgress;

import app.scan.engine.AppScanner;
import app.scan.engine.ScanFlags;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class ApkFileScanTask implements ObservableOnSubscribe<List<APPInformation>> {
    public ApkFileScanTask(AppScanFragment fragment)
    {
    }

    @Override
    public void subscribe(ObservableEmitter<List<APPInformation>> emitter) {
        AppScanner scanner = AppScanner.getInstance();
        scanner.apkProgress = new ScanAPKProgress();
        List<String> apkPaths = scanner.getApkPaths();
        scanner.apkProgress.setMaxCount(apkPaths.size());
        scanner.eventBus.post(scanner.apkProgress);
        PackageManager pm = MainApplication.instance.getPackageManager();
        List<APPInformation> fileList = new ArrayList<>();
        for (String filePath : apkPaths)
        {
            APPInformation fileInfo = scanner.getFileInfo(filePath);
            // Once scanning is cleared the loop ends, but the files gathered before that point are
            // still emitted below.
            if (!ScanFlags.scanning) {
                break;
            }
            PackageInfo packageInfo = null;
            try {
                // GET_SIGNATURES makes the parser fill packageInfo.signatures, which is used for
                // the certificate below. A parse failure either throws, which is only logged, or
                // returns null, and both leave packageInfo null.
                packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager
                        .GET_SIGNATURES);
            } catch (Exception t)
            {
                t.printStackTrace();
            }
            if (packageInfo != null) {
                // point the archive's application info at the file so its label can be loaded
                packageInfo.applicationInfo.sourceDir = filePath;
                packageInfo.applicationInfo.publicSourceDir = filePath;
                fileInfo.setPackageName(packageInfo.applicationInfo.packageName);
                // Concatenating with "" turns the version number into text and a null versionName
                // into the string "null".
                fileInfo.setVersion(packageInfo.versionCode +
                        "");
                fileInfo.setVersionName(packageInfo.versionName +
                        "");
                // Marked as a file rather than an installed app, so checkScanResults matches it
                // against ignore records by file MD5 instead of package name.
                fileInfo.setAPP(false);
                fileInfo.setPath(filePath);
                fileInfo.setName(packageInfo.applicationInfo
                        .loadLabel(pm).toString());
                if (packageInfo.signatures != null) {
                    Signature[] certSignatures = packageInfo.signatures;
                    // Only the first signature is hashed, as hex MD5 through the scanner.
                    fileInfo.setCertificate(
                            scanner
                                    .toHexMd5(certSignatures[0]
                                            .toByteArray()
                                    ));
                }
            }
            fileList.add(fileInfo);
            // Progress is the count of files handled so far, e.g. 3 after the third file, out of
            // the max count set before the loop.
            scanner.apkProgress.setProgress(fileList.size());
            scanner.apkProgress.setPackageName(fileInfo.getPackageName());
            scanner.eventBus.post(scanner.apkProgress);
        }
        emitter.onNext(fileList);
        emitter.onComplete();
    }
}
