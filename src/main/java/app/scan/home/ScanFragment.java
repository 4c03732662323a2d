package app.scan.home;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: the EventBus they post to and register with, and the scan entry
 * point that AppScanFragment overrides.
 */
public class ScanFragment extends Fragment {

    public EventBus eventBus = EventBus.getDefault();

    public void startScan(int scanType) {
    }
}
