/*
 * Builds the same square image cells as the gallery adapter, but for an AbsListView parent such as
 * a GridView, hence AbsListView.LayoutParams. Each position shows the drawable at that index,
 * sized to screenWidth / 7.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GridImageAdapter extends BaseAdapter {
	private Context context;
	int imageSize;
	Integer[] imageIds;
	int screenWidth;

	public GridImageAdapter(Context c, Integer[] imageids) {
		context = c;
		imageIds = imageids;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		imageSize = screenWidth / 7;
	}

	public int getCount() {
		return imageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Creates a new ImageView per call, ignoring convertView; FIT_XY fills the square even when
	 * the drawable's aspect ratio differs.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageIds[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Set padding
		imageView.setPadding(0, 0, 0, 0);
		// Set the Width & Height of the individual Icons
		imageView.setLayoutParams(new AbsListView.LayoutParams(imageSize,
				imageSize));
		return imageView;

	}

}
