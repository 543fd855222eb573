/*
 * Draws a colour wheel as rings of equal-sized dots. Hue is set by angle, saturation by distance
 * from the centre, and brightness and alpha by the state. Each dot's position and HSV are written
 * into the points list in order, reusing existing entries and appending when the list is shorter.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

public class SolidWheelPicker extends BasePicker {
    private Paint paint = PaintHelper.newPaintBuilder().getPaint();
    private float[] hsv = new float[3];

    @Override
    public void draw() {
        int nColorPoints = points.size();
        int pointIndex = 0;
        float cx = state.canvas.getWidth() / 2f;
        // The centre uses half the width on both axes, so the wheel is centred on a square canvas.
        float cy = cx;

        int nRings = state.count;
        float distance = state.width;

        for (int ring = 0; ring < nRings; ring++) {
            // With 3 rings and a width of 100, the rings sit at 0, 50 and 100, giving saturations
            // 0, 0.5 and 1.
            float currentDistance = distance * (ring / (float) (nRings - 1));
            float radius = state.radius;
            int nPointsOnRing = ringPointCount(currentDistance, radius);

            for (int pointOnRing = 0; pointOnRing < nPointsOnRing; pointOnRing++) {
                // Rings 0, 2, 4 and so on start half a step round, which staggers dots between
                // neighbouring rings; angles stay below 2π, so hue stays below 360.
                double ringStartAngle = Math.PI / nPointsOnRing * ((ring + 1) % 2);
                double angle = ringStartAngle + Math.PI * 2 * pointOnRing / nPointsOnRing;
                float cX = cx + (float) (currentDistance * Math.cos(angle));
                float cY = cy + (float) (currentDistance * Math.sin(angle));

                hsv[0] = (float) (180 * angle / Math.PI);
                hsv[1] = currentDistance / distance;
                hsv[2] = state.brightness;

                paint.setColor(Color.HSVToColor(hsv));
                paint.setAlpha(alphaValue());

                // Each drawn dot is smaller than its spacing radius by margin, which leaves gaps
                // between dots.
                state.canvas.drawCircle(cX, cY, radius - state.margin, paint);

                if (pointIndex >= nColorPoints) {
                    points.add(new ColorPoint(cX, cY, hsv));
                } else {
                    ColorPoint point = points.get(pointIndex);
                    point.set(cX, cY, hsv);
                }

                pointIndex++;
            }
        }
    }
}
