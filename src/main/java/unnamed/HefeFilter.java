/*
 * Raises saturation by 30% and contrast by 20% around mid-grey, warms the colour and darkens the
 * edges by the vignette weight.
 */
package unnamed;

import android.content.Context;

/**
 * Rich and warm: saturated, contrasty, vignetted.
 */
public class HefeFilter extends ImageFilter {

    public HefeFilter(Context context) {
        super(grade("c = mix(vec3(l), c, 1.3); c = (c - 0.5) * 1.2 + 0.5; c *= vec3(1.06, 1.03, 0.92) * mix(0.7, 1.0, v);"), 0);
    }
}
