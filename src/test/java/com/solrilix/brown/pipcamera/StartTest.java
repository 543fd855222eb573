/*
 * Drives the splash launcher, its back press and the loading-dots view under Robolectric's paused
 * main looper, where virtual time moves only when a test idles it. launch builds a set-up
 * SplashScreenActivity. after advances the looper by the given milliseconds and returns the next
 * activity that activity started, or null.
 */
package com.solrilix.brown.pipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        host.Host.install(null);
    }

    static SplashScreenActivity launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so a later null shows that no second
     * start happened.
     */
    static Intent after(Activity a, long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The launcher waits 3 s, finds no Audience Network or AdMob ad and opens the home screen, online and offline. */
    @Test
    public void launcherOpensHomeWithNoAd() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (boolean online : new boolean[]{true, false}) {
            // Clearing the active network makes isNetworkConnected report false on the second
            // pass.
            if (!online) shadowOf(cm).setActiveNetworkInfo(null);
            SplashScreenActivity a = launch();
            assertEquals(online, a.isNetworkConnected());
            // Waiting 2900 ms and then 200 ms brackets the 3 s wait: nothing starts just before
            // it, and home starts just after it.
            assertNull(after(a, 2900));
            Intent next = after(a, 200);
            assertFalse(a.adLoaded);
            assertEquals(Splash.class.getName(), next.getComponent().getClassName());
            assertTrue(a.isFinishing());
            assertNull(after(a, 5000));
            // Home is built from the very intent the launcher sent, so Splash gets whatever extras
            // a real start would carry.
            Splash home = Robolectric.buildActivity(Splash.class, next).setup().get();
            assertEquals(0, Splash.pager.getCurrentItem());
            assertTrue(home.findViewById(R.id.collage).isShown());
        }
    }

    /** Back during the wait leaves without opening home; an AdMob load still unanswered at 3 s opens home when it fails. */
    @Test
    public void backCancelsWaitAndSlowAdLoadStillOpensHome() {
        SplashScreenActivity a = launch();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(after(a, 4000));

        SplashScreenActivity b = launch();
        b.adLoaded = true;
        b.loadAdmobInterstitial();
        b.showAdmobAd();
        // Zero elapsed milliseconds runs only work that is already due, so home must open from the
        // failed load and not from the 3 s timer.
        assertEquals(Splash.class.getName(), after(b, 0).getComponent().getClassName());
    }

    /** The loading dots step every 300 ms while shown and stop once the view is removed. */
    @Test
    public void dotsStopWhenRemoved() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        DotsProgressBar dots = new DotsProgressBar(a);
        root.addView(dots);
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        // Cleared after the first 300 ms step, the flag then reflects only the next step. After
        // removal, 1000 ms spans three more steps with no redraw.
        shadowOf(dots).clearWasInvalidated();
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        assertTrue(shadowOf(dots).wasInvalidated());
        root.removeView(dots);
        shadowOf(dots).clearWasInvalidated();
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertFalse(shadowOf(dots).wasInvalidated());
    }
}
