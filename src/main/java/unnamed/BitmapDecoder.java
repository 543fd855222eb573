/*
 * Decodes an image from a content URI at reduced resolution in two passes. A bounds-only decode
 * reads the size into an Options object, calculateSampleSize turns that size into a sample factor,
 * and a full decode then applies the factor. The same Options object carries the size from one
 * pass to the next, so the steps must run in this order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    /**
     * Returns 1 when the image fits both limits; otherwise it returns the smaller of the rounded
     * height and width ratios. For example, 4000x3000 against 1000x1000 gives a width ratio of 4
     * and a height ratio of 3, so 3. A side well under its limit can round to 0: a width of 2000
     * against 500 with a height of 300 against 800 gives 4 and 0, so 0.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            final int heightRatio = Math.round((float) rawHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) rawWidth / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeStream(stream, null, options);
        if (stream != null) try { stream.close(); } catch (IOException ex) { ex.printStackTrace(); }
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        InputStream stream2 = null;
        try {
            // A second stream is opened because the first one has already been consumed by the
            // bounds pass. Each stream is closed after its decode.
            stream2 = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, options);
        if (stream2 != null) try { stream2.close(); } catch (IOException ex) { ex.printStackTrace(); }
        return bitmap;
    }
}
