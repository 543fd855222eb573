/*
 * Drives the collage-editing screen under Robolectric. Each test puts a solid blue 320x240 bitmap
 * in FinalActivity.capturedBitmap, builds ModifyCollageActivity, and then acts on it with clicks,
 * synthesized MotionEvents and the most recently shown dialog. Each helper dispatches its input
 * and then idles the main looper, so callbacks the views post have run before the next assertion.
 * One test follows a text sticker from its dialog through the colour picker, a drag and a
 * long-press erase, to the PNG that FinalActivity saves. The other tests check the colour wheel
 * and sliders, sticker hit testing, two-finger rotation and frame drawing on their own.
 */
package com.rentavo.grid.collage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.FinalActivity;
import com.solrilix.brown.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

import host.Host;
import unnamed.AlphaSlider;
import unnamed.ColorPickerView;
import unnamed.ColorSelectedListener;
import unnamed.LightnessSlider;
import unnamed.StickerItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyCollageTest {
    /**
     * Runs every task already queued on the main looper; each input helper calls it so that work
     * posted by the views takes effect before the test asserts.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends one single-pointer event with down time and event time both set to now and metaState
     * 0; x and y are in the view's own coordinates because the event goes straight to
     * dispatchTouchEvent.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so the list must
     * already be laid out with that position on screen. When the row is a ViewGroup, its first
     * child gets the click, so a row whose listener sits on that child still reacts.
     */
    static void tap(Dialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(0) : item).performClick();
        idle();
    }

    /**
     * The cast only fits a support-library AlertDialog; the erase prompt later is a framework
     * dialog and has its button pressed directly.
     */
    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Starts the screen as GridCreateActivity's save does: the collage in FinalActivity.capturedBitmap. */
    static ModifyCollageActivity open() throws Exception {
        // Host.install is called with null before the screen is built, while PickerTest passes its
        // pictures folder.
        Host.install(null);
        Bitmap collage = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        collage.eraseColor(Color.BLUE);
        // The activity is started after this assignment because, per the note above, the screen
        // takes its collage from this static field; any pixel that stickers leave uncovered later
        // reads BLUE.
        FinalActivity.capturedBitmap = collage;
        // setup runs the create, start, resume and visible steps, so the views are measured and
        // laid out before the test touches them.
        ModifyCollageActivity a = Robolectric.buildActivity(ModifyCollageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyCollageActivity.class)).setup().get();
        idle();
        return a;
    }

    /**
     * ShadowDialog remembers only the most recent dialog, so if the click opened nothing, the
     * caller would get an older dialog or null.
     */
    static Dialog textDialog(ModifyCollageActivity a) {
        a.findViewById(R.id.modify_text_button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that typing, a font and a text colour each change the preview, and that the
     * background swatch opens a second dialog whose wheel gives red. OK adds one sticker, which is
     * then dragged. A default sticker is added at the centre and erased by long press, and the PNG
     * written after Done is checked pixel by pixel.
     */
    @Test
    public void textStickerColourDialogMoveEraseDone() throws Exception {
        ModifyCollageActivity a = open();
        CollageModifierView view = a.findViewById(R.id.modify_collage_view);
        Dialog d = textDialog(a);
        TextView preview = d.findViewById(R.id.sticker_preview);
        ((EditText) d.findViewById(R.id.sticker_text)).setText("Hi");
        assertEquals("Hi", preview.getText().toString());
        Typeface before = preview.getTypeface();
        tap(d, R.id.sticker_font_list, 0);
        // assertNotSame compares object identity, so any new Typeface instance passes, whatever
        // its style.
        assertNotSame(before, preview.getTypeface());
        tap(d, R.id.sticker_text_color_list, 2); // #F44336
        assertEquals(0xFFF44336, preview.getCurrentTextColor());
        tap(d, R.id.sticker_background_color_list, 0); // the picker swatch opens the colour dialog
        Dialog colours = ShadowDialog.getLatestDialog();
        // A different dialog object proves the colour dialog opened on top instead of the sticker
        // dialog staying the latest.
        assertNotSame(d, colours);
        // findPicker walks the colour dialog's view tree depth-first and returns the first
        // ColorPickerView in it.
        ColorPickerView wheel = findPicker(colours.getWindow().getDecorView());
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f); // outer ring at 0°: red
        // The DOWN alone reports nothing; the wheel tells its listeners on UP, as the wheel test
        // checks with its counter.
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        ok(colours);
        // The chosen colour must reach the preview as a ColorDrawable background; any other
        // drawable type would fail the cast.
        assertEquals(Color.RED, ((ColorDrawable) preview.getBackground()).getColor());
        ok(d);
        // Only OK on the sticker dialog adds to the stickers list, which the test reads straight
        // from the view.
        assertEquals(1, view.stickers.size());

        // The sticker sits at (160, 120); drag it 100 px left, then erase a second one left at the centre.
        touch(view, MotionEvent.ACTION_DOWN, 160, 120);
        // The DOWN at the centre grabs the first sticker, and the MOVE of -100 in x carries its
        // centre to (60, 120), where the final pixel check looks for its red background.
        touch(view, MotionEvent.ACTION_MOVE, 60, 120);
        touch(view, MotionEvent.ACTION_UP, 60, 120);
        ok(textDialog(a)); // the defaults: black "Text" on no background
        assertEquals(2, view.stickers.size());
        // This DOWN hits the second sticker, which is alone at the centre now that the first has
        // moved away.
        touch(view, MotionEvent.ACTION_DOWN, 160, 120);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press
        // The erase prompt is a framework android.app.AlertDialog, unlike the support dialogs
        // above, so it is cast by its full name.
        android.app.AlertDialog erase = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        erase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The UP after the confirmation only ends the gesture, and the sticker count must drop to
        // one.
        touch(view, MotionEvent.ACTION_UP, 160, 120);
        assertEquals(1, view.stickers.size());

        a.findViewById(R.id.modify_done_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the Done intent can be read
        // only once.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Building FinalActivity from that intent is what writes the PNG; without this step the
        // Images folder stays empty.
        Robolectric.buildActivity(FinalActivity.class, next).setup();
        idle();
        // listFiles gives null for a missing folder, so a save that never happened fails here with
        // a NullPointerException rather than a length mismatch.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pip Camera/Images").listFiles();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // (5, 5) is away from both stickers and keeps the collage colour.
        assertEquals(Color.BLUE, png.getPixel(5, 5)); // collage
        assertEquals(Color.BLUE, png.getPixel(160, 120)); // erased sticker gone
        // x 60 is the moved sticker's centre, and y is 2 px inside its top edge, taking the
        // sticker as tall as the preview. For a preview 40 px high, that is 120 - 20 + 2 = 102.
        assertEquals(Color.RED, png.getPixel(60, 120 - preview.getHeight() / 2 + 2)); // moved sticker's background
    }

    /**
     * EXACTLY specs plus a layout at (0, 0) make getWidth and getHeight return w and h with no
     * window. Views made from a bare Context need this before touch coordinates map onto anything.
     */
    static View laidOut(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /**
     * Uses the wheel and both sliders with no activity. It checks the listener count, the snap to
     * the nearest circle for points outside the wheel, the CIRCLE wheel type, and the clamping of
     * slider drags past either end.
     */
    @Test
    public void wheelPicksNearestCircleAndSlidersClamp() {
        Context c = RuntimeEnvironment.getApplication();
        ColorPickerView wheel = new ColorPickerView(c);
        wheel.setInitialColor(Color.GREEN);
        wheel.setDensity(12);
        // told[0] counts listener calls and told[1] keeps the last colour; an array is used
        // because the anonymous class can only capture effectively final locals.
        final int[] told = {0, 0};
        wheel.addOnColorSelectedListener(new ColorSelectedListener() {
            public void onColorSelected(int color) {
                told[0]++;
                told[1] = color;
            }
        });
        LightnessSlider lightness = new LightnessSlider(c);
        AlphaSlider alpha = new AlphaSlider(c);
        touch(lightness, MotionEvent.ACTION_DOWN, 0, 10); // not laid out yet: ignored
        assertFalse(wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0))); // no circles yet
        // The sliders are attached before any drag, so the later drags on them change
        // getSelectedColor.
        wheel.setLightnessSlider(lightness);
        wheel.setAlphaSlider(alpha);
        // Until a touch, the selected colour is the one passed to setInitialColor.
        assertEquals(Color.GREEN, wheel.getSelectedColor());
        laidOut(wheel, 300, 300);
        touch(wheel, MotionEvent.ACTION_DOWN, 299, 150); // right edge: outer ring at 0°
        assertEquals(0, told[0]); // told only when the finger lifts
        touch(wheel, MotionEvent.ACTION_UP, 150, 150); // centre: no saturation
        assertEquals(1, told[0]);
        // At the wheel's centre, with no saturation, the colour reported is WHITE.
        assertEquals(Color.WHITE, told[1]);
        touch(wheel, MotionEvent.ACTION_UP, -500, 150); // far outside: the nearest circle, on the outer ring at about 180°
        float[] hsv = new float[3];
        // colorToHSV puts hue in degrees from 0 to below 360 in hsv[0] and saturation from 0 to 1
        // in hsv[1].
        Color.colorToHSV(told[1], hsv);
        assertEquals(1f, hsv[1], 1e-3);
        // A delta of 360/24 = 15 accepts any hue from 165° to 195°.
        assertEquals(180f, hsv[0], 360f / 24);
        // After the type change the wheel is laid out again at 200x200, so (199, 100) is its right
        // edge at 0°, which gives RED.
        wheel.setWheelType(ColorPickerView.WheelType.CIRCLE);
        laidOut(wheel, 200, 200);
        touch(wheel, MotionEvent.ACTION_UP, 199, 100);
        assertEquals(Color.RED, told[1]);

        // The sliders get a size only now, which is why the DOWN on the lightness slider near the
        // start of this test had nothing to act on.
        laidOut(lightness, 200, 40);
        laidOut(alpha, 200, 40);
        touch(lightness, MotionEvent.ACTION_DOWN, -50, 20); // past the left end: 0, black
        assertEquals(Color.BLACK, wheel.getSelectedColor());
        touch(lightness, MotionEvent.ACTION_DOWN, 900, 20); // past the right end: 1
        assertEquals(Color.RED, wheel.getSelectedColor());
        // Dragging alpha past its left end keeps the red channels and clears the alpha byte,
        // giving 0x00FF0000.
        touch(alpha, MotionEvent.ACTION_DOWN, -50, 20);
        assertEquals(0x00FF0000, wheel.getSelectedColor());
    }

    /**
     * The sticker is 40x20 centred at (100, 100), so level it reaches 20 px left and right of the
     * centre and 10 px up and down. That makes (119, 109) inside, (125, 100) 5 px past the right
     * end and (100, 115) 5 px below.
     */
    @Test
    public void stickerHitTestingMoveAndErase() throws Exception {
        ModifyCollageActivity a = open(); // collage 320x240
        StickerItem s = new StickerItem(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 100, 100);
        assertTrue(s.contains(119, 109));
        assertFalse(s.contains(125, 100));
        assertFalse(s.contains(100, 115));
        s.rotateBy(25); // too big a step: ignored
        assertFalse(s.contains(125, 100));
        for (int i = 0; i < 6; i++) s.rotateBy(15); // 90°: now tall
        // After 90° the 40 px side is upright, so (100, 115), 15 px below the centre, is inside,
        // and (115, 100) lies beyond the 10 px half width.
        assertTrue(s.contains(100, 115));
        assertFalse(s.contains(115, 100));
        s.moveBy(-150, 300); // both would leave the collage: both reverted
        // The centre is still (100, 100), so neither part of the move was applied.
        assertTrue(s.contains(100, 100));
        // A move of +200 in x alone is kept and puts the centre at (300, 100).
        s.moveBy(200, 0);
        assertTrue(s.contains(300, 100));
        s.moveBy(30, 0); // past the collage's right edge
        // The refused move leaves the centre at (300, 100).
        assertTrue(s.contains(300, 100));

        CollageModifierView view = a.findViewById(R.id.modify_collage_view);
        assertEquals(240, view.getHeight()); // follows the collage's aspect ratio
        touch(view, MotionEvent.ACTION_DOWN, 20, 20); // no sticker: no long press erase
        // idleFor advances the paused main looper's clock by a second, enough for a pending
        // long-press callback to run.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_MOVE, 40, 40);
        touch(view, MotionEvent.ACTION_UP, 40, 40);
        // No dialog was shown at any point in this test, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
        // setSticker adds a 40x20 sticker centred in the view, at (160, 120), as the next test
        // also relies on.
        view.setSticker(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        touch(view, MotionEvent.ACTION_DOWN, 20, 20); // missing the sticker
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 20, 20);
        assertNull(ShadowDialog.getLatestDialog());
        touch(view, MotionEvent.ACTION_DOWN, 160, 120);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        touch(view, MotionEvent.ACTION_UP, 160, 120);
        assertEquals(1, view.stickers.size()); // No keeps it
    }

    /** Two fingers: the first at (160, 120) on the sticker, the second at (x, y). */
    static void twoFingers(View v, int action, float x, float y) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer 0 keeps the default id 0, so only the second pointer's id is set.
        ids[1].id = 1;
        at[0].x = 160;
        at[0].y = 120;
        at[1].x = x;
        at[1].y = y;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /**
     * A 200x20 sticker centred at (160, 120) spans x 60 to 260, so (250, 120) stays inside only
     * while the sticker is level or turned very little.
     */
    @Test
    public void secondFingerRotatesFromItsOwnAngleAndFrameShows() throws Exception {
        ModifyCollageActivity a = open(); // collage 320x240
        CollageModifierView view = a.findViewById(R.id.modify_collage_view);
        view.setSticker(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)); // centred at (160, 120)
        StickerItem s = view.stickers.get(0);
        // Angles are measured from this first finger. (60, 84) is (-100, -36) away, with
        // atan(0.36) ≈ 20°, and (60, 50) is (-100, -70), with atan(0.7) ≈ 35°. The sticker should
        // turn by the 15° difference, not by 35°.
        touch(view, MotionEvent.ACTION_DOWN, 160, 120);
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 84); // about 20°
        twoFingers(view, MotionEvent.ACTION_MOVE, 60, 84); // fingers still: no turn
        assertTrue(s.contains(250, 120));
        twoFingers(view, MotionEvent.ACTION_MOVE, 60, 50); // about 35°: turns by about 15°
        // After 15°, the point 90 px right of the centre lies 90·sin 15° ≈ 23 px off the sticker's
        // axis, past its 10 px half height.
        assertFalse(s.contains(250, 120));

        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888); // red edge, clear inside
        frame.eraseColor(Color.RED);
        Canvas c = new Canvas(frame);
        // Clipping to the inner rectangle and clearing it leaves a red border 4 px wide around a
        // transparent 24x16 hole.
        c.clipRect(4, 4, 28, 20);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        view.setFrame(frame); // scaled to the view: a 40 px edge
        // Drawing the view into a bitmap of its own size captures the collage, the stickers and
        // the frame together.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // (3, 3) falls inside the scaled red border.
        assertEquals(Color.RED, shown.getPixel(3, 3));
        // (100, 60) falls in the transparent hole and away from the sticker, so the blue collage
        // shows there.
        assertEquals(Color.BLUE, shown.getPixel(100, 60));
    }

    /**
     * Depth-first search for the first ColorPickerView; it returns null when the tree has none,
     * and the caller's touch then fails with a NullPointerException.
     */
    static ColorPickerView findPicker(View v) {
        if (v instanceof ColorPickerView) return (ColorPickerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorPickerView p = findPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }
}
