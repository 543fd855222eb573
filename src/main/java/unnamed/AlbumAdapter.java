/*
 * Feeds a grid with one square cell per ImageFolder in albums. Each cell shows the folder's cover
 * image, loaded through Glide, and then either the folder's name and item count or, in selection
 * mode, a check mark driven by the selected array. getView inflates a cell only when no recycled
 * view is passed in, sizes its thumbnail from the screen width, and caches the child views in an
 * AlbumViewHolder stored as the view's tag. setAlbums swaps the list that getCount and getView
 * read, but it does not call notifyDataSetChanged itself.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {


    String[] columns = {"_data", "image_id"};

    AlphaAnimation fadeIn;
    Boolean selectionMode;
    int thumbWidth;
    int columnWidth;
    float density;
    int sampleSize = 2;
    int screenWidth;
    Context context;
    Drawable placeholder;
    WindowManager windowManager;
    Display display;
    BitmapFactory.Options decodeOptions;
    boolean[] selected;
    GalleryFragment listener;
    ArrayList<String> imagePaths;
    ArrayList<ImageFolder> albums;

    @SuppressLint("NewApi")
    public AlbumAdapter(Context context, ArrayList<String> imagePaths, Boolean selectionMode, ArrayList<ImageFolder> albums, GalleryFragment listener) {
        this.imagePaths = imagePaths;
        this.albums = albums;
        this.selectionMode = selectionMode;
        this.context = context;
        density = this.context.getResources().getDisplayMetrics().density;
        placeholder = context.getResources().getDrawable(
                R.drawable.color_drawable);
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // Captured once in the constructor; every later cell size is derived from this width.
        screenWidth = display.getWidth();
        decodeOptions = new BitmapFactory.Options();
        // An inSampleSize of 2 makes BitmapFactory decode at half the width and half the height,
        // which is a quarter of the pixels.
        decodeOptions.inSampleSize = sampleSize;
        // Fades from fully transparent to opaque over 1000 ms.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        this.listener = listener;
    }

    public void setAlbums(ArrayList<ImageFolder> albums) {
        this.albums = albums;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.image_thumb, null);
            AlbumViewHolder viewHolder = new AlbumViewHolder();
            viewHolder.thumbnailView = (ImageView) convertView
                    .findViewById(R.id.image_thumbil);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.album_name);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.no_of_item);
            ViewGroup.LayoutParams params = viewHolder.thumbnailView
                    .getLayoutParams();
            // Example: a 1080-pixel-wide screen with 3 columns gives square 360 by 360 thumbnails,
            // and thumbWidth and columnWidth keep the same value.
            int columns = context.getResources().getInteger(
                    R.integer.no_of_columns);
            params.height = screenWidth / columns;
            params.width = screenWidth / columns;
            thumbWidth = screenWidth / columns;
            columnWidth = screenWidth / columns;
            viewHolder.thumbnailView.setLayoutParams(params);
            convertView.setTag(viewHolder);
        }

        // Fresh and recycled views both reach here with a holder tag, so the code below rebinds
        // every field; otherwise a recycled cell would keep the previous album's image and text.
        AlbumViewHolder holder = (AlbumViewHolder) convertView.getTag();
        convertView.findViewById(R.id.text).setVisibility(View.VISIBLE);
        // Resets to the preview drawable first, so a recycled cell never shows another album's
        // cover while Glide loads; positions at or past albums.size() keep just this preview.
        holder.thumbnailView.setImageResource(R.drawable.imgpreview);
        if (position < albums.size()) {
            Glide.with(context).load(albums.get(position).getCoverPath()).asBitmap().placeholder(R.drawable.imgpreview).error(R.drawable.imgpreview).into(holder.thumbnailView);
            String name = albums.get(position).getName();
            // In selection mode the count is blanked and the name is hidden. The check box is
            // visible only when selected[position] is true, so selected needs at least as many
            // entries as albums.
            if (selectionMode) {
                holder.countView.setText("");
                CheckBox check = (CheckBox) convertView.findViewById(R.id.image_selection_check);
                if (selected[position])
                    check.setVisibility(View.VISIBLE);
                else check.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.countView.setText("" + albums.get(position).getItems().size());
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(name);
            }


        }
        return convertView;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ImageFolder at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class AlbumViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView thumbnailView;
    }

}
