package unnamed;

import android.content.Context;

/**
 * A soft golden glow: midtones lifted and tinted yellow.
 */
public class RiseFilter extends ImageFilter {

    public RiseFilter(Context context) {
        // Exponent 0.8 lifts midtones: 0.5 becomes about 0.574 before the tint.
        super(grade("c = pow(c, vec3(0.8)) + vec3(0.05, 0.03, -0.03);"), 0);
    }
}
