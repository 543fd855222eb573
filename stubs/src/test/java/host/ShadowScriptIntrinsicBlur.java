// Stands in, under Robolectric, for RenderScript's blur (it runs here but leaves its output empty):
// forEach copies the input allocation's bitmap into the output allocation's bitmap, unblurred.
package host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    @RealObject
    private ScriptIntrinsicBlur realBlur;

    @Implementation
    protected void forEach(Allocation output) {
        Allocation input = ReflectionHelpers.getField(realBlur, "mInput");
        Bitmap from = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap to = ReflectionHelpers.getField(output, "mBitmap");
        int width = Math.min(from.getWidth(), to.getWidth()), height = Math.min(from.getHeight(), to.getHeight());
        int[] pixels = new int[width * height];
        from.getPixels(pixels, 0, width, 0, 0, width, height);
        to.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
