/*
 * Walks the PIP editor end to end under Robolectric. A photo is picked through the camera screen's
 * gallery flow, and MainActivity is started from the intent that flow produces. The tests then
 * swap foreground and background pictures through MediaStore URIs, step through effects and
 * filters, finish at FinalActivity, and check touch handling on the foreground view. queueTasks
 * collects AsyncTasks in a static queue, and they run only when drain is called, so each test
 * controls when loading finishes. The pictures are solid colours, so results are judged by a
 * bitmap's centre pixel.
 */
package com.solrilix.brown.pipcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the PIP editor from the camera's gallery pick to the final screen. */
@RunWith(RobolectricTestRunner.class)
public class PipEditorTest {
    /**
     * Filled through the static executor that queueTasks installs; queueTasks clears it before
     * each use.
     */
    static final List<Runnable> tasks = new ArrayList<>();

    /** Runs the queued AsyncTasks on this thread and the main looper until nothing is left. */
    public static void drain() {
        // Idles first so that work already posted runs before any task. Tasks run first in, first
        // out, and a task queued while another runs is still picked up, since the loop checks the
        // list again each time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Clearing first keeps tasks left from an earlier test out of this one. Call it before any
     * activity starts, so that its loading is queued instead of run.
     */
    public static void queueTasks() {
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /**
     * Writes a 600x400 PNG of one colour into dir, creating dir if needed, and returns the file.
     */
    public static File picture(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    /** Starts MainActivity as PIPCameraActivity does with the picker's answer (a file path). */
    public static MainActivity startEditor(File photo) {
        // setup takes the camera screen through create, start and resume, while its own AsyncTasks
        // stay queued.
        PIPCameraActivity camera = Robolectric.buildActivity(PIPCameraActivity.class).setup().get();
        camera.findViewById(R.id.gallery_pick).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(ViewPagerActivity.class.getName(), pick.getComponent().getClassName());
        // The answer gives a one-element path array in data and a one-element boolean array in
        // idValue.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{photo.getPath()}).putExtra("idValue", new boolean[]{false}));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        // Runs the queued loading of both activities before the editor is used.
        drain();
        return main;
    }

    static int centre(Bitmap b) {
        // Reads the middle pixel and forces alpha to opaque so it compares equal to the Color
        // constants; for example 0x00FF0000 becomes 0xFFFF0000, which is Color.RED.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0xff000000;
    }

    static Bitmap background(MainActivity main) {
        // Assumes the background view holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((android.widget.ImageView) main.findViewById(R.id.background)).getDrawable()).getBitmap();
    }

    /** Scrolls the list to the position and clicks the view with the id in its row. */
    public static void tap(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // Idling lets the list lay out and bind the row; without it
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        // Runs whatever the click queued.
        drain();
    }

    static Uri mediaUri(MainActivity main, File f) {
        // Finds the row whose DATA column equals the file's path and builds a content URI from its
        // _ID; the assertion fails if the file is not indexed.
        Cursor c = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{f.getPath()}, null);
        assertTrue(c.moveToFirst());
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        return uri;
    }

    /** Gallery button, then the dialog's item; the gallery's answer is the picture's MediaStore URI. */
    static void replace(MainActivity main, int item, File photo) {
        main.findViewById(R.id.gallery_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // In the editor test, item 0 replaces the foreground and item 1 the background.
        shadowOf(dialog).clickOnItem(item);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result returns the picture's content URI as data, not a file path.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaUri(main, photo)));
        drain();
    }

    @Test
    public void editor() throws Exception {
        File pics = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File red = picture(pics, "red.png", Color.RED), blue = picture(pics, "blue.png", Color.BLUE),
                green = picture(pics, "green.png", Color.GREEN);
        Host.install(pics);
        // Queued before startEditor, so the effects load only when its drain runs.
        queueTasks();
        MainActivity main = startEditor(red);

        // The picked photo sits in the first effect, over its own (blurred) copy as background.
        assertEquals(2, main.pipItems.size());
        assertSame(main.pipItems.get(0), main.foregroundView.photoInfo);
        assertEquals(Color.RED, centre(main.foregroundView.renderer.getBitmap()));
        assertEquals(Color.RED, centre(background(main)));
        // Switching to the second effect keeps the picked photo as the foreground.
        tap(main.recyclerView, 1, R.id.thumb_image);
        assertSame(main.pipItems.get(1), main.foregroundView.photoInfo);
        assertEquals(Color.RED, centre(main.foregroundView.renderer.getBitmap()));

        // Replacing the foreground keeps the selected effect and changes only its photo.
        replace(main, 0, blue);
        assertSame(main.pipItems.get(1), main.foregroundView.photoInfo);
        assertEquals(Color.BLUE, centre(main.foregroundView.renderer.getBitmap()));
        replace(main, 1, green);
        assertEquals(Color.GREEN, centre(background(main)));
        assertEquals(Color.BLUE, centre(main.foregroundView.renderer.getBitmap()));

        // Filter step: the tapped filter goes to the front, the back or both, as the radio says.
        main.findViewById(R.id.next_btn).performClick();
        // Runs anything queued by moving to the filter step.
        drain();
        assertEquals(View.VISIBLE, main.filterLayout.getVisibility());
        assertEquals(View.VISIBLE, main.tickButton.getVisibility());
        int[] radios = {R.id.radioFront, R.id.radioBack, R.id.radioBoth};
        // r = 0, 1 and 2 pick front, back and both, and the filter at position 3 + r is tapped, so
        // each pass applies a different filter. A bitmap counts as filtered when its object is
        // replaced, so the front changes for r 0 and 2 and the back for r 1 and 2. The centres
        // stay blue and green, so these filters leave a solid colour's centre pixel unchanged.
        for (int r = 0; r < 3; r++) {
            main.findViewById(radios[r]).performClick();
            Bitmap front = main.foregroundView.renderer.getBitmap(), back = background(main);
            tap(main.filterRecycler, 3 + r, R.id.thumb_image);
            String title = ((android.widget.TextView) main.filterRecycler.findViewHolderForAdapterPosition(3 + r)
                    .itemView.findViewById(R.id.filter_name)).getText().toString();
            // The filter's class name is the row's title plus Filter, which ties the tapped row to
            // the filter in use.
            assertEquals(title + "Filter", ReflectionHelpers.getField(main.filterProcessor, "filter").getClass().getSimpleName());
            assertEquals(r != 1, front != main.foregroundView.renderer.getBitmap());
            assertEquals(r != 0, back != background(main));
            assertEquals(Color.BLUE, centre(main.foregroundView.renderer.getBitmap()));
            assertEquals(Color.GREEN, centre(background(main)));
        }
        // Back on the filter step returns to the effect step, and next goes to the filters again.
        main.onBackPressed();
        assertEquals(View.GONE, main.filterLayout.getVisibility());
        main.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, main.filterLayout.getVisibility());

        // capturedBitmap is static, so it is cleared to be sure the value read below comes from
        // this tick.
        FinalActivity.capturedBitmap = null;
        main.findViewById(R.id.tick_btn).performClick();
        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("isImage", false));
        assertEquals(main.canvasLayout.getWidth(), FinalActivity.capturedBitmap.getWidth());
        assertEquals(Color.GREEN, FinalActivity.capturedBitmap.getPixel(1, 1)); // the background shows around the frame

        // A foreground picked before the first effect has loaded shows in that effect.
        MainActivity early = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        replace(early, 0, blue);
        assertSame(early.pipItems.get(0), early.foregroundView.photoInfo);
        assertEquals(Color.BLUE, centre(early.foregroundView.renderer.getBitmap()));
    }

    /**
     * Builds an event with one pointer per x, y pair, with ids 0, 1 and so on. Times, meta and
     * button state, device, edge flags, source and flags are all 0, and both precisions are 1.
     */
    static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchAfterDragKeepsThePhotoInPlace() throws Exception {
        File pics = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File red = picture(pics, "red.png", Color.RED);
        Host.install(pics);
        queueTasks();
        CustomImageView view = startEditor(red).foregroundView;
        // Zoom in, so the photo has room to move.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // (1 << 8) puts pointer index 1 into the action's index bits, which start at bit 8, so
        // this is the second finger going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 200, 200, 200));
        // The fingers spread from 100 apart to 200 and then to 300, a threefold spread, so the
        // scale check below only needs it above 1.2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 200, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 200, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 200));
        assertTrue(view.scale > 1.2f);
        // Drag left by 10, then a second finger comes down and both rest.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 200));
        // centerX after the one-finger drag and before the second finger lands.
        float x = ReflectionHelpers.getField(view.renderer, "centerX");
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 190, 200, 250, 200));
        // Both fingers stay still, and centerX must match exactly (delta 0), so the second finger
        // landing must not move the photo.
        for (int i = 0; i < 3; i++) view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 200, 250, 200));
        assertEquals(x, (float) ReflectionHelpers.getField(view.renderer, "centerX"), 0);
    }
}
