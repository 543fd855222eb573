package unnamed;

/**
 * ThumbnailAdapter3 passes an item position to onColorSelected.
 */
public interface ColorChangeListener {

    public void onColorChanged(int color);
    public void onColorSelected(int position);
}
