package unnamed;

import android.content.Context;

/**
 * Dark and moody: muted purple-brown, deep shadows, heavy vignette.
 */
public class SutroFilter extends ImageFilter {

    public SutroFilter(Context context) {
        // Exponent 1.2 deepens shadows, taking 0.5 to about 0.435; v at 0 then halves the colour.
        super(grade("c = pow(mix(vec3(l), c, 0.6) * vec3(1.0, 0.9, 0.96), vec3(1.2)); c *= mix(0.5, 1.0, v);"), 0);
    }
}
