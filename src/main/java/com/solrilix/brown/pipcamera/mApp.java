/*
 * Application class that enables multidex and starts the push service with a handler for opened
 * notifications. When an opened notification's launch URL, with the store prefix stripped, names
 * an installed package, every notification from this app is cleared.
 */
package com.solrilix.brown.pipcamera;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import unnamed.PushOpenResult;
import unnamed.PushService;

public class mApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // MultiDex.install also runs in attachBaseContext, before onCreate.
        MultiDex.install(this);
        PushService.configure(this)
                .setOpenedHandler(new PushClickListener())
                .start();
    }

    class PushClickListener implements PushService.OpenedHandler {

        private PushClickListener() {
        }

        @Override
        public void onOpened(PushOpenResult result) {
            // The package name is taken by stripping the store URL prefix from the launch URL;
            // a notification without a launch URL names no app and stays.
            if (result.payload.launchUrl != null && isPackageInstalled(mApp.this, result.payload.launchUrl.toString().replace("https://play.google.com/store/apps/details?id=", ""))) {
                cancelNotification(mApp.this, result.notificationId);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static boolean isPackageInstalled(Context context, String name) {
        boolean installed;

        try {
            // A NameNotFoundException means the package is not installed; flags 0 asks for no
            // extra data.
            context.getPackageManager().getApplicationInfo(name, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
        // cancelAll follows, so every notification from this app is removed, not only notifyId.
        notificationManager.cancelAll();
    }

}
