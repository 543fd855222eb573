/*
 * Shows the chosen images in a RecyclerView strip, each with a delete button. Each row loads
 * either a content URI or a file path through Glide, depending on what the hosting
 * ViewPagerActivity reports for that position. Pressing delete removes the path from the
 * GalleryFragment on page 0, and refreshes that fragment's grid when the removal reports a hit. It
 * then asks the activity to drop the image. The context passed in must be that activity, because
 * bindImage and the click handler cast it.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.ViewPagerActivity;

import java.io.File;
import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<String> paths;


    /**
     * Every view type maps to the same image row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ImageViewHolder.
        bindImage((ImageViewHolder) holder, position);

    }


    public SelectedImageAdapter(Context context, ArrayList<String> paths) {

        this.paths = paths;
        this.context = context;

    }


    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row take the RecyclerView's
        // layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.addimagelayout, parent, false);
        return new ImageViewHolder(v);
    }


    public void bindImage(ImageViewHolder holder, final int position) {
        if (holder != null) {
            // Requires the context to be a ViewPagerActivity; URI positions hold URI strings,
            // others plain file paths.
            if (((ViewPagerActivity) context).isUri(position))
                Glide.with(this.context).load(Uri.parse(paths.get(position))).into(holder.imageView);
            else Glide.with(this.context).load(new File(paths.get(position))).into(holder.imageView);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment gallery = (GalleryFragment) ((ViewPagerActivity) context).getFragmentAt(0);
                    // The grid is redrawn only when remove returns non-null; removeImage on the
                    // activity runs in either case.
                    if (gallery.selectedPaths.remove(paths.get(position)) != null) gallery.imageAdapter.notifyDataSetChanged();
                    ((ViewPagerActivity) context).removeImage(position, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageButton deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.cross);
        }
    }
}
