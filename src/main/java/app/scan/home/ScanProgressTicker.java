/*
 * Runs on the main thread for each 800 ms tick of AppScanFragment's interval. It raises the shared
 * progressPercent by one and shows it, but never past 95, so the ticker alone never shows
 * completion.
 */
package app.scan.home;

import io.reactivex.functions.Consumer;

public class ScanProgressTicker implements Consumer {
    public final AppScanFragment fragment;

    public ScanProgressTicker(AppScanFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object object) {
        if (this.fragment.progressPercent < 95)
        {
            this.fragment.progressPercent++;
            this.fragment.progressText.setText
                    (this.fragment.progressPercent + "");
        }
    }
}
