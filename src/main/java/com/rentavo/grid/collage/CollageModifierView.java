/*
 * Composes an editable collage preview. onDraw paints the background, the optional frame and then
 * the sticker list in list order, so later entries sit on top. onTouchEvent passes every event to
 * a scale detector and a long-press detector before its own switch. A single-finger down picks a
 * sticker, and selectedIndex then ties the drag, rotate, pinch and erase paths to that sticker
 * until the finger lifts. setSticker needs backgroundBitmap set first, and setFrame needs a
 * laid-out view.
 */
package com.rentavo.grid.collage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solrilix.brown.pipcamera.FinalActivity;

import java.util.ArrayList;

import unnamed.StickerItem;

/**
 * Draws a background bitmap, then the frame if one is set, then a stack of stickers on top. One
 * finger drags the selected sticker, two fingers rotate it, a pinch scales it, and a long press
 * offers to erase it.
 */
public class CollageModifierView extends View {
    Context context;
    public Bitmap backgroundBitmap;
    Bitmap frameBitmap;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * One zoom value for the whole view: each pinch multiplies it, and setScale receives this
     * running total rather than a value kept per sticker.
     */
    float scaleFactor = 1.f;
    /**
     * Finger angle in degrees at the last pointer-down or move, used as the baseline for the next
     * rotation delta.
     */
    float previousAngle;
    int screenWidth, screenHeight;
    float lastTouchX, lastTouchY;
    public static int unselectedIndex = -1;
    /**
     * Index into stickers of the sticker being manipulated, or -1 for none; a hit on down sets it
     * and the last finger lifting clears it.
     */
    int selectedIndex = -1;
    public ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    public Drawable themeDrawable;

    public CollageModifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initGestures(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    void initGestures(Context con) {
        scaleDetector = new ScaleGestureDetector(con, new ScaleListener());
        gestureListener = new LongPressListener();
        gestureDetector = new GestureDetector(con, gestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundBitmap != null) {
            // Centers the background horizontally on the screen width and pins it to the top, e.g.
            // a 720-pixel-wide bitmap on a 1080-pixel screen is drawn at x = 540 - 360 = 180.
            canvas.drawBitmap(backgroundBitmap, screenWidth * .5f - backgroundBitmap.getWidth() * .5f, 0, null);
        }
        if (frameBitmap != null)
            canvas.drawBitmap(frameBitmap, 0, 0, null);
        int i = 0;
        while (i < stickers.size()) {
            stickers.get(i).draw(canvas);
            i++;
        }
    }

    /**
     * index is captured when the dialog is built, and only type 's' removes a sticker; any other
     * type just redraws.
     */
    void showEraseDialog(final int index, final Character type) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setTitle("Erase");
        dlgAlert.setMessage("Do you want to delete this image ?").setCancelable(
                false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (type == 's') {
                                    stickers.remove(index);
                                }
                                invalidate();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dlgAlert.create();
        alert.show();

    }

    public void setSticker(Bitmap sticker) {
        // A new sticker starts at the horizontal screen center and at half the background height,
        // so backgroundBitmap must already be set.
        stickers.add(new StickerItem(sticker, screenWidth * .5f,
                backgroundBitmap.getHeight() * .5f));
        invalidate();
    }

    public void setFrame(Bitmap frameBitmap) {
        // Stretches the frame to the current view size without keeping its aspect ratio;
        // createScaledBitmap throws if the width or height is still 0.
        this.frameBitmap = Bitmap.createScaledBitmap(frameBitmap, getWidth(),
                getHeight(), true);
        invalidate();
    }

    public Drawable getThemeDrawable() {
        return themeDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only a single pointer hit-tests; when a second finger lands, the selection is
                // kept and the finger angle becomes the rotation baseline.
                if (event.getPointerCount() < 2) {
                    // every hit sticker is moved to the top; the last one moved stays selected
                    for (int index = stickers.size() - 1; index >= 0; index--) {
                        if (stickers.get(index).contains(event.getX(), event.getY())) {
                            stickers.add(stickers.get(index));
                            stickers.remove(index);
                            selectedIndex = stickers.size() - 1;
                        }
                    }
                } else {
                    previousAngle = getTwoFingerAngle(event);
                }
                invalidate();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() >= 2) {
                    if (selectedIndex != -1) {
                        float currentAngle = getTwoFingerAngle(event);
                        // Rotates by the change since the last event, e.g. fingers going from 30
                        // to 45 degrees rotate the sticker by 15.
                        stickers.get(selectedIndex).rotateBy(
                                currentAngle - previousAngle);
                        previousAngle = currentAngle;
                    }
                    getTwoFingerAngle(event);
                } else {
                    // The bound check stops a drag when the index is past the end of the list.
                    if (selectedIndex != -1 && selectedIndex < stickers.size())
                        stickers.get(selectedIndex).moveBy(
                                event.getX() - lastTouchX,
                                event.getY() - lastTouchY);
                }
                invalidate();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                selectedIndex = -1;
                invalidate();
                break;
            }

        }
        return super.onTouchEvent(event);
    }

    private float getTwoFingerAngle(MotionEvent event) {
        // atan2 of the vector from pointer 1 to pointer 0, converted to degrees in the range -180
        // to 180.
        float radians = (float) Math.atan2(event.getY(0) - event.getY(1),
                event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(radians);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (FinalActivity.capturedBitmap != null) {
            // Width is the screen width and height follows the captured photo's aspect ratio, e.g.
            // a 3000x4000 capture on a 1080-pixel screen gives 1080x1440; the measure specs are
            // ignored here.
            float aspectRatio = FinalActivity.capturedBitmap.getWidth() * 1.f
                    / FinalActivity.capturedBitmap.getHeight();

            int width = (int) (screenWidth * 1.f);
            int height = (int) ((1 * screenWidth) * 1.f / aspectRatio);

            setMeasuredDimension(width, height);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Factors multiply across the gesture, e.g. 1.5 then 1.6 give 2.4, which the clamp
            // cuts to 2.0.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.5f, Math.min(scaleFactor, 2.0f));
            if (selectedIndex != -1)
                stickers.get(selectedIndex).setScale(scaleFactor);
            invalidate();
            return true;
        }
    }

    class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            // Long press offers erasing only when a down has already selected a sticker.
            if (selectedIndex != -1)
                showEraseDialog(selectedIndex, 's');
        }
    }
}
