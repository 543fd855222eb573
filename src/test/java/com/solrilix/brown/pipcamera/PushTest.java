/*
 * Checks that the push service's opened handler cancels a posted notification only when its launch
 * URL carries the id of an installed package. One package is installed through the shadow package
 * manager and notification 7 is posted. The handler is then called with an id that is not
 * installed, then with null, then with the installed id. Only the last call may remove the
 * notification, so each earlier assert shows it still posted.
 */
package com.solrilix.brown.pipcamera;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PushOpenResult;
import unnamed.PushService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** An opened notification whose launch URL names an installed app is cancelled; for an app not installed, or with no launch URL, it stays. */
    @Test
    public void openedNotificationCancelledOnlyForInstalledApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof mApp);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.dev.pinkapplock";
        shadowOf(app.getPackageManager()).installPackage(installed);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());
        String store = "https://play.google.com/store/apps/details?id=";

        // The same id is used each time, so notification 7 stays posted until a URL names the
        // installed package.
        PushService.openedHandler.onOpened(new PushOpenResult(7, store + "com.example.dev.partyapplock"));
        assertNotNull(shadowOf(nm).getNotification(7));
        PushService.openedHandler.onOpened(new PushOpenResult(7, null));
        assertNotNull(shadowOf(nm).getNotification(7));
        PushService.openedHandler.onOpened(new PushOpenResult(7, store + "com.example.dev.pinkapplock"));
        assertNull(shadowOf(nm).getNotification(7));
    }
}
