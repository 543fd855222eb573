/*
 * Robolectric tests of the home screen activity Splash and its two pager pages. Each test starts
 * the activity with home() after Host.install and taps views with click(), which asserts that the
 * tap was handled and returns the next activity start that the activity's shadow recorded. The
 * tests check that intent with opened() or market(). The tests cover the buttons, banners and
 * promo, the back-press dialog, the promo's wrap-around, the ad timer threads, the offline
 * more-apps page and the browser fallback for banners.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rentavo.grid.collage.GridCreateActivity;
import com.solrilix.brown.pipcamera.MyCreation;
import com.solrilix.brown.pipcamera.PIPCameraActivity;
import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.Splash;
import com.solrilix.brown.pipcamera.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Package names of the promoted apps, used to check that every more-apps slot opens one of
     * them.
     */
    static final List<String> APPS = Arrays.asList(Splash.packageNames);
    Splash s;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built; null makes the MediaStore show the external
        // storage root.
        host.Host.install(null);
    }

    void home() {
        s = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs the work that setup posted to the main looper, such as the stub ads' onError
        // callbacks, before anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    View page(int i) {
        // The tests treat fragment 0 as the home page and fragment 1 as the more-apps page.
        return s.getSupportFragmentManager().getFragments().get(i).getView();
    }

    Intent click(View v) {
        assertTrue(v.performClick());
        // Gives null when the tap started no activity, as the privacy button expects. Each call
        // also consumes the intent it returns.
        return shadowOf(s).getNextStartedActivity();
    }

    static void opened(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static String market(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details", i.getDataString().replaceAll("\\?.*", ""));
        return i.getData().getQueryParameter("id");
    }

    /** Draws the home page (its first frame starts the promo animation, which shows the app's name), then taps the promo. */
    String promo(HomeFragment f) {
        ShadowLooper.idleMainLooper();
        View v = f.getView();
        // createBitmap throws on a zero width or height, so the view must already be laid out,
        // which setup() does.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        String name = f.adTitle.getText().toString();
        // Maps the shown name back to its package through matching indexes of appNames and
        // packageNames. A name that is not in appNames gives index -1 and throws.
        assertEquals(Splash.packageNames[Arrays.asList(Splash.appNames).indexOf(name)], market(click(v.findViewById(R.id.ad_lay))));
        return name;
    }

    @Test
    public void eachButtonBannerAndPromoOpensWhatItNames() {
        home();
        View h = page(0), more = page(1);
        // The PIP button is looked up on the activity, not on a page.
        opened(PIPCameraActivity.class, click(s.findViewById(R.id.pip)));
        opened(GridCreateActivity.class, click(h.findViewById(R.id.collage)));
        opened(MyCreation.class, click(h.findViewById(R.id.my_creation)));
        Intent store = click(h.findViewById(R.id.more_pip));
        opened(StoreActivity.class, store);
        // The store is told which section to show through the currentTitle extra.
        assertEquals("pip", store.getStringExtra(StoreActivity.currentTitle));
        assertEquals(s.getPackageName(), market(click(h.findViewById(R.id.rate_us))));
        HomeFragment f = (HomeFragment) s.getSupportFragmentManager().getFragments().get(0);
        // Stops the rotation so the promo cannot change between reading its title and tapping it.
        f.stopAdRotation();
        promo(f);

        String[][] banners = {{"AppLock Kitty", "com.example.dev.kittyapplock"}, {"Pip Clock Live Wallpaper", "com.example.dev.pipclock"},
                {"Love Secret Diary", "com.exampledev.lovesecratedairywithlock"}};
        RecyclerView list = s.findViewById(R.id.ad_list);
        // getChildAt counts only laid-out rows, so this relies on the first three banners being on
        // screen.
        for (int i = 0; i < banners.length; i++) {
            assertEquals(banners[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.banner_title)).getText().toString());
            assertEquals(banners[i][1], market(click(list.getChildAt(i))));
        }

        // The privacy button starts nothing itself; it only shows a popup menu.
        assertNull(click(s.findViewById(R.id.btn_privacy)));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        // Calls the listener directly, because the shadow popup has no window to tap.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.privacy));
        assertEquals("http://privacy.example/2017/12/privacy-policy.html", shadowOf(s).getNextStartedActivity().getDataString());

        click(h.findViewById(R.id.img_more));
        // The pager is a static field of Splash, so it is read without the activity instance.
        assertEquals(1, Splash.pager.getCurrentItem());
        // Each of the six slots must open some known app; which app sits in which slot is not
        // fixed.
        for (int id : new int[]{R.id.ad_lay1, R.id.ad_lay2, R.id.ad_lay3, R.id.ad_lay4, R.id.ad_lay5, R.id.ad_lay6})
            assertTrue(APPS.contains(market(click(more.findViewById(id)))));
        click(more.findViewById(R.id.img_more));
        assertEquals(0, Splash.pager.getCurrentItem());
    }

    @Test
    public void backAsksBeforeLeaving() {
        home();
        s.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Rate Us", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Rate Us opens this app's market page and leaves the activity running.
        assertEquals(s.getPackageName(), market(shadowOf(s).getNextStartedActivity()));
        assertFalse(s.isFinishing());

        s.onBackPressed();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing());
    }

    /** The promo steps one app per tick and wraps after the last one, always opening the app it shows. */
    @Test
    public void promoRotationWraps() {
        home();
        HomeFragment f = (HomeFragment) s.getSupportFragmentManager().getFragments().get(0);
        f.stopAdRotation();
        List<String> names = Arrays.asList(Splash.appNames);
        String first = promo(f);
        // Message 1 advances the promo by one app; promo() idles the looper so the message is
        // handled.
        f.handler.sendEmptyMessage(1);
        // With 5 names and the first shown at index 4, the next one is (4 + 1) % 5 = 0.
        assertEquals(names.get((names.indexOf(first) + 1) % names.size()), promo(f));
        // Together with the tick above, this sends one tick per name, which brings the promo back
        // to the first app.
        for (int i = 1; i < names.size(); i++) f.handler.sendEmptyMessage(1);
        assertEquals(first, promo(f));
    }

    static Set<Thread> timers() {
        Set<Thread> t = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-")) t.add(thread);
        return t;
    }

    /** Leaving the home screen ends the promo's and the more-apps page's timers. */
    @Test
    public void leavingHomeStopsAdTimers() throws Exception {
        // Takes a snapshot first, because earlier tests in the same JVM may have left timers
        // running.
        Set<Thread> before = timers();
        org.robolectric.android.controller.ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
        Set<Thread> started = timers();
        started.removeAll(before);
        // Setup must start exactly seven new timer threads.
        assertEquals(7, started.size());
        c.pause().stop().destroy();
        for (Thread t : started) {
            // A cancelled Timer's thread ends on its own; each thread gets up to five seconds to
            // do so.
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    /** Offline the more-apps page shows its no-connection layout; only Wi-Fi and mobile count as a network. */
    @Test
    public void moreAppsPageOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Bluetooth network must count as no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(AdFragment.isNetworkAvailable(RuntimeEnvironment.getApplication()));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdFragment.isNetworkAvailable(RuntimeEnvironment.getApplication()));
        // The null active network is set before home(), so the more-apps page is built while
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        home();
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.lay_noconnection).getVisibility());
        assertEquals(View.GONE, page(1).findViewById(R.id.lay_connection).getVisibility());
    }

    /** With no store app the banner opens the store's web page in the browser. */
    @Test
    public void bannerWithoutStoreAppOpensWebPage() {
        // With activity checks on, starting an intent that no activity resolves throws, so the
        // market link fails and the fallback runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers a browser for https views only, so only the web page intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        home();
        Intent page = click(((RecyclerView) s.findViewById(R.id.ad_list)).getChildAt(0));
        // The web page carries the same package id as the first banner's market link.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dev.kittyapplock", page.getDataString());
    }
}
