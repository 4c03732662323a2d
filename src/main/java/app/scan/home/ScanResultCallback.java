/*
 * Receives the cloud verdicts for one batch of scanned items. On success it merges them into the
 * fragment's responses, updates the background, and runs finishScan when scanType is 1, meaning
 * the last batch. On error it shows a network toast and posts POPBACK without finishing the scan.
 */
package app.scan.home;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.ChangeFragmentTrans;
import com.app.appscaner.model.type.FragmentType;

import app.cloud.QueryCallback;
import app.util.AppUtils;

import java.util.HashMap;

public class ScanResultCallback implements QueryCallback {
    public final AppScanFragment fragment;
    public final int scanType;

    public ScanResultCallback(AppScanFragment fragment, int scanType)
    {
        this.fragment = fragment;
        this.scanType = scanType;
    }

    @Override
    public void onError(String e) {
        AppUtils.showToast(this.fragment.getString(R.string.common_network_error));
        ChangeFragmentTrans event = new ChangeFragmentTrans(
                FragmentType.POPBACK, null);
        this.fragment.eventBus.post(event);
    }

    @Override
    public void onSuccess(Object data) {
        HashMap<String, String> responses = (HashMap<String, String>)
                data;
        // putAll keeps the verdicts from earlier batches, and a repeated key takes the newer
        // value.
        this.fragment.responses.putAll(responses);
        this.fragment.updateBackground();
        if (scanType == 1) {
            this.fragment.finishScan();
        }
    }
}
