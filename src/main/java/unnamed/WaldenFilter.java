package unnamed;

import android.content.Context;

/**
 * Washed out and pale yellow.
 */
public class WaldenFilter extends ImageFilter {

    public WaldenFilter(Context context) {
        // Black maps to (0.14, 0.13, 0.04) and white to (0.96, 0.95, 0.86).
        super(grade("c = c * 0.82 + vec3(0.14, 0.13, 0.04);"), 0);
    }
}
