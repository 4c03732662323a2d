/*
 * Drives the scan screen. It builds observables over InstalledAppScanTask and ApkFileScanTask,
 * runs one or both on an io thread for the chosen scan type, and handles each emitted list on the
 * main thread in checkScanResults, which drops ignored items and asks CloudQueryClient for
 * verdicts. ScanResultCallback merges those verdicts into responses and calls finishScan after the
 * last batch. Progress events reach the @Subscribe handlers and become a percentage in
 * updateProgress, and ScanProgressTicker fills the gap before the APK scan reports.
 * ScanFlags.scanning is shared with the tasks: it is set on start and cleared on back or destroy
 * to stop their loops.
 */
package app.scan.home;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.ChangeFragmentTrans;
import com.app.appscaner.model.LastScan;
import com.app.appscaner.model.ScanAPKProgress;
import com.app.appscaner.model.ScanAPPProgress;
import com.app.appscaner.model.UpdateHomeAfterScan;
import com.app.appscaner.model.type.FragmentType;
import com.app.appscaner.model.type.ScanType;

import app.ignore.db.IgnoreRecord;
import app.ignore.db.IgnoreStore;
import app.scan.engine.ScanFlags;
import app.cloud.CloudQueryClient;
import app.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppScanFragment extends ScanFragment implements
        View.OnClickListener {
    /**
     * Read from the fragment arguments in onCreate. updateProgress switches on this field, while
     * startScan uses the value passed to it, which onViewCreated takes from here.
     */
    public         int                        scanType               = 0;
    public         TextView                   appProgressText;
    public         TextView                   appCountText;
    public         TextView                   progressText;
    public         TextView                   apkProgressText;
    public         TextView                   apkCountText;
    public         ImageView                  animImage;
    public         LinearLayout               rootLayout;
    public         TextView                   packageText;
    public         LastScan                   lastScan;
    /**
     * Loaded in onViewCreated before startScan runs, because checkScanResults iterates these
     * records for every batch.
     */
    public         List<IgnoreRecord>         knownItems;
    public         ImageView                  dotImage;
    public         ImageView                  animImage1;
    public         ImageView                  animImage2;
    public         ImageView                  animImage3;
    public         ImageView                  animImage4;
    public         ImageView                  animImage5;
    public         ImageView                  animImage6;
    public         ImageView                  animImage7;
    public         RelativeLayout centerLayout;
    /**
     * Observable.create runs the task's subscribe again for each subscription, so every scan
     * re-reads the apps or files and emits a single list.
     */
    public         Observable<List<APPInformation>> appScanObservable;
    public         Observable<List<APPInformation>> apkScanObservable;
    /**
     * Holds the subscription for whichever scan startScan began, including the full concat. It is
     * disposed on back and in onDestroy.
     */
    public         Disposable appScanSubscription;
    /**
     * Ticker that advances the progress while the APK file scan has not reported yet
     */
    public         Disposable apkScanSubscription;
    /**
     * Counts the batches a full scan has handled: 0 before the installed-app list, 1 after it. It
     * is passed to checkScanResults as the last-batch flag, so only the APK batch, at index 1,
     * finishes the scan.
     */
    public         int batchIndex                     = 0;
    /**
     * Found APP scanning results so far
     */
    public         List<APPInformation> scannedApps;
    /**
     * Responses received for the scanned items so far
     */
    public         HashMap<String, String> responses;
    /**
     * The weight of app scanning in the whole scan task, in tenths
     */
    public         int progressWeight                 = 3;
    /**
     * Current scanning progress percent
     */
    public         int progressPercent                = 0;
    /**
     * Runs the delayed animation starters on the main thread. onDestroy empties its queue.
     */
    public         Handler handler                    = new Handler();
    /** Current background drawable of the root layout */
    public         int backgroundRes = R.drawable.view_orange_gradient;

    /**
     * Both collections exist from construction and are only cleared in startScan, so
     * checkScanResults and finishScan never meet a null list or map.
     */
    public AppScanFragment() {
        scannedApps = new ArrayList<>();
        responses = new HashMap<>();
    }

    /**
     * Drop ignored items from the scanned list and query the verdicts
     * for a batch of results
     * @param results a batch of scanned applications or APK files
     * @param scanType 1 when this batch completes the scan
     */
    public static void checkScanResults(AppScanFragment fragment, List
            results, int scanType) {
        // Every ignore record is compared with every result: installed apps by package name, APK
        // files by file MD5.
        List<APPInformation> ignoredApps = new ArrayList<>();
        for (IgnoreRecord knownItem : fragment.knownItems) {
            for (APPInformation app : (List<APPInformation>) results) {
                if (app.isAPP()) {
                    if (knownItem.packageName.equals(app.getPackageName())) {
                        ignoredApps.add(app);
                    }
                } else {
                    if (knownItem.fileMd5.equals(app.getFileMD5())) {
                        ignoredApps.add(app);
                    }
                }
            }
        }
        // exclude items in the ignore list
        fragment.scannedApps.removeAll(ignoredApps);
        // Tests the batch as emitted rather than scannedApps after the removal above.
        if (results.size() < 1)
        {
            // Nothing to resolve for this batch
            fragment.updateBackground();
            // Here scanType is the last-batch flag, not a ScanType value: 1 ends the scan at once
            // when there is nothing to query.
            if (scanType == 1) {
                fragment.finishScan();
            }
            return;
        }
        // The query client is created on first use and shared through its static instance.
        if (CloudQueryClient.instance == null) {
            CloudQueryClient.instance = new CloudQueryClient();
        }
        // The callback carries the same flag, so finishScan runs only after the verdicts for the
        // last batch arrive.
        CloudQueryClient.instance.queryVirusInfo(results, new
                ScanResultCallback(fragment, scanType));
    }

    /**
     * Start a scan task according to scan type
     * @param scanType 31 for a full scan, 32 for APK files only,
     * 33 for installed applications only
     */
    @Override
    public void startScan(int scanType) {
        // Set before subscribing so the task loops run. onClick and onDestroy clear it to stop
        // them.
        ScanFlags.scanning = true;
        this.appProgressText.setText("0");
        this.appCountText.setText(lastScan.getAppCount());
        this.apkProgressText.setText("0");
        this.apkCountText.setText(lastScan.getApkCount());
        // Reset so a repeated scan starts again from the first batch, with no earlier items or
        // verdicts.
        batchIndex = 0;
        scannedApps.clear();
        responses.clear();
        switch (scanType)
        {
            case ScanType.SCAN_ALL:
                // concat subscribes to the APK scan only after the installed-app scan completes.
                // accept therefore sees the app list first, with batchIndex 0, and the APK list
                // second, with batchIndex 1.
                this.appScanSubscription = Observable.concat(
                        appScanObservable,
                        apkScanObservable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List>()
                        {
                            @Override
                            public void accept(List apps) {
                                if (batchIndex == 0) {
                                    /*
                                     * Until the APK file scan reports progress,
                                     * advance the percentage by one every 800 ms
                                     */
                                    // This ticker is disposed by the ScanAPKProgress handler and
                                    // in onDestroy.
                                    apkScanSubscription =
                                            Observable.interval(
                                                            800L,
                                                            800L,
                                                            TimeUnit.MILLISECONDS,
                                                            Schedulers.computation())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new
                                                            ScanProgressTicker(
                                                                   AppScanFragment.this
                                   ));
                                }
                                // Items are added before checkScanResults runs so that it can
                                // remove the ignored ones from scannedApps.
                                scannedApps.addAll(apps);
                                checkScanResults(AppScanFragment.this, apps,
                                        batchIndex);
                                // Incremented after the check, so the check and its callback
                                // received this batch's own index.
                                batchIndex++;
                            }
                        });
                break;
            case ScanType.SCAN_APK:
                // A single-source scan emits one list, so that list is always the last batch and
                // passes 1.
                this.appScanSubscription = apkScanObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List>()
                        {
                            @Override
                            public void accept(List apps) {
                                scannedApps.addAll(apps);
                                checkScanResults(AppScanFragment.this, apps, 1);
                            }
                        });
                break;
            case ScanType.SCAN_APP:
                this.appScanSubscription = appScanObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List>() {
                            @Override
                            public void accept(List apps) {
                                scannedApps.addAll(apps);
                                checkScanResults(AppScanFragment
                                        .this, apps, 1);
                            }
                        });
        }
    }

    /**
     * Notify the installed application scanning progress
     * @param event an application scanning progress event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appScanProgressListener(ScanAPPProgress event) {
        // Called on the main thread for each installed-app progress post. It shows the raw counts
        // and the current package, then recomputes the percentage.
        this.appProgressText.setText(event.getProgress() + "");
        this.appCountText.setText(event.getMaxCount() + "");
        this.packageText.setText(event.getPackageName());
        this.updateProgress(event, null);
    }

    /**
     * Stop the animations, store the last scan record and post the
     * scan results.
     */
    public final void finishScan() {
        // The danger count covers scanned items, with ignored ones already removed, whose verdict
        // looked up by file MD5 is "black".
        int updatedNum = 0;
        for (APPInformation scannedApp : scannedApps) {
            String response = responses.get(scannedApp.getFileMD5());
            if (!TextUtils.isEmpty(response) && "black".equals(response)) {
                updatedNum++;
            }
        }
        // All ring views are hidden and every animation is stopped before leaving the screen.
        animImage.setVisibility(View.GONE);
        animImage1.setVisibility(View.GONE);
        animImage2.setVisibility(View.GONE);
        animImage3.setVisibility(View.GONE);
        animImage4.setVisibility(View.GONE);
        animImage5.setVisibility(View.GONE);
        animImage6.setVisibility(View.GONE);
        animImage7.setVisibility(View.GONE);
        animImage1.clearAnimation();
        animImage2.clearAnimation();
        animImage3.clearAnimation();
        animImage4.clearAnimation();
        animImage5.clearAnimation();
        animImage6.clearAnimation();
        animImage7.clearAnimation();
        dotImage.clearAnimation();
        animImage.clearAnimation();
        // POPBACK leaves the scan screen first. The result screen is posted afterwards, carrying
        // the scanned list and the verdict map.
        ChangeFragmentTrans event = new
                ChangeFragmentTrans(FragmentType.POPBACK, null);
        eventBus.post(event);
        /* update LastScan */
        this.lastScan.setApkCount(this.apkCountText.getText().toString());
        this.lastScan.setAppCount(this.appCountText.getText().toString());
        this.lastScan.setDangerCount(updatedNum);
        AppUtils.saveLastScan(this.lastScan);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("trans_key_application_data", scannedApps);
        parameters.put("trans_key_response_data", responses);
        ChangeFragmentTrans eventData = new
                ChangeFragmentTrans(FragmentType.SCAN_RESULT,
                parameters);
        eventBus.post(new UpdateHomeAfterScan());
        eventBus.post(eventData);
    }

    /**
     * Update scanning progress
     * @param scanAPPProgress APP scanning progress if any
     * @param scanAPKProgress APK scanning progress if any
     */
    public final void updateProgress(ScanAPPProgress scanAPPProgress, ScanAPKProgress
            scanAPKProgress) {
        switch (this.scanType)
        {
            case ScanType.SCAN_ALL:
                if (scanAPPProgress != null) {
                    // pro is the share of apps done, from 0 to 100. Example: with weight 5 and 20
                    // of 40 apps done, pro is 50 and progressPercent becomes 0.5 * 50 = 25. With a
                    // max count of 0 the float division gives NaN, and the int cast turns that
                    // into 0.
                    float pro = (float) scanAPPProgress.getProgress() * 100 /
                            (float) scanAPPProgress
                                    .getMaxCount();
                    /* app scanning fills progressWeight tenths of the bar */
                    this.progressPercent = (int) ((float) progressWeight / 10.0F *
                            pro);
                    progressText.setText(progressPercent + "");
                }
                // With no APK files there is no share to add, and 0 / 0 would zero the bar.
                if (scanAPKProgress != null && scanAPKProgress.getMaxCount() != 0) {
                    // Each APK event adds pro percent of the gap left to 100, on top of the value
                    // already raised by earlier events and the ticker. Example with 4 APKs
                    // starting at 50: 1 done adds ceil(0.50 * 25) = 13 for 63, 2 done adds
                    // ceil(0.37 * 50) = 19 for 82, 3 done adds 14 for 96, and 4 done adds 4 for
                    // 100.
                    float pro = (float) scanAPKProgress.getProgress() * 100 /
                            (float) scanAPKProgress
                                    .getMaxCount();
                    /* APK scanning fills the rest of the bar */
                    this.progressPercent += Math.ceil((float)
                            (100
                            -
                            this.progressPercent) / 100 *
                            pro);
                    if (this.progressPercent > 100) {
                        this.progressPercent = 100;
                    }
                    progressText.setText(this.progressPercent + "");
                }
                break;
            case ScanType.SCAN_APK:
                if (scanAPKProgress != null) {
                    // Single-source scans show the raw percentage, e.g. 3 of 12 files shows 25. A
                    // max count of 0 shows 0 for the same NaN reason as above.
                    float pro = (float) scanAPKProgress.getProgress() * 100 /
                            (float) scanAPKProgress
                                    .getMaxCount();
                    progressText.setText((int) pro + "");
                }
                break;
            case ScanType.SCAN_APP:
                if (scanAPPProgress != null) {
                    float pro = (float) scanAPPProgress.getProgress() * 100 /
                            (float) scanAPPProgress
                                    .getMaxCount();
                    progressText.setText((int) pro + "");
                }
                break;
        }
    }

    public final void updateBackground() {
        // Update the background according to the verdicts so far
        int count = 0;

        for (String key : responses.keySet()) {
            String value = responses.get(key);
            if ("black".equals(value)) {
                count++;
            }
        }

        // Fades to blue only when no verdict is "black" and batchIndex is 1, which only a full
        // scan reaches after its installed-app batch. Any "black" verdict fades to red.
        if (count == 0 && this.batchIndex == 1) {
            Drawable[] array = new Drawable[2];
            // The fade starts from the last background applied and lasts 500 ms. backgroundRes
            // then records the new background so the next fade continues from it.
            array[0] = getResources().getDrawable(this.backgroundRes);
            array[1] = getResources().getDrawable(R.drawable.view_blue_gradient);
 
            TransitionDrawable transitionDrawable = new TransitionDrawable(array);
            rootLayout.setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
 
            this.backgroundRes = R.drawable.view_blue_gradient;
        } else if (count != 0) {
            Drawable[] array = new Drawable[2];
            array[0] = getResources().getDrawable(this.backgroundRes);
            array[1] = getResources().getDrawable(R.drawable.view_red_gradient);
 
            TransitionDrawable transitionDrawable = new TransitionDrawable(array);
            rootLayout.setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
 
            this.backgroundRes = R.drawable.view_red_gradient;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Back clears the flag so the task loops stop, and disposes the scan subscription. The
        // ticker is left for onDestroy to dispose.
        if (view.getId() == R.id.btn_scan_back) {
            ScanFlags.scanning = false;
            if (appScanSubscription != null && !appScanSubscription.isDisposed()) {
                this.appScanSubscription.dispose();
            }
            ChangeFragmentTrans event = new ChangeFragmentTrans(FragmentType.POPBACK, null);
            eventBus.post(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus.register(this);
        // The scan type is read from the map stored under "trans_key_data". Without arguments it
        // stays 0.
        if (getArguments() != null) {
            HashMap<String, Object> parameters = (HashMap<String, Object>)
                    getArguments().getSerializable("trans_key_data");
            this.scanType = (int) parameters.get("trans_key_scan_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
                             Bundle savedInstanceState)
    {
        View root = layoutInflater.inflate(R.layout.fragment_scan, parent, false);
        this.animImage = root.findViewById(R.id.img_scan_anim);
        this.rootLayout = root.findViewById(R.id.layout_root);
        this.appProgressText = root.findViewById(R.id.txt_scan_app_progress);
        this.appCountText = root.findViewById(R.id.txt_scan_app_count);
        this.packageText = root.findViewById(R.id.txt_scan_package);
        this.progressText = root.findViewById(R.id.txt_scan_progress);
        this.apkProgressText = root.findViewById(R.id.txt_scan_apk_progress);
        this.apkCountText = root.findViewById(R.id.txt_scan_apk_count);
        this.dotImage = root.findViewById(R.id.img_scan_dot);
        this.centerLayout = root.findViewById(R.id.layout_scan_center);
        this.animImage1 = root.findViewById(R.id.img_scan_anim_1);
        this.animImage2 = root.findViewById(R.id.img_scan_anim_2);
        this.animImage3 = root.findViewById(R.id.img_scan_anim_3);
        this.animImage4 = root.findViewById(R.id.img_scan_anim_4);
        this.animImage5 = root.findViewById(R.id.img_scan_anim_5);
        this.animImage6 = root.findViewById(R.id.img_scan_anim_6);
        this.animImage7 = root.findViewById(R.id.img_scan_anim_7);
        root.findViewById(R.id.btn_scan_back).setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        // Follows the same stop sequence as back, and also disposes the ticker. Unregistering
        // keeps progress events from reaching views that no longer exist.
        ScanFlags.scanning = false;
        if (appScanSubscription != null && !appScanSubscription.isDisposed()) {
            this.appScanSubscription.dispose();
        }
        if (apkScanSubscription != null && !apkScanSubscription.isDisposed()) {
            this.apkScanSubscription.dispose();
        }
        eventBus.unregister(this);
        // Animation starters not yet run would touch the destroyed views.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // nextInt(6) gives 0 to 5, and % 4 maps these to 0, 1, 2, 3, 0, 1. The weight is therefore
        // 3 to 6 tenths, with 3 and 4 twice as likely as 5 and 6.
        this.progressWeight = new Random().nextInt(6) % 4 + 3;
        // A fresh LastScan is used when none is saved, so that startScan can read its counts.
        this.lastScan = AppUtils.getLastScan();
        if (lastScan == null) {
            this.lastScan = new LastScan();
        }
        this.knownItems = IgnoreStore.getInstance().queryIgnoreList(true, 0, 0);

        this.appScanObservable = Observable
                .create(new InstalledAppScanTask(this))
                .subscribeOn(Schedulers.io());
        this.apkScanObservable = Observable.create(
                new ApkFileScanTask(this))
                .subscribeOn(Schedulers.io());
        // The scan starts before the animations. Its results arrive on later turns of the main
        // thread.
        startScan(this.scanType);
        Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set1);
        Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set2);
        Animation anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set3);
        Animation anim4 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set4);
        Animation anim5 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set5);
        Animation anim6 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set6);
        Animation anim7 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set7);
        Animation anim8 = AnimationUtils.loadAnimation(getActivity(), R.anim.dot_anim);
        Animation roateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_roate);

        // The rings start in three waves, 1, 2 and 3 seconds in, while the dot and rotation
        // animations start at once.
        this.handler.postDelayed(new FirstAnimSetStarter(this, anim1, anim4),
         1000);
        this.handler.postDelayed(new SecondAnimSetStarter(this, anim3,
                anim5),
                2000);
        this.handler.postDelayed(new ThirdAnimSetStarter(this, anim2, anim6,
                        anim7),
                3000);
        dotImage.startAnimation(anim8);
        animImage.startAnimation(roateAnim);
    }

    /**
     * Notify the APK file scanning progress
     * @param event an APK file scanning progress event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void apkScanProgressListener(ScanAPKProgress event) {
        // The ticker stops once the APK scan has finished its first file or has no files at all,
        // and real APK progress takes over from there.
        if (event.getMaxCount() == 0 || event.getProgress
                () >= 1) {
            if (this.apkScanSubscription != null && !this.apkScanSubscription.isDisposed
                    ()) {
                this.apkScanSubscription.dispose();
            }
        }
        this.apkProgressText.setText(event.getProgress() + "");
        this.apkCountText.setText(event.getMaxCount() + "");
        this.packageText.setText(event.getPackageName());
        this.updateProgress(null, event);
    }
}
