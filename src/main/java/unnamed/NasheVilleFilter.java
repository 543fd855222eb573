package unnamed;

import android.content.Context;

/**
 * Pastel pink: lowered contrast, pink-peach tint.
 */
public class NasheVilleFilter extends ImageFilter {

    public NasheVilleFilter(Context context) {
        // Black becomes (0.14, 0.07, 0.1) and white becomes (1.02, 0.91, 0.9), with red clamped to
        // 1.
        super(grade("c = c * vec3(0.88, 0.84, 0.8) + vec3(0.14, 0.07, 0.1);"), 0);
    }
}
