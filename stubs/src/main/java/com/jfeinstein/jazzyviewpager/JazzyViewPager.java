// Stands in for JazzyViewPager (com.jfeinstein.jazzyviewpager), which no registry here serves:
// a ViewPager with a tablet page transition over the pages registered per position, and an
// auto-scroll (i()) that moves to the next page at an interval and, with cycle on, wraps from the
// last page to the first (animated when border animation is on).
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {
    /**
     * Only Tablet exists in this stub, unlike JazzyViewPager, whose TransitionEffect also lists
     * Standard and the Cube, Flip, Stack, Zoom, Rotate and Accordion effects.
     */
    public enum TransitionEffect { Tablet }

    private static final int INTERVAL = 1500;
    private static final float TABLET_ANGLE = 30f;
    private final HashMap<Integer, Object> objects = new HashMap<>();
    private TransitionEffect effect;
    private boolean borderAnimation, cycle, autoScroll;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (getCurrentItem() + 1 < count) setCurrentItem(getCurrentItem() + 1, true);
            else if (cycle && count > 1) setCurrentItem(0, borderAnimation);
            schedule();
        }
    };

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** Starts the auto-scroll. */
    public void i() {
        autoScroll = true;
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (autoScroll) postDelayed(next, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(next);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) schedule();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (effect == TransitionEffect.Tablet) {
            tilt(pageAt(position), TABLET_ANGLE * offset);
            tilt(pageAt(position + 1), -TABLET_ANGLE * (1 - offset));
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void tilt(View page, float degrees) {
        if (page == null) return;
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(degrees);
    }

    private View pageAt(int position) {
        Object object = objects.get(position);
        for (int c = 0; object != null && c < getChildCount(); c++) {
            if (getAdapter().isViewFromObject(getChildAt(c), object)) return getChildAt(c);
        }
        return null;
    }
}
