package unnamed;

import android.content.Context;

/**
 * Cross-processed: hard contrast, blue shadows, yellow highlights, dark corners.
 */
public class XproIIFilter extends ImageFilter {

    public XproIIFilter(Context context) {
        // Contrast 1.3 around 0.5: 0.2 becomes 0.11 and 0.8 becomes 0.89.
        super(grade("c = (c - 0.5) * 1.3 + 0.5; c *= mix(vec3(0.88, 0.95, 1.15), vec3(1.1, 1.06, 0.82), l); c *= mix(0.6, 1.0, v);"), 0);
    }
}
