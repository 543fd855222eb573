// Stands in, under Robolectric, for GPUImage's GPU rendering (there is no GPU or EGL here):
// the "filtered" bitmap is a copy of its input.
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        if (recycle) bitmap.recycle();
        return copy;
    }
}
