/*
 * Tests the saved-images grid in MyCreation against files written into Pip Camera/Images on
 * external storage. setUp makes AsyncTask work run on the calling thread. open() builds the
 * activity, idles the looper and gives the grid a fixed 1080x1920 layout so its cells exist as
 * child views. The tests cover order and filtering, opening a file in FinalActivity, deleting
 * through the dialog, and rereading the folder on resume.
 */
package com.solrilix.brown.pipcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    File images;

    @Before
    public void setUp() throws Exception {
        host.Host.install(null);
        // Runnable::run makes AsyncTask background work run on the calling thread, so the list is
        // filled by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        images = new File(Environment.getExternalStorageDirectory(), "Pip Camera/Images");
    }

    /**
     * Writes a real 8x8 PNG under the given name, which can also be a name the grid should skip.
     */
    File save(String name) throws Exception {
        images.mkdirs();
        File f = new File(images, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    ActivityController<MyCreation> screen;

    GridView open() {
        screen = Robolectric.buildActivity(MyCreation.class).setup();
        shadowOf(getMainLooper()).idle();
        GridView grid = screen.get().findViewById(R.id.lvImageList);
        // Without an explicit measure and layout the grid has no children and getChildAt returns
        // null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * Files are written out of order and a .txt file is added. Only the three PNGs are expected,
     * highest number first (3000, 2000, 1000), so the order does not come from write order.
     */
    @Test
    public void listsNewestFirstOpensAndDeletes() throws Exception {
        save("1000.png");
        File newest = save("3000.png");
        File middle = save("2000.png");
        save("notes.txt");
        GridView grid = open();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newest.getPath(), grid.getAdapter().getItem(0));
        assertEquals(middle.getPath(), grid.getAdapter().getItem(1));

        // a tap opens the final screen on the saved file, which shows it and returns here
        MyCreation a = (MyCreation) grid.getContext();
        grid.getChildAt(0).findViewById(R.id.ivImageThumb).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getPath(), open.getStringExtra("path"));
        // Clearing the static capture leaves the shown screen only the path extra to work from.
        FinalActivity.capturedBitmap = null;
        FinalActivity shown = Robolectric.buildActivity(FinalActivity.class, open).setup().get();
        // Here the label shows the path from Pip Camera onward, not the absolute path seen after a
        // fresh capture.
        assertEquals("Saved Path:/Pip Camera/Images/3000.png", ((TextView) shown.findViewById(R.id.pathtext)).getText().toString());
        shown.findViewById(R.id.back).performClick();
        // Back from a saved file returns to this list rather than to Splash.
        assertEquals(MyCreation.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // delete asks, then removes the file and its cell
        grid.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(middle.exists());
        assertEquals(2, grid.getAdapter().getCount());
        // With the middle file gone, the grid holds two items and 1000.png moves up to position 1.
        assertEquals("1000.png", new File((String) grid.getAdapter().getItem(1)).getName());
    }

    @Test
    public void unlistableFolderListsNothing() throws Exception {
        images.getParentFile().mkdirs();
        assertTrue(images.createNewFile()); // exists, but list() gives null
        assertEquals(0, open().getAdapter().getCount());
    }

    /**
     * A missing folder and then an empty one both list nothing; a file saved afterwards appears
     * only once pause and resume make the screen read the folder again.
     */
    @Test
    public void missingOrEmptyFolderListsNothingAndResumeRereads() throws Exception {
        GridView grid = open();
        assertEquals(0, grid.getAdapter().getCount());
        images.mkdirs();
        screen.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getCount());
        File saved = save("4000.png");
        screen.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(saved.getPath(), grid.getAdapter().getItem(0));
    }
}
