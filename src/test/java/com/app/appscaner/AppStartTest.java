/*
 * Checks MainActivity's start-up as driven by AppHarness.launch. With permissions granted, it
 * requests ScanPermissions.PERMISSIONS, puts HomeFragment in the container and asks for
 * ProtectService. When recreated from saved state it holds a single HomeFragment. With permissions
 * denied, it adds no fragment and starts no service.
 */
package com.app.appscaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.scan.ScanPermissions;
import app.scan.home.HomeFragment;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.service.ProtectService;
import com.app.appscaner.ui.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        // closeAll destroys the launched activities and clears the bus and scanner singletons, so
        // the next test starts the app afresh.
        AppHarness.closeAll();
    }

    @Test
    public void grantedPermissionsShowHomeAndStartProtection() {
        MainActivity activity = AppHarness.launch(true).get();

        assertEquals(Arrays.asList(ScanPermissions.PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof HomeFragment);
        // getNextStartedService takes the first service start the app queued, so this checks that
        // ProtectService was the first one requested.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ProtectService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aRecreatedActivityKeepsOneHome() {
        Bundle state = new Bundle();
        // State is saved before the teardown, as happens on a configuration change.
        AppHarness.launch(true).saveInstanceState(state).pause().stop().destroy();
        // setup(state) restores the saved fragments. Counting HomeFragments catches a restored
        // home plus one added anew.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(state);
        // It is added here so that closeAll tears down this activity as well.
        AppHarness.launched.add(again);

        int homes = 0;
        for (Fragment fragment : again.get().getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof HomeFragment ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    @Test
    public void deniedPermissionsStartNothing() {
        MainActivity activity = AppHarness.launch(false).get();

        // Nothing at all sits in the container, not just something other than home.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
