/*
 * Hosts the app's fragments and starts package monitoring once the scan permissions are granted.
 * Fragment changes arrive as ChangeFragmentTrans events on EventBus, including the one onNewIntent
 * posts, and changeFragment turns each into a transaction through commitFragment. startProtection
 * runs either from onCreate or after the permission dialog. It chooses between ProtectService and
 * a receiver that lives with this activity, and onDestroy undoes that choice under the same
 * condition.
 */
package com.app.appscaner.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.scan.ScanPermissions;
import app.scan.home.AppScanFragment;
import app.scan.home.HomeFragment;
import app.scan.home.IgnoreListFragment;
import app.scan.home.ScanResultFragment;
import app.util.AppUtils;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.MainApplication;
import com.app.appscaner.model.ChangeFragmentTrans;
import com.app.appscaner.model.type.ColorType;
import com.app.appscaner.model.type.FragmentType;
import com.app.appscaner.receiver.APPReceiver;
import com.app.appscaner.service.ProtectService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Host activity that swaps the fragments in layout_container. EventBus.getDefault().register(this)
 * in onCreate is paired with EventBus.getDefault().unregister(this) in onDestroy.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set only in startProtection. setRootGradient dereferences it, so it must not be called
     * before protection has started.
     */
    public RelativeLayout rootLayout;
    /**
     * Non-null only when startProtection chose the receiver in the activity over the service.
     */
    public APPReceiver receiver;

    /**
     * ThreadMode.MAIN runs this on the main thread whatever thread posted the event, and fragment
     * transactions must be made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeFragment(ChangeFragmentTrans transMessage) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (transMessage.getFragmentType()) {
            case FragmentType.SCAN_RESULT:
                HashMap<String, Object> resultData = transMessage.getData();
                Fragment fragment = new ScanResultFragment();
                Bundle bundle = new Bundle();
                // HashMap is Serializable, so the whole event data map fits in the arguments
                // bundle under trans_key_data.
                bundle.putSerializable("trans_key_data", resultData);
                fragment.setArguments(bundle);
                commitFragment(fragmentTransaction, fragment);
                break;
            case FragmentType.IGNORE_LIST:
                commitFragment(fragmentTransaction, new IgnoreListFragment());
                break;
            // ABOUT shows the same HomeFragment that startProtection places first.
            case FragmentType.ABOUT:
                commitFragment(fragmentTransaction, new HomeFragment());
                break;
            case FragmentType.SCAN:
                HashMap<String, Object> readyData = transMessage.getData();
                Fragment readyFragment = new AppScanFragment();
                Bundle readyBundle = new Bundle();
                readyBundle.putSerializable("trans_key_data", readyData);
                readyFragment.setArguments(readyBundle);
                commitFragment(fragmentTransaction, readyFragment);
                break;
            // POPBACK undoes the last commitFragment. The transaction begun above is left
            // uncommitted in this case.
            case FragmentType.POPBACK:
                // 返回上一页
                getSupportFragmentManager().popBackStack();
                break;
            default:
        }
    }

    // 设置切换动画，添加到容器并加入回退栈
    public final void commitFragment(FragmentTransaction transaction, Fragment fragment) {
        // The four animations are, in order, enter and exit for this commit, then enter and exit
        // when it is popped.
        transaction.setCustomAnimations(R.anim.con_frag_in, R.anim.list_frag_out,
                R.anim.list_frag_in, R.anim.con_frag_out);
        // Using add rather than replace leaves the earlier fragment under the new one.
        // addToBackStack lets Back or POPBACK remove just this one.
        transaction.add(R.id.layout_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The listener is empty, so nothing waits for ad initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        EventBus.getDefault().register(this);

        // 沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.navigationBarDarkIcon(false, 0.2f);
        immersionBar.init();
        String[] permissions = ScanPermissions.PERMISSIONS;
        // If every permission is already granted, protection starts at once. Otherwise, request
        // code 0 ties the dialog's answer to onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            startProtection();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Same protectsInService() check as in startProtection, so only the service it may have
        // started is stopped.
        if (AppUtils.protectsInService()) {
            stopService(new Intent(MainActivity.this, ProtectService.class));
        }
        // super.onDestroy runs last, so BaseActivity releases its database reference after
        // everything else here is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent. Without it, the next line would read
        // the intent that first created the activity.
        setIntent(intent);
        Integer scanType = (Integer) getIntent().getSerializableExtra("trans_key_scan_type");
        // Only intents that carry a scan type open AppScanFragment; other intents change nothing.
        // An example is OnceCheckActivity's scan buttons, which send SCAN_APK or SCAN_APP.
        if (scanType != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("trans_key_scan_type", scanType);
            ChangeFragmentTrans trans = new ChangeFragmentTrans(FragmentType.SCAN, data);
            EventBus.getDefault().post(trans);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The permissions are rechecked instead of reading grantResults, so protection starts only
        // when every requested permission is now granted. A denial leaves protection off until the
        // next onCreate.
        if (requestCode == 0) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                startProtection();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This asks on every resume, so coming back to the activity can show an app-open ad.
        MainApplication.instance.appOpenManager.showAdIfAvailable(this);
    }

    public void startProtection() {
        rootLayout = findViewById(R.id.layout_main_root);
        // Both branches watch the same three package actions; only where the receiver lives
        // differs.
        if (AppUtils.protectsInService()) {
            Intent service = new Intent(MainActivity.this, ProtectService.class);
            // From Android 8.0, startForegroundService obliges ProtectService to call
            // startForeground, which it does in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        } else {
            receiver = new APPReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");
            registerReceiver(receiver, intentFilter);
        }
        // A recreated activity gets its fragments back from the saved state, so HomeFragment is
        // added only to an empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_container, new HomeFragment());
        transaction.commit();
    }

    public void setRootGradient(int scanState) {
        // Any other scan state leaves the current background as it is.
        switch (scanState) {
            case ColorType.COLOR_ORANGE:
                rootLayout.setBackgroundResource(R.drawable.view_orange_gradient);
                break;
            case ColorType.COLOR_BLUE:
                rootLayout.setBackgroundResource(R.drawable.view_blue_gradient);
                break;
            case ColorType.COLOR_RED:
                rootLayout.setBackgroundResource(R.drawable.view_red_gradient);
                break;
            default:
        }
    }
}
