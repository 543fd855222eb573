/*
 * Scales colour to 85% and adds a reddish tint that grows in darker pixels.
 */
package unnamed;

import android.content.Context;

/**
 * Seventies print: washed, reddish-pink shadows.
 */
public class Filter1977 extends ImageFilter {

    public Filter1977(Context context) {
        super(grade("c = c * 0.85 + vec3(0.18, 0.08, 0.1) * (1.0 - l);"), 0);
    }
}
