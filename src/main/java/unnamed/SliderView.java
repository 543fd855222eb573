/*
 * A slider base class whose subclasses draw the bar and handle and take new values. onSizeChanged
 * makes two offscreen bitmaps and paints the bar once. onDraw clears bitmap, copies the bar in,
 * has the handle drawn at value's spot and puts the result on screen. Touches set value from their
 * x position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with a round handle; value runs from 0 at the bar's left end to 1 at its right.
 * Bar and handle are drawn into bitmap first, so a CLEAR paint in drawHandle cuts through the bar.
 */
public abstract class SliderView extends View {
    protected Bitmap bitmap;
    protected Canvas bitmapCanvas;
    protected Bitmap bar;
    protected Canvas barCanvas;
    protected float value = 1;
    protected int barHeight;
    protected float handleRadius;
    protected int barOffsetX;

    public SliderView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives a 16 px bar and a 24 px handle radius.
        barHeight = Math.round(8 * density);
        handleRadius = 12 * density;
        // The handle centre reaches both ends of the bar without being cut off.
        barOffsetX = Math.round(handleRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken as given; height asks for three handle radii unless the parent's spec
        // limits it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(Math.round(handleRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects zero sizes, so nothing is made until the view has a real
        // size.
        if (w > 0 && h > 0) {
            createBitmaps();
            updateBar();
        }
    }

    protected void createBitmaps() {
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // Inset by the radius on each side: a 300 px view with a 24 px radius gives a 252 px bar.
        // max keeps it at least 1 px on a narrow view.
        bar = Bitmap.createBitmap(Math.max(1, getWidth() - barOffsetX * 2), barHeight, Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(bar);
    }

    protected void updateBar() {
        bar.eraseColor(0);
        drawBar(barCanvas);
    }

    protected abstract void drawBar(Canvas c);

    protected abstract void drawHandle(Canvas c, float cx, float cy);

    protected abstract void onValueChanged(float v);

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        bitmap.eraseColor(0);
        bitmapCanvas.drawBitmap(bar, barOffsetX, (getHeight() - barHeight) / 2f, null);
        // With a 24 px offset and a 252 px bar, value 0.5 puts the handle centre at x = 150.
        drawHandle(bitmapCanvas, barOffsetX + value * bar.getWidth(), getHeight() / 2f);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (bar == null) {
                    return false;
                }
                // The reverse of the handle position, clamped to 0..1. A touch at x = 10 gives (10
                // - 24) / 252 < 0, so the value is 0.
                value = Math.max(0, Math.min(1, (event.getX() - barOffsetX) / bar.getWidth()));
                onValueChanged(value);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
