package unnamed;

import android.content.Context;

/**
 * Cool and crisp: more contrast, blue cast.
 */
public class HudsonFilter extends ImageFilter {

    public HudsonFilter(Context context) {
        // The contrast step turns a channel of 0.8 into 0.845; blue is then raised by 12%.
        super(grade("c = (c - 0.5) * 1.15 + 0.5; c *= vec3(0.9, 1.0, 1.12);"), 0);
    }
}
