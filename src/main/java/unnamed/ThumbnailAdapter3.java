/*
 * Shows a list of tiled background thumbnails and tracks one selected item. Each bind decodes the
 * resource at that position, tiles it as the thumbnail's background and highlights the item whose
 * position equals selectedIndex. A tap stores the position, rebinds every item so the highlight
 * moves, and then passes the position to the ColorChangeListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrilix.brown.pipcamera.R;

public class ThumbnailAdapter3 extends RecyclerView.Adapter<ThumbnailAdapter3.ThumbnailHolder> {

    /**
     * thumb shows the tiled image; background is the wrapper whose colour marks the selection.
     */
    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public LinearLayout background;

        public ThumbnailHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.gl_thumb);
            background = (LinearLayout) v.findViewById(R.id.gl_parent);
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        bindHolder(holder, position);
    }


    float density = 1;
    int screenWidth, itemWidth;
    Integer[] resIds;
    ColorChangeListener listener;
    /**
     * -1 means no item is highlighted; valid selections run from 0 to resIds.length - 1.
     */
    public int selectedIndex = -1;
    private Context context;

    public ThumbnailAdapter3(Context context, Integer[] resIds, ColorChangeListener listener) {
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // A quarter of the screen width in pixels, for example 270 on a 1080 px wide screen.
        itemWidth = (screenWidth / 4);
        this.resIds = resIds;
        this.selectedIndex = -1;
        density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
    }


    public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.gal_thumb, parent, false);
        return new ThumbnailHolder(v);
    }


    public void bindHolder(ThumbnailHolder holder, final int position) {
        // The resource is decoded again on every bind and nothing is cached.
        BitmapDrawable bptemp = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resIds[position]));
        bptemp.setGravity(Gravity.CENTER);
        // REPEAT on both axes tiles the image when the view is larger than the bitmap.
        bptemp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        holder.thumb.setBackground(bptemp);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // Rebinding every item clears the old highlight and sets the new one.
                notifyDataSetChanged();
                listener.onBackgroundSelected(position);
            }
        });

        if (selectedIndex == position) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.selector_color));
        } else {
            // The reset is needed because a recycled holder may still carry an earlier highlight.
            holder.background.setBackgroundColor(Color.TRANSPARENT);
        }

    }


    @Override
    public int getItemCount() {
        return resIds.length;
    }

}
