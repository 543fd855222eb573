/*
 * Callback interface with one method that receives a float value.
 */
package unnamed;

public interface FloatChangeListener {
    void onValueChanged(float value);
}
