/*
 * Draws one bitmap on a Canvas around a movable centre, rotated and uniformly scaled about that
 * centre. applyScale scales the centre and fixes the left, right, top and bottom bounds to the
 * bitmap's size around it. translate then moves the centre, clamping it so the scaled bitmap keeps
 * covering those bounds. For that reason applyScale must run before translate.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapSticker {
    public float alpha = 1.0f;
    float scaleX;
    float scaleY;
    float drawTop;
    float drawLeft;
    float left;
    float right;
    float top;
    float bottom;
    ImageInfo info;
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private float scale = 1f;
    private float rotation;
    float centerX;
    float centerY;

    public BitmapSticker(Bitmap bitmap, ImageInfo info) {
        this.bitmap = bitmap;
        this.info = info;
        centerX = (info.top + info.bottom) / 2;
        centerY = (info.left + info.right) / 2;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    /**
     * Multiplies the current centre, so calling this twice compounds the scale.
     */
    public void applyScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        centerX *= scaleX;
        centerY *= scaleY;
        this.left = centerX - bitmap.getWidth() * 0.5f;
        this.right = centerX + bitmap.getWidth() * 0.5f;
        this.top = centerY - bitmap.getHeight() * 0.5f;
        this.bottom = centerY + bitmap.getHeight() * 0.5f;

    }

    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            // Rotation and scale both pivot on the centre, and save/restore keeps them from
            // affecting later drawing on the canvas.
            canvas.rotate(rotation, centerX, centerY);
            canvas.scale(scale, scale, centerX, centerY);
            drawLeft = centerX - bitmap.getWidth() * 0.5f;
            drawTop = centerY - bitmap.getHeight() * 0.5f;
            canvas.drawBitmap(bitmap, drawLeft, drawTop, paint);
            canvas.restore();

        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Example: a 100-pixel-wide bitmap at scale 2, with left 0 and right 100. Moving the centre to
     * 120 puts the scaled left edge at 20, so the centre snaps back to 100. Moving it to -20 puts
     * the right edge at 80, so it snaps to right minus 100, which is 0.
     */
    public void translate(float offsetX, float offsetY) {
        centerX += offsetX;
        centerY += offsetY;
        // Keep the scaled bitmap covering the bounds computed in applyScale
        if (centerX - (bitmap.getWidth() * 0.5f) * scale >= left)
            centerX = (float) (left + (bitmap.getWidth() * 0.5) * scale);
        if (centerX + (bitmap.getWidth() * 0.5f) * scale <= right) {
            centerX = centerX + ((right - centerX) - ((bitmap.getWidth() * 0.5f) * scale));
        }
        if (centerY - (bitmap.getHeight() * 0.5f) * scale >= top) {
            centerY = top + ((bitmap.getHeight() * 0.5f) * scale);
        }
        if (centerY + (bitmap.getHeight() * 0.5f) * scale <= bottom) {
            centerY = centerY + ((bottom - centerY) - ((bitmap.getHeight() * 0.5f) * scale));
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
