/*
 * Robolectric tests that drive the collage flow. GridCreateActivity opens the frame picker, and
 * the picker's result makes it open ViewPagerActivity for pictures. The tests build each child
 * activity themselves and pass its result back with receiveResult. Every test picture has two
 * colours, one per half, so a pixel in either half shows which picture a cell holds and which way
 * round it is. AsyncTasks run inline, and the main looper is idled after each step so posted work
 * is done before any assertion.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solrilix.brown.pipcamera.FinalActivity;
import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.ViewPagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen: a square collage fits between the bars
public class CollageTest {
    /**
     * Holds the generated pictures and is passed to Host.install; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Picture i has LEFT[i] in its left half and RIGHT[i] in its right half.
     */
    static final int[] LEFT = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    static final int[] RIGHT = {Color.CYAN, Color.MAGENTA, Color.BLACK, Color.GRAY};
    GridCreateActivity grid;

    /** Opens the collage as HomeFragment does; answers the frame picker it opens at once. */
    ShadowActivity.IntentForResult start() throws Exception {
        Host.install(tmp.getRoot());
        // AsyncTasks run at once on the calling thread, so loading is done before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        grid = Robolectric.buildActivity(GridCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GridCreateActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        idle();
        // getNextStartedActivityForResult takes the intent off the queue, so a later call sees the
        // next activity started.
        ShadowActivity.IntentForResult frames = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(FrameViewActivity.class.getName(), frames.intent.getComponent().getClassName());
        return frames;
    }

    /** Taps a frame of the frame picker's first page, hands the result back and returns the picker then opened. */
    ShadowActivity.IntentForResult pickFrame(ShadowActivity.IntentForResult frames, int position) {
        FrameViewActivity fv = Robolectric.buildActivity(FrameViewActivity.class, frames.intent).setup().get();
        idle();
        // Child 0 of the pager is its first page; performItemClick acts as a tap on that grid
        // position.
        GridView page = ((ViewPager) fv.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.gridview);
        page.performItemClick(null, position, position);
        // Picking a frame has to finish the picker with a result, which is handed to grid next.
        assertTrue(fv.isFinishing());
        shadowOf(grid).receiveResult(frames.intent, shadowOf(fv).getResultCode(), shadowOf(fv).getResultIntent());
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(ViewPagerActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    void pickPictures(ShadowActivity.IntentForResult picker, String... paths) {
        ViewPagerActivity vp = Robolectric.buildActivity(ViewPagerActivity.class, picker.intent).setup().get();
        // Adds each path as a selection. Once the requested count is reached the activity
        // finishes, which the next line checks.
        for (String path : paths) vp.addImage(path, false);
        assertTrue(vp.isFinishing());
        shadowOf(grid).receiveResult(picker.intent, shadowOf(vp).getResultCode(), shadowOf(vp).getResultIntent());
        idle();
    }

    /** frame40 (4 cells) and four pictures. */
    void open() throws Exception {
        // Position 14 of the first page is frame40; the next line checks that the picker asks for
        // four pictures.
        ShadowActivity.IntentForResult picker = pickFrame(start(), 14);
        assertEquals(4, picker.intent.getIntExtra("no_of_images", -1));
        pickPictures(picker, picture(0).getPath(), picture(1).getPath(), picture(2).getPath(), picture(3).getPath());
    }

    File picture(int i) throws Exception {
        // 600 x 400: erased to LEFT[i], then clipped to x 300..600 so drawColor fills only the
        // right half. PNG keeps the colours exact.
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(LEFT[i]);
        Canvas c = new Canvas(b);
        c.clipRect(300, 0, 600, 400);
        c.drawColor(RIGHT[i]);
        File f = new File(tmp.getRoot(), "p" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void idle() {
        // Runs the main-thread work that is queued, such as posted layouts and result handling.
        ShadowLooper.idleMainLooper();
    }

    static Bitmap snap(View v) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the tests rely on it alone to select or open a cell.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void click(int id) {
        grid.findViewById(id).performClick();
        idle();
    }

    /** Taps the thumbnail at a position of one of the bottom strips. */
    static void tap(RecyclerView strip, int position, int thumbId) {
        idle();
        // findViewHolderForAdapterPosition returns null until the strip has laid out its items,
        // hence the idle before it.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(thumbId).performClick();
        idle();
    }

    @Test
    public void picturesFrameChangeAndSave() throws Exception {
        open();
        assertEquals(4, grid.cells.size());
        for (int i = 0; i < 4; i++) { // picked pictures fill the cells from the last one backwards
            // Picture i goes to cell 3 - i, so picture 0 is in cell 3 and picture 3 in cell 0.
            Bitmap cell = snap(grid.cells.get(3 - i));
            // Quarter and three-quarter widths fall in the two colour halves of the picture.
            assertEquals(LEFT[i], cell.getPixel(cell.getWidth() / 4, cell.getHeight() / 2));
            assertEquals(RIGHT[i], cell.getPixel(cell.getWidth() * 3 / 4, cell.getHeight() / 2));
        }
        // Kept to check that the frame change moves these Bitmap objects rather than loading them
        // again.
        Bitmap first = grid.cells.get(0).imageDrawer.getBitmap(), second = grid.cells.get(1).imageDrawer.getBitmap();
        click(R.id.layout_btn);
        assertEquals(View.VISIBLE, grid.frameRecycler.getVisibility());
        tap(grid.frameRecycler, 0, R.id.gl_thumb); // frame20: two cells keep the first two pictures
        assertEquals(2, grid.cells.size());
        assertSame(first, grid.cells.get(0).imageDrawer.getBitmap());
        assertSame(second, grid.cells.get(1).imageDrawer.getBitmap());

        View cell = grid.cells.get(1);
        int[] at = new int[2], origin = new int[2];
        // The cell's place in the collage is its window position minus the collage's.
        cell.getLocationInWindow(at);
        grid.collageLayout.getLocationInWindow(origin);
        int w = grid.collageLayout.getWidth(), h = grid.collageLayout.getHeight();
        click(R.id.save_btn);
        Bitmap saved = FinalActivity.capturedBitmap;
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        // Cell 1 got picture 2 when the pictures were picked and kept it on the switch to frame20.
        // So a quarter of the way across the cell, the saved bitmap shows LEFT[2].
        assertEquals(LEFT[2], saved.getPixel(at[0] - origin[0] + cell.getWidth() / 4, at[1] - origin[1] + cell.getHeight() / 2));
        // Saving opens ModifyCollageActivity with the capture and finishes the grid.
        assertEquals(ModifyCollageActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void marginFlagMultipliesEachMarginOnce() throws Exception {
        Host.install(tmp.getRoot());
        // One digit per margin, in left, top, right, bottom order: 2, 1, 0, 1.
        CustomImageView cell = new CustomImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.marginFlag, "2101").build());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(100, 100);
        p.setMargins(10, 10, 10, 10);
        parent.addView(cell, p);
        for (int i = 0; i < 3; i++) { // each layout the cell asks for, as a seek bar change does
            cell.requestLayout();
            parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 300, 300);
        }
        // 10 * 2 = 20 after three layouts. A margin multiplied on each layout would reach 10 * 2 *
        // 2 * 2 = 80.
        assertEquals(20, p.leftMargin);
        assertEquals(10, p.topMargin);
        assertEquals(0, p.rightMargin);
        assertEquals(10, p.bottomMargin);
    }

    @Test
    public void editCells() throws Exception {
        open();
        // Cell 0 holds picture 3 and cell 1 holds picture 2.
        CustomImageView a = grid.cells.get(0), b = grid.cells.get(1);
        unnamed.CollagePhoto pa = a.imageDrawer, pb = b.imageDrawer;
        // Touching a selects it; after swap_btn, touching b swaps the two cells' drawers.
        touch(a, 10, 10);
        click(R.id.swap_btn);
        touch(b, 10, 10);
        assertSame(pb, a.imageDrawer);
        assertSame(pa, b.imageDrawer);
        // b now has a's old drawer, which holds picture 3.
        assertEquals(LEFT[3], snap(b).getPixel(b.getWidth() / 4, b.getHeight() / 2));

        click(R.id.editimage_btn); // b is selected and holds picture 3
        assertEquals(View.VISIBLE, grid.editButtons.getVisibility());
        float fit = b.imageDrawer.getFitScale();
        click(R.id.zoom_in);
        // Each zoom_in raises the fit scale by 0.1.
        assertEquals(fit + 0.1f, b.imageDrawer.getFitScale(), 1e-4);
        int x = b.getWidth() / 2 + 10, y = b.getHeight() / 2;
        // 10 px right of centre, the zoomed picture shows its right half.
        assertEquals(RIGHT[3], snap(b).getPixel(x, y));
        click(R.id.move_right);
        // Shifting the picture right brings its left half under the same point.
        assertEquals(LEFT[3], snap(b).getPixel(x, y));
        click(R.id.horizontal_flip);
        // The flip is done on the bitmap itself: its corner (0, 0) now has the right half's
        // colour.
        assertEquals(RIGHT[3], b.imageDrawer.getBitmap().getPixel(0, 0));
        Bitmap before = b.imageDrawer.getBitmap();
        click(R.id.filter_btn);
        tap(grid.filterRecycler, 0, R.id.thumb_image);
        assertNotSame(before, b.imageDrawer.getBitmap());
        assertTrue(before.sameAs(b.imageDrawer.getBitmap())); // the host's GPUImage returns a copy

        click(R.id.ratio_btn);
        tap(grid.ratioRecycler, 0, R.id.gl_thumb); // 1:1
        assertEquals(grid.collageLayout.getWidth(), grid.collageLayout.getHeight());
        click(R.id.border_btn);
        assertEquals(View.VISIBLE, grid.borderPanel.getVisibility());
        // Progress 30 gives 15 px margins and progress 40 gives a rounding of 20, as the loop
        // checks for every cell.
        grid.marginSeek.setProgress(30);
        grid.roundSeek.setProgress(40);
        idle();
        for (CustomImageView c : grid.cells) {
            assertEquals(15, ((ViewGroup.MarginLayoutParams) c.getLayoutParams()).leftMargin);
            assertEquals(20, c.getRounded());
        }
        // Cell a holds picture 2 after the swap; 2 px in from its left edge is still picture,
        // before the shadow is on.
        assertEquals(LEFT[2], snap(a).getPixel(2, a.getHeight() / 2));
        grid.shadowSwitch.performClick();
        assertNotEquals(LEFT[2], snap(a).getPixel(2, a.getHeight() / 2)); // the shadow insets the picture

        click(R.id.background_btn);
        assertEquals(View.VISIBLE, grid.backgroundPanel.getVisibility());
        // The strip is split into 15 equal swatches. 2.5 / 15 of its width is the middle of the
        // third one, which spans 2/15 to 3/15.
        touch(grid.colorView, grid.colorView.getWidth() * 2.5f / 15, 5); // third colour of R.array.color_list
        // The collage's corner pixel shows that colour as background.
        assertEquals(Color.parseColor("#F44336"), snap(grid.collageLayout).getPixel(1, 1));
        tap(grid.backgroundRecycler, 0, R.id.gl_thumb);
        Bitmap pattern = BitmapFactory.decodeResource(grid.getResources(), R.drawable.background_1);
        Bitmap shown = snap(grid.collageLayout);
        // Pixel (1, 1) of the collage matches pixel (1, 1) of the first background pattern.
        assertEquals(pattern.getPixel(1, 1), shown.getPixel(1, 1));
        assertEquals(pattern.getPixel(1, 1), shown.getPixel(pattern.getWidth() + 1, 1)); // tiled
    }

    @Test
    public void everyFrameAsksOnePicturePerCell() throws Exception {
        ShadowActivity.IntentForResult frames = start();
        FrameViewActivity fv = Robolectric.buildActivity(FrameViewActivity.class, frames.intent).setup().get();
        ViewPager pager = fv.findViewById(R.id.pager);
        Set<Integer> offered = new HashSet<>();
        // Walks every page of the picker and taps every frame it offers.
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p, false);
            idle();
            // FragmentPagerAdapter tags its pages "android:switcher:" + container id + ":" +
            // position.
            GridView page = fv.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + p)
                    .getView().findViewById(R.id.gridview);
            for (int i = 0; i < page.getAdapter().getCount(); i++) {
                page.performItemClick(null, i, i);
                offered.add(unnamed.FrameGridFragment.selectedFrame);
                // The entry name is frameNN, whose sixth character is the cell count: "frame40"
                // gives '4' - '0' = 4.
                String name = grid.getResources().getResourceEntryName(unnamed.FrameGridFragment.selectedFrame);
                // An empty result intent with RESULT_OK.
                shadowOf(grid).receiveResult(frames.intent, Activity.RESULT_OK, new Intent());
                assertEquals(name, name.charAt(5) - '0', grid.cells.size()); // frameNN: N cells
                // The picture picker opened for this frame asks for one picture per cell.
                // getNextStartedActivity takes it off the queue, so each pass sees its own.
                assertEquals(name, grid.cells.size(), shadowOf(grid).getNextStartedActivity().getIntExtra("no_of_images", -1));
            }
        }
        // The picker offers exactly the frames the grid has layouts for: none missing and none
        // extra.
        assertEquals(new HashSet<>(Arrays.asList(grid.frameLayoutIds)), offered);
        for (int i = 0; i < grid.frameLayoutIds.length; i++) { // the frame strip shows the frame it applies
            // Each frame icon has the same entry name as the layout it applies.
            assertEquals(grid.getResources().getResourceEntryName(grid.frameLayoutIds[i]), grid.getResources().getResourceEntryName(grid.frameIcons[i]));
            grid.inflateFrameLayout(i);
            assertEquals(grid.getResources().getResourceEntryName(grid.frameLayoutIds[i]).charAt(5) - '0', grid.cells.size());
        }
    }

    @Test
    public void missingPictureEmptyCellsAndCancel() throws Exception {
        // The missing file is never written; second is picture 1, used later for the gallery pick.
        File missing = new File(tmp.getRoot(), "gone.png"), second = picture(1);
        ShadowActivity.IntentForResult picker = pickFrame(start(), 0); // frame20
        pickPictures(picker, picture(0).getPath(), missing.getPath()); // filled backwards: cell 0 gets the missing one
        CustomImageView empty = grid.cells.get(0);
        assertNull(empty.imageDrawer);
        // A pixel 2 px in from the empty cell's left edge.
        assertEquals(0xFFD4D3D4, snap(empty).getPixel(2, empty.getHeight() / 2)); // the empty cell's placeholder
        Bitmap first = grid.cells.get(1).imageDrawer.getBitmap();
        click(R.id.layout_btn);
        tap(grid.frameRecycler, 0, R.id.gl_thumb);
        assertSame(first, grid.cells.get(0).imageDrawer.getBitmap()); // empty cells are skipped on a frame change
        // The empty cell comes after the filled one in the new frame.
        assertNull(grid.cells.get(1).imageDrawer);

        touch(grid.cells.get(1), 5, 5); // an empty cell opens the gallery
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Looks up picture 1's MediaStore row by its _data path, to build the content Uri a
        // gallery pick would return.
        Cursor c = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "_data=?", new String[]{second.getPath()}, null);
        assertTrue(c.moveToFirst());
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        // Handing back that Uri fills the empty cell with picture 1.
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        CustomImageView cell = grid.cells.get(1);
        assertEquals(LEFT[1], snap(cell).getPixel(cell.getWidth() / 4, cell.getHeight() / 2));

        shadowOf(grid).receiveResult(picker.intent, Activity.RESULT_CANCELED, null); // the picker left with back
        assertTrue(grid.isFinishing());
        // Built with no intent: it opens the frame picker straight away, and cancelling that
        // finishes it.
        GridCreateActivity other = Robolectric.buildActivity(GridCreateActivity.class).setup().get();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing()); // the frame picker left with back: no grid, nothing to show
    }
}
