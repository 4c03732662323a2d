package com.app.appscaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.scan.ScanPermissions;
import app.scan.home.HomeFragment;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.service.ProtectService;
import com.app.appscaner.ui.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    @Test
    public void grantedPermissionsShowHomeAndStartProtection() {
        MainActivity activity = AppHarness.launch(true).get();

        assertEquals(Arrays.asList(ScanPermissions.PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof HomeFragment);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ProtectService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsStartNothing() {
        MainActivity activity = AppHarness.launch(false).get();

        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
