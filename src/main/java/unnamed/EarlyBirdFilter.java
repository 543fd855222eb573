package unnamed;

import android.content.Context;

/**
 * Old print: half sepia, faded, darkened edges.
 */
public class EarlyBirdFilter extends ImageFilter {

    public EarlyBirdFilter(Context context) {
        // Corners drop to 70% brightness through mix(0.7, 1.0, v); the +0.05 lifts the blacks.
        super(grade("c = mix(c, l * vec3(1.15, 1.0, 0.75), 0.5) + 0.05; c *= mix(0.7, 1.0, v);"), 0);
    }
}
