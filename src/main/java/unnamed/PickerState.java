/*
 * Mutable set of drawing parameters that the pickers read: ring count, wheel width, dot radius,
 * margin, alpha and brightness as fractions, and the target Canvas.
 */
package unnamed;

import android.graphics.Canvas;

public class PickerState {
    public int count;
    public float width;
    public float radius;
    public float margin;
    public float alpha;
    public float brightness;
    public Canvas canvas;
}
