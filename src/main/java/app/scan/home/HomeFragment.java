/*
 * Shows the last saved scan's app, APK and danger counts and sets MainActivity's root gradient
 * from them. A tap on the scan button posts a ChangeFragmentTrans that asks for the scan screen
 * with a full scan, so the fragment never starts a scan itself. It stays registered on the shared
 * EventBus from onCreate to onDestroy, and it redraws on UpdateHomeAfterScan only while a view
 * exists.
 */
package app.scan.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.ChangeFragmentTrans;
import com.app.appscaner.model.LastScan;
import com.app.appscaner.model.UpdateHomeAfterScan;
import com.app.appscaner.model.type.ColorType;
import com.app.appscaner.model.type.FragmentType;
import com.app.appscaner.model.type.ScanType;
import com.app.appscaner.ui.MainActivity;

import app.util.AppUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The first screen: the last scan's counts, the background colour they give, and the scan button.
 */
public class HomeFragment extends ScanFragment implements View.OnClickListener {

    public TextView appCountText;
    public TextView apkCountText;
    public TextView dangerCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows the fragment's life, not its view's, so events can arrive while it
        // has no view; updateHome checks for that.
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        appCountText = view.findViewById(R.id.txt_home_app_count);
        apkCountText = view.findViewById(R.id.txt_home_apk_count);
        dangerCountText = view.findViewById(R.id.txt_home_danger_count);
        view.findViewById(R.id.btn_home_scan).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The count TextViews that showLastScan writes to were assigned in onCreateView, which
        // runs before this.
        showLastScan();
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate; without it the default bus would keep
        // delivering to a destroyed fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Orange before any scan (all counts zero), red when the last scan found dangers, else blue.
     */
    public void showLastScan() {
        LastScan lastScan = AppUtils.getLastScan();
        int color = ColorType.COLOR_ORANGE;
        if (lastScan == null) {
            lastScan = new LastScan();
        } else {
            // For example, two dangers give red, and zero dangers give blue.
            color = lastScan.getDangerCount() > 0 ? ColorType.COLOR_RED : ColorType.COLOR_BLUE;
        }
        appCountText.setText(getString(R.string.home_app_count, lastScan.getAppCount()));
        apkCountText.setText(getString(R.string.home_apk_count, lastScan.getApkCount()));
        dangerCountText.setText(getString(R.string.home_danger_count,
                String.valueOf(lastScan.getDangerCount())));
        ((MainActivity) getActivity()).setRootGradient(color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateHome(UpdateHomeAfterScan event) {
        // With no view, the redraw is skipped; onViewCreated draws afresh when the view returns.
        if (getView() != null) {
            showLastScan();
        }
    }

    @Override
    public void onClick(View view) {
        HashMap<String, Object> data = new HashMap<>();
        // This key and SCAN_ALL tell whoever handles ChangeFragmentTrans which kind of scan to
        // run.
        data.put("trans_key_scan_type", ScanType.SCAN_ALL);
        eventBus.post(new ChangeFragmentTrans(FragmentType.SCAN, data));
    }
}
