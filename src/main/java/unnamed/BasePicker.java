/*
 * Shared base for the wheel pickers: it holds the PickerState and a list of ColorPoint objects
 * that draw() fills, and setState swaps the state and empties that list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

abstract public class BasePicker implements Picker {
    protected PickerState state;
    protected List<ColorPoint> points;

    public BasePicker() {
        points = new ArrayList<>();
    }

    @Override
    public void setState(PickerState state) {
        this.state = state;
        points.clear();
    }

    @Override
    public PickerState getState() {
        if (state == null) {
            state = new PickerState();
        }

        return state;
    }

    @Override
    public List<ColorPoint> getPoints() {
        return points;
    }

    protected int alphaValue() {
        // Reads state directly, so setState must be called first; an alpha of 0.5 gives
        // round(127.5) = 128.
        return Math.round(state.alpha * 255);
    }

    // how many circles of radius r fit around a ring of the given radius
    protected int ringPointCount(float ringRadius, float r) {
        // At ring radius 0 the ratio is infinite, so asin gives NaN, the cast gives 0 and the
        // result is 1; the centre ring therefore holds one point.
        return Math.max(1, (int) (3.063052912151454 / Math.asin(r / ringRadius) + 0.5));
    }
}
