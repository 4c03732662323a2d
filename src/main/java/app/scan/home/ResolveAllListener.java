/*
 * Handles the confirm button of the resolve-all dialog by acting on each scanned item still shown
 * in the fragment's list: installed apps go to the uninstaller, and APK files are deleted and
 * removed from the list.
 */
package app.scan.home;

import android.content.DialogInterface;

import com.app.appscaner.model.APPInformation;

import app.util.AppUtils;

import java.io.File;

public class ResolveAllListener implements DialogInterface.OnClickListener {

    public final ScanResultFragment fragment;

    public ResolveAllListener(ScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Looping over scannedApps rather than listItems keeps the loop valid while removeItem
        // changes listItems.
        for (APPInformation application : fragment.scannedApps) {
            // only items still listed as dangerous are resolved
            if (!fragment.listItems.contains(application)) {
                continue;
            }
            if (application.isAPP()) {
                AppUtils.uninstall(fragment.getActivity(), application.getPackageName());
            } else {
                File file = new File(application.getPath());
                file.delete();

                fragment.removeItem(application);
            }
        }
    }
}
