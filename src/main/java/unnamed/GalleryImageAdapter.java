/*
 * Shows a fixed list of drawable resources as square images inside a Gallery. Each cell is sized
 * to one seventh of the screen width; for example, 1080 pixels gives 154-pixel squares after
 * integer division.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryImageAdapter extends BaseAdapter{
	private Context context;
	int imageSize;
	Integer[] imageIds;
	int screenWidth;
	 public GalleryImageAdapter(Context c, Integer[] imageids) {
		 context = c;
		 imageIds=imageids;
		 screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		 imageSize=screenWidth/7;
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
	     * convertView is never reused, so every call builds a new view. FIT_XY stretches each
	     * image to fill the square whatever its aspect ratio, and Gallery.LayoutParams matches the
	     * Gallery parent.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	       ImageView imageView = new ImageView (context); 
	        
	        imageView.setImageResource(imageIds[position]);
	       imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        //Set padding
	        imageView.setPadding(0,0,0,0);
	        // Set the Width & Height of the individual Icons
	        
	        imageView.setLayoutParams(new Gallery.LayoutParams(imageSize,imageSize));
	        return imageView;
	    }


}
