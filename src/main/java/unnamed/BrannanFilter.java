package unnamed;

import android.content.Context;

/**
 * Metallic: high contrast, low saturation, yellow-green cast.
 */
public class BrannanFilter extends ImageFilter {

    public BrannanFilter(Context context) {
        // The contrast step maps 0.2 to 0.095 and 0.8 to 0.905; mix then keeps 70% of the colour.
        super(grade("c = (c - 0.5) * 1.35 + 0.5; c = mix(vec3(l), c, 0.7) * vec3(1.04, 1.06, 0.86);"), 0);
    }
}
