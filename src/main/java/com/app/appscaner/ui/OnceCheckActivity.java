/*
 * Shows one installed package's icon, name, version, package name and size, and sends the package
 * to the cloud virus query. The package name comes from the trans_key_package_name extra. onCreate
 * looks the package up through AppScanner, fills the views and hands a one-item list to
 * CloudQueryClient with an OnceCheckCallback built from this activity. The safe flag decides
 * whether the main button uninstalls or opens the app, and an UpdateStatusAfterRemoved event for
 * this package closes the screen. The scan buttons hand off to MainActivity with a scan type and
 * then finish.
 */
package com.app.appscaner.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.CloudQueryClient;
import app.ignore.db.IgnoreRecord;
import app.ignore.db.IgnoreStore;
import app.scan.engine.AppScanner;
import app.scan.OnceCheckCallback;
import app.util.AppUtils;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.UpdateStatusAfterRemoved;
import com.app.appscaner.model.type.ScanType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnceCheckActivity extends BaseActivity implements View.OnClickListener {

    public ImageView logoView;
    public TextView nameView;
    public TextView resultView;
    public TextView versionView;
    public TextView packageNameView;
    public TextView storageView;
    public LinearLayout topLayout;
    public TextView openButton;

    /**
     * Starts true, so until something clears it the main button opens the app rather than
     * uninstalling it.
     */
    public boolean safe = true;

    // 当前检查的包名
    public String packageName;
    /**
     * Shared AppScanner instance, used both for the package lookup and for the icon.
     */
    public AppScanner appManager;
    public List<IgnoreRecord> ignoreList;
    public APPInformation appInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_once_check_open:
                // Without a package name there is nothing to open or uninstall, so the tap is
                // ignored.
                if (TextUtils.isEmpty(packageName)) {
                    break;
                }
                // When not safe, the tap sends the package to the uninstaller. Otherwise it opens
                // the package's launch activity.
                if (!safe) {
                    openButton.setText(getResources().getString(R.string.once_check_uninstall));
                    AppUtils.uninstall(this, packageName);
                } else {
                    openButton.setText(getResources().getString(R.string.once_check_open));
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // A package with no launcher activity has no launch intent to start.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.txt_once_check_scan_apk:
                // When MainActivity is already running, its onNewIntent turns this extra into a
                // SCAN event that opens AppScanFragment. This screen finishes so that Back does
                // not return to it.
                Intent apkIntent = new Intent(OnceCheckActivity.this, MainActivity.class);
                apkIntent.putExtra("trans_key_scan_type", ScanType.SCAN_APK);
                startActivity(apkIntent);
                OnceCheckActivity.this.finish();
                break;
            case R.id.txt_once_check_scan_app:
                // Same hand-off as the APK button, with SCAN_APP as the scan type.
                Intent appIntent = new Intent(OnceCheckActivity.this, MainActivity.class);
                appIntent.putExtra("trans_key_scan_type", ScanType.SCAN_APP);
                startActivity(appIntent);
                OnceCheckActivity.this.finish();
                break;
            case R.id.btn_once_check_close:
                OnceCheckActivity.this.finish();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_once_check);

        // 注册事件接收
        EventBus.getDefault().register(this);

        // 获取扫描数据
        appManager = AppScanner.getInstance();
        ignoreList = IgnoreStore.getInstance().queryIgnoreList(true, 0, 0);
        PackageManager pm = MainApplication.instance.getPackageManager();

        // 获取包名
        packageName = getIntent().getStringExtra("trans_key_package_name");

        // 获取应用信息
        if (!TextUtils.isEmpty(packageName)) {
            appInfo = appManager.getAppInformation(pm, packageName);
        }

        logoView = findViewById(R.id.img_once_check_logo);
        nameView = findViewById(R.id.txt_once_check_name);
        resultView = findViewById(R.id.img_once_check_result);
        versionView = findViewById(R.id.txt_once_check_version);
        packageNameView = findViewById(R.id.txt_once_check_package_name);
        storageView = findViewById(R.id.img_once_check_storage);
        topLayout = findViewById(R.id.layout_once_check_top);
        openButton = findViewById(R.id.txt_once_check_open);

        // Both share one onClick, so only the view ids decide the action.
        View scanAppButton = findViewById(R.id.txt_once_check_scan_app);
        scanAppButton.setOnClickListener(this);
        View scanApkButton = findViewById(R.id.txt_once_check_scan_apk);
        scanApkButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        View closeButton = findViewById(R.id.btn_once_check_close);
        closeButton.setOnClickListener(this);

        // 应用的动态数据填充
        logoView.setImageDrawable(appManager.getPackageIcon(appInfo.getPackageName()));
        nameView.setText(appInfo.getName());
        versionView.setText(String.format(getString(R.string.once_check_app_version),
                appInfo.getVersionName() + " (" + appInfo.getVersion() + ")"));
        packageNameView.setText(appInfo.getPackageName());
        // The size row is filled only when a size string exists; otherwise the layout's default
        // text stays.
        if (!TextUtils.isEmpty(appInfo.getSize())) {
            // Integer.valueOf throws NumberFormatException for text that is not a number or for
            // any size above 2147483647 bytes. The size must therefore be a decimal byte count
            // under 2 GiB.
            int apkSize = Integer.valueOf(appInfo.getSize());
            DecimalFormat df = new DecimalFormat("0.00");
            String size;
            // Integer division finds the largest unit the size reaches, and float division then
            // keeps two decimals. For example, 5242880 gives 0 for GB and 5 for MB, so it shows
            // 5.00MB.
            if (apkSize / 1073741824 >= 1) { //如果当前Byte的值大于等于1GB
                size = df.format((float) apkSize / 1073741824) + "GB   ";
            } else if (apkSize / 1048576 >= 1) { //如果当前Byte的值大于等于1MB
                size = df.format((float) apkSize / 1048576) + "MB   ";
            } else if (apkSize / 1024 >= 1) { //如果当前Byte的值大于等于1KB
                size = df.format((float) apkSize / 1024) + "KB   ";
            } else {
                // Under 1024 bytes the raw count is shown without decimals, for example 512B.
                // Every result ends in three spaces before it goes into the format string.
                size = (apkSize + "B   ");
            }
            storageView.setText(String.format(getString(R.string.once_check_storage_used), size));
        }

        // The cloud query takes a list, so the single package is wrapped in one.
        ArrayList<APPInformation> appInfos = new ArrayList<>();
        appInfos.add(appInfo);
        // The client is created on first use and then kept in the static field for later checks.
        if (CloudQueryClient.instance == null) {
            CloudQueryClient.instance = new CloudQueryClient();
        }
        CloudQueryClient.instance.queryVirusInfo(appInfos, new OnceCheckCallback(OnceCheckActivity.this));
    }

    @Override
    public void onDestroy() {
        // 取消事件注册
        EventBus.getDefault().unregister(this);
        // Unregistering before super keeps updateScanResult from firing on a destroyed activity.
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateScanResult(UpdateStatusAfterRemoved message) {
        // The message's package name is the one equals is called on, so a null packageName here
        // never matches. An event for the shown package finishes the screen.
        if (message.getPackageName().equals(packageName)) {
            OnceCheckActivity.this.finish();
        }
    }
}
