/*
 * A square view that draws a colour wheel into an offscreen bitmap through a Picker and lets the
 * user choose a colour by touch. Hue and saturation come from the nearest drawn ColorPoint.
 * Lightness and alpha are stored apart and come from the initial colour or the linked sliders;
 * getSelectedColor combines all four. The bitmap exists only after onSizeChanged, so drawing and
 * the selection marker wait for the first layout. Touches push the new colour to the sliders on
 * each down, move and up, and notify listeners only on release.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square wheel of colour circles drawn by a Picker: hue follows the angle, saturation the
 * distance from the centre, and lightness and alpha come from the sliders. A touch picks the
 * nearest circle's hue and saturation.
 */
public class ColorPickerView extends View {
    public enum WheelType {
        FLOWER, CIRCLE
    }

    /**
     * Kept in step with picker by setWheelType; drawPicker also reads it to size the wheel.
     */
    private WheelType wheelType = WheelType.FLOWER;
    private Picker picker = new WheelPicker();
    /**
     * Read only in drawPicker, so a new density shows at the next redraw or resize.
     */
    private int density = 10;
    private float lightness = 1;
    private float alpha = 1;
    // Hue and saturation of the selected colour; lightness and alpha are kept apart.
    private float[] hsv = {0, 0, 1};
    /**
     * Null until the first layout or while the picker has no points; onDraw then skips the marker.
     */
    private ColorPoint currentPoint;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint selection = PaintHelper.newPaintBuilder().setStyle(Paint.Style.STROKE)
            .setStrokeWidth(3).setColor(Color.WHITE).getPaint();
    private List<ColorSelectedListener> listeners = new ArrayList<>();
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WheelType wheelType) {
        this.wheelType = wheelType;
        // Any type other than CIRCLE gets the flower picker.
        picker = wheelType == WheelType.CIRCLE ? new SolidWheelPicker() : new WheelPicker();
    }

    // Rings on the wheel; the pickers need at least 2.
    public void setDensity(int density) {
        this.density = density;
    }

    public void setInitialColor(int color) {
        // colorToHSV fills all three slots; the value slot is copied to lightness because
        // getSelectedColor overwrites hsv[2] from that field.
        Color.colorToHSV(color, hsv);
        lightness = hsv[2];
        // Example: 0x80FF0000 gives alpha 128 / 255, about 0.502.
        alpha = ColorUtils.getAlphaPercent(color);
    }

    public void addOnColorSelectedListener(ColorSelectedListener listener) {
        listeners.add(listener);
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        // Each link is two-way: the slider keeps this view and starts from the current colour.
        slider.setColorPicker(this);
        slider.setColor(getSelectedColor());
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.setColorPicker(this);
        slider.setColor(getSelectedColor());
    }

    public int getSelectedColor() {
        // Writes lightness into the shared hsv array before converting. Example: alpha 0.5 gives
        // Math.round(127.5) = 128.
        hsv[2] = lightness;
        return Color.HSVToColor(Math.round(alpha * 255), hsv);
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        // A lightness change alters the colour the alpha slider shows, so that slider is updated.
        // Listeners are not told of slider changes, only of wheel releases.
        if (alphaSlider != null) {
            alphaSlider.setColor(getSelectedColor());
        }
        redraw();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        redraw();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the width, shrunk to the height when the height is constrained. Example: 900
        // wide and at most 600 tall measures 600 x 600.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmap, if any.
        if (w <= 0 || h <= 0) {
            return;
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // A new size moves every circle, so the picker starts a fresh point list.
        picker.setState(picker.getState());
        drawPicker();
        // The initial colour is marked at the circle nearest to its place on the wheel.
        PickerState state = picker.getState();
        double angle = Math.toRadians(hsv[0]);
        // Turns hue and saturation back into a place on the wheel. For a 600 px view at density 10
        // on the flower wheel, state.width is 300 - 15 * 1.6 = 276, so hue 90 and saturation 1
        // give (300, 576).
        currentPoint = nearestPoint(w / 2f + (float) (hsv[1] * state.width * Math.cos(angle)),
                w / 2f + (float) (hsv[1] * state.width * Math.sin(angle)));
    }

    private void redraw() {
        // Before the first layout there is no bitmap; only invalidate runs, and onDraw then
        // returns early.
        if (bitmap != null) {
            drawPicker();
        }
        invalidate();
    }

    private void drawPicker() {
        // Cleared to transparent so circles from the previous draw do not remain.
        bitmap.eraseColor(0);
        float half = bitmap.getWidth() / 2f;
        PickerState state = picker.getState();
        state.count = density;
        // Neighbouring rings lie about two radii apart; the flower's outer circles grow to about
        // 1.6 radii, so its outer ring sits further in.
        state.radius = half / (density * 2f);
        state.width = half - state.radius * (wheelType == WheelType.FLOWER ? 1.6f : 1f);
        // For a 600 px view at density 10: radius 15, width 276 on the flower wheel or 285 on the
        // circle wheel, margin 1.5.
        state.margin = state.radius * 0.1f;
        state.alpha = alpha;
        state.brightness = lightness;
        state.canvas = bitmapCanvas;
        picker.draw();
    }

    /**
     * Linear scan over every drawn point by squared distance; the first of equally near points
     * wins, and the result is null when there are no points.
     */
    private ColorPoint nearestPoint(float x, float y) {
        ColorPoint nearest = null;
        float best = Float.MAX_VALUE;
        for (ColorPoint point : picker.getPoints()) {
            float d = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            if (d < best) {
                best = d;
                nearest = point;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (currentPoint != null) {
            // The marker ring uses the wheel's circle radius, so it outlines the picked circle.
            canvas.drawCircle(currentPoint.x, currentPoint.y, picker.getState().radius, selection);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up all select; other actions, such as cancel, fall through to the default
        // handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                ColorPoint point = nearestPoint(event.getX(), event.getY());
                if (point == null) {
                    // With no points drawn yet, the touch is not consumed.
                    return false;
                }
                currentPoint = point;
                hsv[0] = point.hsv[0];
                hsv[1] = point.hsv[1];
                int color = getSelectedColor();
                if (lightnessSlider != null) {
                    lightnessSlider.setColor(color);
                }
                if (alphaSlider != null) {
                    alphaSlider.setColor(color);
                }
                // Only release notifies listeners, so a drag reports one final colour.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    for (ColorSelectedListener listener : listeners) {
                        listener.onColorSelected(color);
                    }
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
