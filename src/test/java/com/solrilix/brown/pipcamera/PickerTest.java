/*
 * Tests ViewPagerActivity, a picture picker with an album page and a web-search page, against real
 * image files and local HTTP servers. pictures() writes the albums and hands the folder to
 * Host.install, and start() builds the activity with extras that choose the selection mode.
 * Loading runs on other threads, so waitFor polls a condition while idling the main looper.
 * Results come from the finishing activity's result intent: a String array under data and, in some
 * tests, a boolean array under idValue.
 */
package com.solrilix.brown.pipcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.Host;
import host.SearchServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * The Pictures folder under external storage, where pictures() writes the test albums.
     */
    File pics = new File(Environment.getExternalStorageDirectory(), "Pictures");

    /** Albums Beach (3 pictures), Party (1) and an empty folder Empty. */
    void pictures() throws Exception {
        picture("Beach/a.jpg", 0xff3366cc);
        picture("Beach/b.png", 0xffcc6633);
        picture("Beach/d.jpg", 0xff999999);
        picture("Party/c.jpg", 0xff33cc66);
        new File(pics, "Empty").mkdirs();
        // Host.install receives the folder only after all the files exist.
        Host.install(pics);
    }

    /**
     * Writes a 60x40 bitmap of one colour, as PNG or JPEG by extension, creating the album folder
     * first.
     */
    File picture(String name, int color) throws Exception {
        File f = new File(pics, name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Polls for up to 30 s, idling 50 ms of looper time and sleeping 20 ms of real time each round
     * so other threads can post results. A last idle runs anything posted after the final check,
     * and the assertion fails with "timed out" if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue("timed out", done.getAsBoolean());
    }

    static ViewPagerActivity start(Intent extras) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
        if (extras != null) i.putExtras(extras);
        return Robolectric.buildActivity(ViewPagerActivity.class, i).setup().get();
    }

    /** The album grid once AlbumLoader has delivered (its progress bar hides then). */
    static GridView albums(ViewPagerActivity a) throws InterruptedException {
        // The album grid is ready once the horizontal progress bar is GONE.
        waitFor(() -> a.findViewById(R.id.horizontal_bar).getVisibility() == View.GONE);
        return a.findViewById(R.id.listView);
    }

    /**
     * A GridView keeps child views only for visible positions, so the position is shifted by the
     * first visible one; this returns null for a position off screen.
     */
    static View child(GridView g, int pos) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return g.getChildAt(pos - g.getFirstVisiblePosition());
    }

    /**
     * Reads each cell's album name; it returns -1 when no album has that name.
     */
    static int albumAt(GridView g, String name) {
        for (int p = 0; p < g.getAdapter().getCount(); p++)
            if (name.equals(((TextView) child(g, p).findViewById(R.id.album_name)).getText().toString())) return p;
        return -1;
    }

    /** Opens the named album and returns its image grid. */
    static GridView open(ViewPagerActivity a, String album) throws InterruptedException {
        GridView g = albums(a);
        int p = albumAt(g, album);
        // performItemClick gets the position as both position and id.
        g.performItemClick(child(g, p), p, p);
        return a.findViewById(R.id.grid);
    }

    /** Taps a picture. */
    static void tap(GridView g, int pos) {
        g.performItemClick(child(g, pos), pos, pos);
    }

    static String[] result(ViewPagerActivity a) {
        // The picker must already be finishing with RESULT_OK before its paths are read.
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringArrayExtra("data");
    }

    static Intent extra(String key, int value) {
        return new Intent().putExtra(key, value);
    }

    /**
     * Empty holds no pictures and is not listed, so the grid shows only Beach with 3 items and
     * Party with 1.
     */
    @Test
    public void albumsListedWithCountsAndImagesShown() throws Exception {
        pictures();
        ViewPagerActivity a = start(null);
        GridView g = albums(a);
        assertEquals(2, g.getAdapter().getCount());
        int beach = albumAt(g, "Beach"), party = albumAt(g, "Party");
        assertTrue(beach >= 0 && party >= 0);
        assertEquals("3", ((TextView) child(g, beach).findViewById(R.id.no_of_item)).getText().toString());
        assertEquals("1", ((TextView) child(g, party).findViewById(R.id.no_of_item)).getText().toString());
        GridView images = open(a, "Beach");
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(View.GONE, g.getVisibility());
        assertEquals(3, images.getAdapter().getCount());
        a.getFragmentAt(0).getView().findViewById(R.id.back).performClick(); // back leaves the album for the album grid
        assertEquals(View.VISIBLE, g.getVisibility());
        assertFalse(a.isFinishing());
    }

    /**
     * With no_of_images 2, Done stays hidden, the label counts down, and the picker finishes as
     * soon as the second picture is picked.
     */
    @Test
    public void exactModeCountsRemovesAndFinishesAtTheCount() throws Exception {
        pictures();
        ViewPagerActivity a = start(extra("no_of_images", 2)); // as GridCreateActivity starts it
        TextView count = a.countText; // the activity's own (the gallery page has one too)
        assertEquals("Please select 2 Images", count.getText().toString());
        assertEquals(View.GONE, a.doneLayout.getVisibility());
        GridView images = open(a, "Beach");
        tap(images, 0);
        assertEquals("Please select 1 Image", count.getText().toString());
        View rebound = images.getAdapter().getView(0, images.getChildAt(0), images); // a relayout keeps the tick
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.image_selection_check).getVisibility());
        RecyclerView selected = a.findViewById(R.id.addrecyclerView);
        assertEquals(1, selected.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        selected.getChildAt(0).findViewById(R.id.cross).performClick(); // removal from the selected strip
        assertEquals(0, selected.getAdapter().getItemCount());
        assertEquals("Please select 2 more Images", count.getText().toString()); // the count after the removal
        assertEquals(View.GONE, a.findViewById(R.id.addimageLayout).getVisibility());
        assertNotEquals(View.VISIBLE, child(images, 0).findViewById(R.id.image_selection_check).getVisibility()); // the grid drops its tick
        assertFalse(a.isFinishing());
        tap(images, 1);
        assertFalse(a.isFinishing());
        tap(images, 0); // one tap picks it again
        String[] data = result(a);
        assertEquals(2, data.length);
        // Gallery picks come back as file paths inside the album folder.
        assertTrue(data[0].startsWith(new File(pics, "Beach").getPath()));
        assertNotEquals(data[0], data[1]);
        // idValue[0] is false for a gallery pick, while the camera test expects true.
        assertFalse(shadowOf(a).getResultIntent().getBooleanArrayExtra("idValue")[0]);
    }

    /**
     * uptoCount shows Done and counts down the remaining allowance; Done returns whatever has been
     * picked so far.
     */
    @Test
    public void upToModeFinishesWithDone() throws Exception {
        pictures();
        ViewPagerActivity a = start(extra("uptoCount", 3));
        TextView count = a.countText;
        assertEquals(" select upto 3 Images", count.getText().toString());
        GridView images = open(a, "Party");
        tap(images, 0);
        assertEquals(" select upto 2 Images", count.getText().toString());
        assertFalse(a.isFinishing());
        a.doneLayout.performClick();
        String[] data = result(a);
        assertArrayEquals(new String[]{new File(pics, "Party/c.jpg").getAbsolutePath()}, data);
    }

    @Test
    public void galleryDoneReturnsThePicks() throws Exception {
        pictures();
        ViewPagerActivity a = start(extra("no_of_images", -1).putExtra("uptoCount", 3)); // -1 shows the gallery's own Done
        GridView images = open(a, "Beach");
        tap(images, 0);
        tap(images, 1);
        View done = a.getFragmentAt(0).getView().findViewById(R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertEquals(2, result(a).length);
        // The returned array equals imagePaths, in the same order.
        assertEquals(a.imagePaths, java.util.Arrays.asList(result(a)));
    }

    /**
     * The camera button starts ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT. The test writes a JPEG
     * where cameraImageUri points, as a camera app would, then delivers RESULT_OK with no data
     * intent.
     */
    @Test
    public void cameraResultIsReturnedAsUri() throws Exception {
        pictures();
        ViewPagerActivity a = start(null); // as PIPCameraActivity starts it: one picture
        a.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = new File(ViewPagerActivity.cameraImageUri.getPath()); // where the camera app writes
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        String[] data = result(a);
        // The camera picture comes back as a Uri string, not a plain path.
        assertArrayEquals(new String[]{Uri.fromFile(photo).toString()}, data);
        assertTrue(shadowOf(a).getResultIntent().getBooleanArrayExtra("idValue")[0]);
    }

    /**
     * The output Uri must survive the activity's destruction: saveInstanceState records it, the
     * static is cleared, and an activity restored from the bundle answers request code 10 with it.
     */
    @Test
    public void cameraResultArrivesAfterTheProcessRestarted() throws Exception {
        pictures();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
        ActivityController<ViewPagerActivity> c = Robolectric.buildActivity(ViewPagerActivity.class, i).setup();
        c.get().findViewById(R.id.camera).performClick();
        Uri output = ViewPagerActivity.cameraImageUri; // where the camera app writes
        Bundle state = new Bundle();
        c.pause().stop().saveInstanceState(state).destroy();
        ViewPagerActivity.cameraImageUri = null; // a new process starts with no static state
        ViewPagerActivity a = Robolectric.buildActivity(ViewPagerActivity.class, i).setup(state).get();
        a.onActivityResult(10, android.app.Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{output.toString()}, result(a));
    }

    /**
     * Tab 0 of the strip's first child is the gallery; the click goes to the second tab, then the
     * query is typed and searched, and the helper waits until the progress bar is GONE.
     */
    static RecyclerView search(ViewPagerActivity a, String query) throws InterruptedException {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        ((EditText) a.findViewById(R.id.search)).setText(query);
        a.findViewById(R.id.search_button).performClick();
        waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * Each of two results is opened, downloaded and left through back_button; waitFor checks that
     * imagePaths grows by one per download before the next.
     */
    @Test
    public void webSearchDownloadsAreAddedToSelectionAndKept() throws Exception {
        pictures();
        ViewPagerActivity a = start(new Intent().putExtra("GoogleSearch", true).putExtra("uptoCount", 3));
        RecyclerView list = search(a, "sunset");
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.finalImageView).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.org_img).getVisibility());
            a.findViewById(R.id.download).performClick();
            // picked is copied into an effectively final local so the lambda can capture it.
            int picked = i + 1;
            waitFor(() -> a.imagePaths.size() == picked);
            a.findViewById(R.id.back_button).performClick(); // leaves the preview
        }
        a.doneLayout.performClick();
        String[] data = result(a);
        assertEquals(2, data.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size into the options, without decoding pixels.
        o.inJustDecodeBounds = true;
        for (String path : data) {
            assertTrue(path, new File(path).exists()); // leaving the preview keeps a finished download
            BitmapFactory.decodeFile(path, o);
            assertEquals(480, o.outWidth); // the full picture ("ou"), not the thumbnail
        }
    }

    // ---- rules the picker rests on ----

    @Test
    public void pathExtraEmptyOrMissingFolderShowsEmptyNoteElseReadsIt() throws Exception {
        pictures();
        for (String folder : new String[]{"Empty", "Missing"}) {
            ViewPagerActivity a = start(new Intent().putExtra("path", new File(pics, folder).getPath()));
            assertEquals(folder, View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        }
        ViewPagerActivity a = start(new Intent().putExtra("path", new File(pics, "Beach").getPath()));
        GridView images = a.findViewById(R.id.grid);
        waitFor(() -> images.getOnItemClickListener() != null); // set when the load ends
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(3, images.getAdapter().getCount()); // read from the MediaStore by column index
    }

    /**
     * A task waiting on gate blocks AsyncTask.SERIAL_EXECUTOR, so the folder walk cannot run until
     * the grid exists. A task queued after it counts down walked once the walk is over. The grid
     * must still be empty at that point, and fill only after the main looper runs.
     */
    @Test
    public void pathFolderGridChangesOnlyOnTheUiThread() throws Exception {
        pictures();
        CountDownLatch gate = new CountDownLatch(1), walked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // holds the folder walk until the grid is shown
            try { gate.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        ViewPagerActivity a = start(new Intent().putExtra("path", new File(pics, "Beach").getPath()));
        GridView images = a.findViewById(R.id.grid);
        gate.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(walked::countDown);
        assertTrue(walked.await(30, TimeUnit.SECONDS)); // the walk has ended, its result not yet delivered
        assertEquals(0, images.getAdapter().getCount()); // the shown grid is untouched by the worker thread
        waitFor(() -> images.getOnItemClickListener() != null);
        assertEquals(3, images.getAdapter().getCount());
        tap(images, 0);
        assertEquals(1, a.imagePaths.size());
    }

    @Test
    public void upToOverridesExactAndEndsAtItsLimit() throws Exception {
        pictures();
        ViewPagerActivity a = start(extra("no_of_images", 1).putExtra("uptoCount", 2));
        assertEquals(View.VISIBLE, a.doneLayout.getVisibility());
        GridView images = open(a, "Beach");
        tap(images, 0);
        assertFalse(a.isFinishing()); // exact mode alone would end here
        assertEquals(" select upto 1 Image", a.countText.getText().toString());
        tap(images, 1);
        assertEquals(2, result(a).length);
    }

    @Test
    public void deselectInGridRemovesThatPathOnly() throws Exception {
        pictures();
        ViewPagerActivity a = start(extra("uptoCount", 3));
        GridView images = open(a, "Beach");
        tap(images, 1);
        String second = a.imagePaths.get(0);
        View first = child(images, 0);
        // The same child view takes both taps, so its tick can be read afterwards.
        images.performItemClick(first, 0, 0);
        assertEquals(2, a.imagePaths.size());
        images.performItemClick(first, 0, 0); // a checked picture tapped again leaves the selection
        assertEquals(View.INVISIBLE, first.findViewById(R.id.image_selection_check).getVisibility());
        assertEquals(java.util.Collections.singletonList(second), a.imagePaths);
        assertEquals(" select upto 2 Images", a.countText.getText().toString());
        a.getFragmentAt(0).getView().findViewById(R.id.back).performClick(); // reopened, the album shows no tick on it
        images = open(a, "Beach");
        assertNotEquals(View.VISIBLE, child(images, 0).findViewById(R.id.image_selection_check).getVisibility());
        assertEquals(View.VISIBLE, child(images, 1).findViewById(R.id.image_selection_check).getVisibility());
        tap(images, 0); // and one tap picks it again
        assertEquals(2, a.imagePaths.size());
    }

    @Test
    public void searchWithServerDownOrNoResultsListsNothing() throws Exception {
        pictures();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            byte[] page = "<html><body><p>No results</p></body></html>".getBytes();
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        empty.start();
        try {
            for (String url : new String[]{"http://127.0.0.1:1/search?q=", "http://127.0.0.1:" + empty.getAddress().getPort() + "/search?q="}) {
                // The pip.search.url system property sets where searches go; the finally block
                // restores SearchServer.SEARCH_URL so later tests get the default.
                System.setProperty("pip.search.url", url);
                ViewPagerActivity a = start(new Intent().putExtra("GoogleSearch", true));
                assertEquals(url, 0, search(a, "sunset").getAdapter().getItemCount());
                assertFalse(a.isFinishing());
                a.findViewById(R.id.back).performClick(); // back on the search page leaves the picker
                assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            }
        } finally {
            System.setProperty("pip.search.url", SearchServer.SEARCH_URL);
            empty.stop(0);
        }
    }

    // ---- web search: the query sent, one search per Enter, failed downloads ----

    /** A search page whose results download from the given addresses; records each query it gets. */
    static HttpServer searchPage(java.util.List<String> queries, String... downloads) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // Queries are recorded on the server's thread, so a caller that reads them while
            // searches run passes a thread-safe list.
            queries.add(ex.getRequestURI().getQuery());
            StringBuilder html = new StringBuilder("<html><body>");
            // Each download address becomes one result block whose rg_meta JSON gives it as both
            // the full picture (ou) and the thumbnail (tu).
            for (String d : downloads)
                html.append("<div class=\"rg_di rg_bx rg_el ivg-i\"><div class=\"rg_meta\">{\"ou\":\"").append(d)
                        .append("\",\"tu\":\"").append(d).append("\",\"th\":40,\"tw\":40}</div></div>");
            byte[] page = html.append("</body></html>").toString().getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        s.start();
        // Points the app at this server; callers restore the property when done.
        System.setProperty("pip.search.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/search?q=");
        return s;
    }

    /**
     * The button and one Enter press, down then up, must each send exactly one request carrying
     * the query with "Face HD" appended as separate words. The list keeps the single result.
     */
    @Test
    public void enterSearchesOnceWithTheSuffixAsSeparateWords() throws Exception {
        pictures();
        java.util.List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpServer s = searchPage(queries, SearchServer.ADDRESS + "/image/1/0.png");
        try {
            ViewPagerActivity a = start(new Intent().putExtra("GoogleSearch", true));
            RecyclerView list = search(a, "sunset");
            EditText field = a.findViewById(R.id.search);
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
            java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true)); // runs after every search started
            waitFor(ran::get);
            assertEquals(java.util.Arrays.asList("q=sunset+Face+HD&gws_rd=cr", "q=sunset+Face+HD&gws_rd=cr"), queries); // the button, then Enter once
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            System.setProperty("pip.search.url", SearchServer.SEARCH_URL);
            s.stop(0);
        }
    }

    /**
     * Of three results, one downloads, one is refused on port 1 and one is missing on the search
     * server. The label reads Done only for the first, and only that file is kept in imagePaths.
     */
    @Test
    public void failedDownloadIsNotAddedAndKeepsTheEarlierOne() throws Exception {
        pictures();
        HttpServer s = searchPage(new java.util.ArrayList<>(), SearchServer.ADDRESS + "/image/1/0.png",
                "http://127.0.0.1:1/0.png", SearchServer.ADDRESS + "/image/none/0.png"); // refused, then missing
        try {
            ViewPagerActivity a = start(new Intent().putExtra("GoogleSearch", true).putExtra("uptoCount", 3));
            RecyclerView list = search(a, "sunset");
            TextView label = a.findViewById(R.id.download_text);
            for (int i = 0; i < 3; i++) {
                list.getChildAt(i).findViewById(R.id.finalImageView).performClick();
                a.findViewById(R.id.download).performClick();
                // The label starts at 0%; any other text means the download has ended, whether it
                // worked or not.
                waitFor(() -> !"0%".equals(label.getText().toString()));
                assertEquals(i == 0 ? "Done" : "Download failed", label.getText().toString());
                a.findViewById(R.id.back_button).performClick();
            }
            assertEquals(1, a.imagePaths.size());
            assertTrue(new File(a.imagePaths.get(0)).exists()); // leaving a failed download keeps the earlier file
        } finally {
            System.setProperty("pip.search.url", SearchServer.SEARCH_URL);
            s.stop(0);
        }
    }
}
