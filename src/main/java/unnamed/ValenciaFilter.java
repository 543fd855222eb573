package unnamed;

import android.content.Context;

/**
 * Faded warmth: slightly muted with a red-orange tint.
 */
public class ValenciaFilter extends ImageFilter {

    public ValenciaFilter(Context context) {
        // Where c and l are 0 the result is (0.09, 0.05, 0.02), a warm lift of the blacks.
        super(grade("c = mix(vec3(l), c, 0.9) * 0.9 + vec3(0.09, 0.05, 0.02);"), 0);
    }
}
