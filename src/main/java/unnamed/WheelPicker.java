/*
 * Draws a colour wheel whose dot size changes from ring to ring. Ring distance comes from
 * state.width, hue from angle, saturation from distance, and brightness and alpha from the state.
 * The number of dots per ring is capped at twice the ring count, and each dot's position and HSV
 * go into the points list, reusing entries and appending as needed.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

public class WheelPicker extends BasePicker {
    private Paint paint = PaintHelper.newPaintBuilder().getPaint();
    private float[] hsv = new float[3];
    private float ringFactor = 1.2f;

    @Override
    public void draw() {
        int nColorPoints = points.size();
        int pointIndex = 0;
        float cx = state.canvas.getWidth() / 2f;
        float cy = cx;

        int nRings = state.count;
        float margin = state.margin;
        float distance = state.width;
        float radius = state.radius;

        for (int ring = 0; ring < nRings; ring++) {
            float rad;
            float circleRadius;
            float currentDistance = distance * (ring / (float) (nRings - 1));
            float offset;

            if (ring == 0) {
                offset = 0;
            } else {
                // Inner rings shrink and outer rings grow; with 4 rings and a radius of 10, rings
                // 1, 2 and 3 get offsets of -3, 0 and 3.
                offset = ringFactor * radius * ((ring - nRings / 2f) / nRings);
            }

            rad = radius + offset;
            // The floor keeps the drawn radius, circleRadius - margin, at 1.5 or more.
            circleRadius = Math.max(1.5f + margin, rad);

            // With 4 rings, no ring holds more than 8 dots.
            int nPointsOnRing = Math.min(ringPointCount(currentDistance, circleRadius), nRings * 2);

            for (int pointOnRing = 0; pointOnRing < nPointsOnRing; pointOnRing++) {
                double ringStartAngle = Math.PI / nPointsOnRing * ((ring + 1) % 2);
                double angle = ringStartAngle + Math.PI * 2 * pointOnRing / nPointsOnRing;
                float px = cx + (float) (currentDistance * Math.cos(angle));
                float py = cy + (float) (currentDistance * Math.sin(angle));

                // Hue is the angle in degrees, and saturation is ring / (nRings - 1).
                hsv[0] = (float) (180 * angle / Math.PI);
                hsv[1] = currentDistance / distance;
                hsv[2] = state.brightness;

                paint.setColor(Color.HSVToColor(hsv));
                paint.setAlpha(alphaValue());

                state.canvas.drawCircle(px, py, circleRadius - margin, paint);

                if (pointIndex >= nColorPoints) {
                    points.add(new ColorPoint(px, py, hsv));
                } else {
                    ColorPoint point = points.get(pointIndex);
                    point.set(px, py, hsv);
                }

                pointIndex++;
            }
        }
    }
}
