package unnamed;

/**
 * Told the colour the user has picked on the wheel, as an ARGB int.
 */
public interface ColorSelectedListener {
    /**
     * ColorPickerView fires this once per gesture, on finger lift; slider changes alone do not
     * fire it.
     */
    void onColorSelected(int color);
}
