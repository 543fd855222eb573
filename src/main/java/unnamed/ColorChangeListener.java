package unnamed;

/**
 * ThumbnailAdapter3 passes an item position to onBackgroundSelected.
 */
public interface ColorChangeListener {

    public void onColorChanged(int color);
    public void onBackgroundSelected(int position);
}
