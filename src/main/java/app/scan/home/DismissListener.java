/*
 * Button handler that only closes its dialog; the fragment passed in is not kept.
 */
package app.scan.home;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(ScanResultFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
