package unnamed;

import android.content.Context;

/**
 * Burnt orange: reds raised, blues pushed down, saturated.
 */
public class LordKelvinFilter extends ImageFilter {

    public LordKelvinFilter(Context context) {
        // An exponent of 0.8 raises red (0.5 becomes about 0.57); 1.5 lowers blue (0.5 becomes
        // about 0.35).
        super(grade("c = mix(vec3(l), pow(c, vec3(0.8, 1.0, 1.5)), 1.2);"), 0);
    }
}
