package unnamed;

import android.content.Context;

/**
 * Toy camera: saturated, contrasty, strong vignette.
 */
public class LomofiFilter extends ImageFilter {

    public LomofiFilter(Context context) {
        // Saturation is raised by 40%, and the corners fall to 45% brightness through mix(0.45,
        // 1.0, v).
        super(grade("c = mix(vec3(l), c, 1.4); c = (c - 0.5) * 1.25 + 0.5; c *= mix(0.45, 1.0, v);"), 0);
    }
}
