package unnamed;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * One layer of the PIP camera picture: the effect's source image, its mask, or the camera. The
 * camera is placed as the PIP editor places its photo (BitmapSticker): centred on the effect's
 * window and scaled to cover it. The window is given in pixels of the mask, which is drawn
 * viewWidth square; as in the editor, top and bottom run across the picture and left and right
 * down it.
 */
public class PipLayer {
    public boolean isCamera;
    public boolean isMask;
    public int rotation;
    public boolean flipped;
    public int viewWidth;
    public Bitmap bitmap;
    // Centre and size of the window in view pixels.
    public float centerX, centerY, width, height;
    float scale = 1f;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // bounds are {top, left, bottom, right} of the info.json coordinate.
    public void setBounds(float[] bounds, int maskWidth) {
        // Mask pixels to view pixels: a 720-wide mask on a 1080 view gives 1.5. Must run before
        // setSize, which uses it.
        scale = (float) viewWidth / maskWidth;
        // bounds[0] and bounds[2] are top and bottom, which run across, so they give centerX: top
        // 100 and bottom 300 give 200 mask pixels, 300 view pixels at scale 1.5.
        centerX = (bounds[0] + bounds[2]) / 2 * scale;
        centerY = (bounds[1] + bounds[3]) / 2 * scale;
    }

    // height is bottom - top (across) and width right - left (down), as ImageInfo gives them.
    public void setSize(float height, float width) {
        // Swapped on purpose: the extent across the picture becomes width.
        this.width = height * scale;
        this.height = width * scale;
    }

    /**
     * {left, top, right, bottom} in view pixels of a camera picture imageWidth x imageHeight as
     * the sensor gives it, turned by rotation and scaled around the window's centre to cover it.
     */
    public float[] cameraRect(int imageWidth, int imageHeight) {
        // At 90 or 270 degrees the sensor's width lies down the picture.
        boolean turned = rotation % 180 != 0;
        float w = turned ? imageHeight : imageWidth, h = turned ? imageWidth : imageHeight;
        // The larger factor covers the window and crops the other side: a 300 x 300 window and an
        // unturned 640 x 480 image give k = 0.625, a 400 x 300 rectangle.
        float k = Math.max(width / w, height / h);
        return new float[]{centerX - w * k / 2, centerY - h * k / 2, centerX + w * k / 2, centerY + h * k / 2};
    }

    /**
     * Camera texture coordinates at the corners of the whole picture, in GPUImage's CUBE order
     * (bottom-left, bottom-right, top-left, top-right); they fall outside 0..1 where the picture
     * lies outside the camera rectangle. flipped mirrors across the picture, which on a turned
     * camera image is the texture's vertical.
     */
    public float[] cameraCoordinates(int imageWidth, int imageHeight) {
        float[] r = cameraRect(imageWidth, imageHeight);
        boolean turned = rotation % 180 != 0;
        float[] t = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipped && !turned, flipped && turned);
        // Picture corners in view pixels with y down, so CUBE's bottom-left is (0, viewWidth).
        float[] corners = {0, viewWidth, viewWidth, viewWidth, 0, 0, viewWidth, 0};
        float[] out = new float[8];
        for (int i = 0; i < 8; i += 2) {
            // Where this corner lies within the camera rectangle; below 0 or above 1 means outside
            // it.
            float u = (corners[i] - r[0]) / (r[2] - r[0]), v = (corners[i + 1] - r[1]) / (r[3] - r[1]);
            // t[4..5] is the image's top-left, t[6..7] its top-right, t[0..1] its bottom-left.
            out[i] = t[4] + (t[6] - t[4]) * u + (t[0] - t[4]) * v;
            out[i + 1] = t[5] + (t[7] - t[5]) * u + (t[1] - t[5]) * v;
        }
        return out;
    }
}
