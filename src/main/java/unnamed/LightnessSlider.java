/*
 * Draws a lightness slider for the selected colour: the bar steps the HSV value from dark to full
 * while hue and saturation stay fixed. The handle shows the colour at the current slider value.
 * Slider changes go to an attached ColorPickerView through setLightness, and setColor sets the
 * value from the colour and redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public class LightnessSlider extends SliderView {
    private Paint barPaint = PaintHelper.newPaintBuilder().getPaint();
    private Paint handlePaint = PaintHelper.newPaintBuilder().getPaint();
    private Paint border = PaintHelper.newPaintBuilder().setColor(Color.WHITE).setXfermode(PorterDuff.Mode.CLEAR).getPaint();

    private int selectedColor;
    private ColorPickerView colorPicker;

    public LightnessSlider(Context context) {
        super(context);
    }

    @Override
    protected void drawBar(Canvas c) {
        int w = c.getWidth();
        int h = c.getHeight();
        int stripWidth = Math.max(2, w / 256);
        float[] hsv = new float[3];

        Color.colorToHSV(selectedColor, hsv);

        for (int x = 0; x <= w; x += stripWidth) {
            // V runs from 0 at x = 0 to 1 at x = w - 1; with w = 300, x = 150 gives 150 / 299 ≈
            // 0.50.
            hsv[2] = x / (float) (w - 1);
            barPaint.setColor(Color.HSVToColor(hsv));
            c.drawRect(x, 0, x + stripWidth, h, barPaint);
        }
    }

    @Override
    protected void onValueChanged(float v) {
        if (colorPicker != null) {
            colorPicker.setLightness(v);
        }
    }

    @Override
    protected void drawHandle(Canvas c, float cx, float cy) {
        handlePaint.setColor(ColorUtils.colorAtLightness(selectedColor, value));
        // The CLEAR disc erases the bar under the handle before the smaller coloured disc is drawn
        // inside it.
        c.drawCircle(cx, cy, handleRadius, border);
        c.drawCircle(cx, cy, handleRadius * 0.75f, handlePaint);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    public void setColor(int color) {
        selectedColor = color;
        value = ColorUtils.lightnessOfColor(color);

        // While bitmap is null only the fields change and nothing is redrawn.
        if (bitmap != null) {
            updateBar();
            invalidate();
        }
    }
}
