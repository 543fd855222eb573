/*
 * Creates anti-aliased Paint objects through a small builder and makes tiled checkerboard shaders,
 * which the sliders draw behind translucent colours. Each builder wraps one Paint; every setter
 * changes that Paint and returns the builder, and getPaint returns the same Paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class PaintHelper {
    public static PaintBuilder newPaintBuilder() {
        return new PaintBuilder();
    }

    public static Shader createShader(int cellSize) {
        // Rounds down to an even size with a floor of 8, so 13 gives 12 and 5 gives 8.
        cellSize = Math.max(8, cellSize / 2 * 2);
        Bitmap bitmap = createCheckerBitmap(cellSize);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    private static Bitmap createCheckerBitmap(int size) {
        Paint p = newPaintBuilder().getPaint();
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The size is even here, so halfSize is exact; a 12 px bitmap holds four 6 px squares.
        int halfSize = Math.round(size / 2f);

        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 2; row++) {
                // Squares on the same diagonal share a colour, so the REPEAT tiling forms a
                // continuous checkerboard.
                if ((col + row) % 2 == 0) {
                    p.setColor(0xFFFFFFFF);
                } else {
                    p.setColor(0xFFD0D0D0);
                }

                c.drawRect(
                        col * halfSize,
                        row * halfSize,
                        (col + 1) * halfSize,
                        (row + 1) * halfSize,
                        p
                );
            }
        }

        return b;
    }

    public static class PaintBuilder {
        private Paint paint;

        /**
         * Private, so instances come only from newPaintBuilder.
         */
        private PaintBuilder() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        public PaintBuilder setColor(int color) {
            paint.setColor(color);
            return this;
        }

        public PaintBuilder setStyle(Paint.Style style) {
            paint.setStyle(style);
            return this;
        }

        public PaintBuilder setStrokeWidth(float width) {
            paint.setStrokeWidth(width);
            return this;
        }

        public PaintBuilder setXfermode(PorterDuff.Mode mode) {
            // A new PorterDuffXfermode is created on each call.
            paint.setXfermode(new PorterDuffXfermode(mode));
            return this;
        }

        public PaintBuilder setShader(Shader shader) {
            paint.setShader(shader);
            return this;
        }

        public Paint getPaint() {
            return paint;
        }
    }
}
