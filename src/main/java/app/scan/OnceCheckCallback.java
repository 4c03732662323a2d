/*
 * Applies a cloud scan verdict to the single-app check screen. On error it shows a network-error
 * toast and closes the activity. On success it marks the app dangerous only when the map gives
 * "black" for its file MD5 and its package is not on the activity's ignore list. In every other
 * case it marks the app safe, setting the result text, the header background and the activity's
 * safe flag to match.
 */
package app.scan;

import app.util.AppUtils;

import app.cloud.QueryCallback;
import app.ignore.db.IgnoreRecord;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.ui.OnceCheckActivity;

import java.util.HashMap;

public class OnceCheckCallback implements QueryCallback {

    public final OnceCheckActivity activity;

    public OnceCheckCallback(OnceCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String s) {
        AppUtils.showToast(activity.getString(R.string.common_network_error));
        activity.finish();
    }

    @Override
    public void onSuccess(Object data) {
        // The interface is implemented raw, so data arrives as Object and is cast to the map the
        // query client builds.
        HashMap<String, String> hashMap = (HashMap<String, String>) data;
        // A null map leaves the screen unchanged.
        if (hashMap != null) {
            boolean isTrust = false;

            // A matching package name on the ignore list overrides any verdict.
            for (IgnoreRecord ignoreRecord : activity.ignoreList) {
                if (ignoreRecord.packageName.equals(activity.appInfo.getPackageName())) {
                    isTrust = true;
                    break;
                }
            }

            if (!isTrust && "black".equals(hashMap.get(activity.appInfo.getFileMD5()))) {
                activity.resultView.setText(activity.getResources().getString(R.string.once_check_danger));
                activity.topLayout.setBackgroundResource(R.drawable.view_red_gradient);
                activity.safe = false;
            } else {
                activity.resultView.setText(activity.getResources().getString(R.string.once_check_safe));
                activity.topLayout.setBackgroundResource(R.drawable.view_blue_gradient);
                activity.safe = true;
            }
        }
    }
}
