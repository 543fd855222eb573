package unnamed;

import android.content.Context;

/**
 * Black and white with a touch more contrast.
 */
public class InkwellFilter extends ImageFilter {

    public InkwellFilter(Context context) {
        // Luma below 0.04 becomes pure black and luma above 0.96 pure white.
        super(grade("c = vec3(smoothstep(0.04, 0.96, l));"), 0);
    }
}
