package unnamed;

import android.graphics.Bitmap;

/**
 * One filtered thumbnail as FilterLoadTask publishes it: the bitmap, its list position and title.
 */
public class FilterPreview {
	public Bitmap bitmap;
	/**
	 * The list index this thumbnail belongs to.
	 */
	public int position;
	public String title;
}
