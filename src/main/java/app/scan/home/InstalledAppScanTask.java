package app.scan.home;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.ScanAPPProgress;

import app.scan.engine.AppScanner;
import app.scan.engine.ScanFlags;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects information on every launcher app, emits it as one list, then completes.
 */
public class InstalledAppScanTask implements ObservableOnSubscribe<List<APPInformation>> {
    /**
     * The fragment argument is not kept.
     */
    public InstalledAppScanTask(AppScanFragment fragment)
    {
    }

    @Override
    public void subscribe(ObservableEmitter<List<APPInformation>> emitter) {
        AppScanner scanner = AppScanner.getInstance();
        // A fresh progress object for each run, so counts start at zero. The same instance is
        // posted through scanner.eventBus after every step.
        scanner.appProgress = new ScanAPPProgress();
        List<APPInformation> appList = new ArrayList<>();
        List<ResolveInfo> appResolveInfoList = scanner
                .getLauncherApps(MainApplication.instance, false);
        PackageManager pm = MainApplication.instance.getPackageManager();
        // The total is passed on before the loop, so the count shows even when no app is found.
        scanner.appProgress.setMaxCount(appResolveInfoList.size());
        scanner.eventBus.post(scanner.appProgress);
        for (ResolveInfo appResolveInfo : appResolveInfoList)
        {
            // Clearing ScanFlags.scanning stops the loop before the next app. The apps gathered
            // so far are still emitted.
            if (!ScanFlags.scanning) {
                break;
            }
            APPInformation appInformation = scanner
                    .getAppInformation(pm, appResolveInfo.activityInfo.packageName);
            appList.add(appInformation);
            // Progress is the number of apps handled so far, for example 3 of 40 after the third.
            scanner.appProgress.setProgress(appList.size());
            scanner.appProgress.setPackageName(appInformation.getPackageName());
            scanner.eventBus.post(scanner.appProgress);
        }
        emitter.onNext(appList);
        emitter.onComplete();
    }
}
