/*
 * Uses GPUImage's stock pass-through fragment shader and binds no extra textures.
 */
package unnamed;

import android.content.Context;

/**
 * Leaves the picture unchanged.
 */
public class NormalFilter extends ImageFilter {

    public NormalFilter(Context context) {
        super(NO_FILTER_FRAGMENT_SHADER, 0);
    }
}
