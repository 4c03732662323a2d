/*
 * Exercises real-time protection by starting ProtectService and MainActivity, then sending the
 * package broadcasts the system would send. Each test reads the outcome from Robolectric's records
 * of registered receivers, posted notifications, started activities and stopped services. The
 * tests cover the service's lifecycle and the broadcast receiver it registers. They check that an
 * install posts a notification that opens the check screen, and that an update with notifications
 * disabled opens the settings page. They also check that a removal finishes only the check screen
 * of the removed package. AppHarness.closeAll tears everything down after each test.
 */
package com.app.appscaner;

import static com.app.appscaner.AppHarness.context;
import static com.app.appscaner.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.receiver.APPReceiver;
import com.app.appscaner.service.ProtectService;
import com.app.appscaner.ui.MainActivity;
import com.app.appscaner.ui.OnceCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Real-time protection, driven as the system drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.closeAll();
    }

    /**
     * Scans the application's registered receivers for the APPReceiver and returns its filter. A
     * null return means no APPReceiver is registered, which the lifecycle test uses to prove the
     * service unregistered it.
     */
    static IntentFilter receiverFilter() {
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof APPReceiver) {
                return wrapper.intentFilter;
            }
        }
        return null;
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the first posted notification on the "chat" channel, or null when there is none. The
     * foreground notification of the service is told apart from the check notification by this
     * channel id.
     */
    static Notification checkNotification() {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if ("chat".equals(notification.getChannelId())) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Sends a package broadcast with a package: URI, the form the receiver's filter matches on its
     * data scheme. It then idles the main looper so that the receiver and everything it posts have
     * run before the caller asserts.
     */
    static void broadcast(String action, String packageName) {
        context().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        idle();
    }

    /**
     * The service holds a foreground notification while it runs, and it is stopped when the main
     * activity is destroyed.
     */
    @Test
    public void protectionRunsInTheForegroundWhileTheAppRuns() {
        ActivityController<MainActivity> app = AppHarness.launch(true);
        ServiceController<ProtectService> service = AppHarness.startProtectService();

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        IntentFilter filter = receiverFilter();
        // The filter must cover add, replace and remove, and match the package data scheme.
        // Without that scheme the URIs sent by broadcast() would not reach the receiver.
        assertTrue(filter.hasAction(Intent.ACTION_PACKAGE_ADDED) && filter.hasAction(Intent.ACTION_PACKAGE_REPLACED)
                && filter.hasAction(Intent.ACTION_PACKAGE_REMOVED) && filter.hasDataScheme("package"));

        // Destroying the activity should make the app itself ask for ProtectService to be stopped,
        // which Robolectric records as the next stopped service.
        app.pause().stop().destroy();
        assertEquals(ProtectService.class.getName(),
                shadowOf((Application) context()).getNextStoppedService().getComponent().getClassName());
        // The controller is taken out of the harness list before this test destroys it by hand.
        AppHarness.services.remove(service);
        service.destroy();
        // After onDestroy the APPReceiver is no longer registered, so the service unregisters what
        // it registered.
        assertNull(receiverFilter());
    }

    /**
     * A fresh install leads to a notification titled with the app name. Tapping it opens
     * OnceCheckActivity for the installed package, passed in trans_key_package_name.
     */
    @Test
    public void anInstallPostsACheckNotificationWhoseTapOpensTheCheckOfThatPackage() throws Exception {
        AppHarness.launch(true);
        AppHarness.startProtectService();
        AppHarness.installApp("com.example.fresh", "Fresh App", "fresh app");

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");

        Notification notification = checkNotification();
        assertEquals(context().getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("REAL TIME PROTECTION SCAN COMPLETE", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent stands in for the user's tap; the resulting activity start is
        // read from the application shadow.
        notification.contentIntent.send();
        Intent check = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(OnceCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("com.example.fresh", check.getStringExtra("trans_key_package_name"));
    }

    /**
     * When notifications are disabled, a replace broadcast posts nothing and the app settings
     * notification page is started instead.
     */
    @Test
    public void withNotificationsOffAnUpdateOpensTheirSettingsInstead() throws Exception {
        AppHarness.launch(true);
        AppHarness.startProtectService();
        shadowOf(notifications()).setNotificationsEnabled(false);

        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.fresh");

        // No check notification is posted, so the only visible outcome is the started settings
        // activity.
        assertNull(checkNotification());
        Intent settings = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    /**
     * Removing an unrelated package leaves the open check alone; removing the checked package
     * finishes it.
     */
    @Test
    public void aRemovalClosesTheCheckScreenOfThatPackageOnly() throws Exception {
        AppHarness.installApp("com.example.checked", "Checked App", "checked app");
        AppHarness.serve();
        AppHarness.launch(true);
        AppHarness.startProtectService();
        OnceCheckActivity check = AppHarness.openCheck("com.example.checked").get();

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        assertFalse(check.isFinishing());
        // The package is taken out of the package manager before its removal broadcast, matching
        // the order the system uses.
        shadowOf(context().getPackageManager()).removePackage("com.example.checked");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.checked");
        assertTrue(check.isFinishing());
    }
}
