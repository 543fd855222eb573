/*
 * Contract for the colour-wheel renderers: take a PickerState, draw from it, and expose the
 * resulting colour points.
 */
package unnamed;

import java.util.List;

public interface Picker {
    void setState(PickerState state);

    PickerState getState();

    List<ColorPoint> getPoints();

    void draw();
}
