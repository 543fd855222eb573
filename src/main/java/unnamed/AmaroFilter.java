package unnamed;

import android.content.Context;

/**
 * Brighter, lifted shadows, a little warm.
 */
public class AmaroFilter extends ImageFilter {

    public AmaroFilter(Context context) {
        // No extra textures. c * 0.88 + 0.1 maps black to 0.1 and white to 0.98 before the tint.
        super(grade("c = c * 0.88 + 0.1; c *= vec3(1.05, 1.0, 0.94);"), 0);
    }
}
