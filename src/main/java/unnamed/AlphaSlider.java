/*
 * Draws an alpha slider: a checkerboard bar overlaid with the selected colour fading from
 * transparent to opaque, and a round handle that shows the colour at the current slider value.
 * setColor stores the colour, derives the slider value from it and redraws the bar only once a
 * bitmap exists. Slider changes are pushed to an attached ColorPickerView through onValueChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public class AlphaSlider extends SliderView
{
  private Paint checkerPaint = PaintHelper.newPaintBuilder().getPaint();
  private Paint barPaint = PaintHelper.newPaintBuilder().getPaint();
  private Paint handlePaint = PaintHelper.newPaintBuilder().getPaint();
  private Paint border = PaintHelper.newPaintBuilder().setColor(Color.WHITE).setXfermode(PorterDuff.Mode.CLEAR).getPaint();

  public int selectedColor;
  private ColorPickerView colorPicker;

  public AlphaSlider(Context context)
  {
    super(context);
  }

  @Override protected void createBitmaps()
  {
    super.createBitmaps();
    // Checker cells are sized from half the bar height; createShader then rounds this down to an
    // even number of at least 8.
    checkerPaint.setShader(PaintHelper.createShader(barHeight / 2));
  }

  @Override protected void drawBar(Canvas c)
  {
    int w = c.getWidth();
    int h = c.getHeight();

    c.drawRect(0, 0, w, h, checkerPaint);

    // Gives about 256 strips across the bar, none narrower than 2 px.
    int stripWidth = Math.max(2, w / 256);

    for (int x = 0; x <= w; x += stripWidth) {
      barPaint.setColor(selectedColor);
      // setAlpha overrides the colour's own alpha, so alpha climbs from 0 at x = 0 to 255 at x = w
      // - 1; with w = 512 the strip at x = 256 gets round(256 / 511 * 255) = 128.
      barPaint.setAlpha(Math.round(x / (float)(w - 1) * 0xFF));
      c.drawRect(x, 0, x + stripWidth, h, barPaint);
    }
  }

  @Override protected void onValueChanged(float v)
  {
    if (colorPicker != null) {
      colorPicker.setAlphaValue(v);
    }
  }

  @Override protected void drawHandle(Canvas c, float cx, float cy)
  {
    handlePaint.setColor(selectedColor);
    handlePaint.setAlpha(Math.round(value * 0xFF));
    // The CLEAR xfermode erases a full-radius disc. The checker shows behind the inner disc only
    // when the value is below 1.
    c.drawCircle(cx, cy, handleRadius, border);
    if (value < 1) {
      c.drawCircle(cx, cy, handleRadius * .75f, checkerPaint);
    }
    c.drawCircle(cx, cy, handleRadius * .75f, handlePaint);
  }

  public void setColorPicker(ColorPickerView colorPicker)
  {
    this.colorPicker = colorPicker;
  }

  public void setColor(int color)
  {
    selectedColor = color;
    value = ColorUtils.getAlphaPercent(color);

    if (bitmap != null) {
      updateBar();
      invalidate();
    }
  }
}
