package unnamed;

import android.content.Context;

/**
 * Faded and soft: less colour, raised blacks, a warm hint.
 */
public class SerriaFilter extends ImageFilter {

    public SerriaFilter(Context context) {
        // Where c and l are 0 the result is (0.15, 0.13, 0.11), so blacks are raised.
        super(grade("c = mix(vec3(l), c, 0.75) * 0.82 + vec3(0.15, 0.13, 0.11);"), 0);
    }
}
