/*
 * Pairs a Context with a ColorChangeListener in package-visible fields and has no behaviour of its
 * own.
 */
package unnamed;

import android.content.Context;

public class ColorCallbackHolder {
    ColorChangeListener callback;
    Context context;

    public ColorCallbackHolder(Context context, ColorChangeListener callback) {
        this.callback = callback;
        this.context = context;
    }
}
