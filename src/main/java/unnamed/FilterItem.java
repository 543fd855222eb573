/*
 * Holds one filter's preview thumbnail and display name for an adapter row.
 */
package unnamed;

import android.graphics.Bitmap;

public class FilterItem {
	public Bitmap thumbnail;
	public String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
