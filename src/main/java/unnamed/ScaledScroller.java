package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll duration is multiplied by a factor. A factor greater than 1.0 makes
 * scrolling slower and vice versa.
 */
public class ScaledScroller extends Scroller {

    private double scrollFactor = 1;

    public ScaledScroller(final Context context, final Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(final double factor) {
        scrollFactor = factor;
    }

    @Override
    public void startScroll(final int startX, final int startY, final int dx, final int dy,
                            final int duration) {
        // Only the duration is scaled and the product is truncated to int: 250 ms at factor 1.5
        // becomes 375 ms, and 0.001 at 250 ms becomes 0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
