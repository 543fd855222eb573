/*
 * Shows frame or ratio thumbnails in a RecyclerView, highlights the one last tapped, and passes
 * the tapped position to the hosting GridCreateActivity. The mode string given at construction
 * decides which activity method receives it. The selection lives in selectedPosition. A tap sets
 * it and asks for a full rebind, and each bind paints the selector color behind the matching row
 * and transparency behind the others.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrilix.brown.pipcamera.R;
import com.rentavo.grid.collage.GridCreateActivity;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    int screenWidth;
    int thumbSize;
    String mode;
    Integer[] frameIds;
    /**
     * Must be a GridCreateActivity, since taps cast it to that type.
     */
    private Context context;
    public int selectedPosition = AdapterView.INVALID_POSITION;
    float density = 1;

    public ThumbAdapter(Context c, Integer[] frameids, String _mode) {
        super();
        context = c;
        //figure screen width and set grid 4 per row
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        thumbSize = screenWidth / 4;
        frameIds = frameids;
        // Set to INVALID_POSITION so no thumbnail is highlighted until the first tap.
        selectedPosition = AdapterView.INVALID_POSITION;
        density = c.getResources().getDisplayMetrics().density;
        mode = _mode;
    }


    @Override
    public ThumbAdapter.ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View gallery_item_view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gal_thumb, parent, false);
        return new ThumbViewHolder(gallery_item_view);
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
      bindThumb(holder, position);
    }


    public void bindThumb(ThumbViewHolder holder, final int position) {
        holder.thumbImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                frameIds[position], new BitmapFactory.Options()));

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // notifyDataSetChanged rebinds every row, which clears the old highlight and
                // paints the new one.
                selectedPosition = position;
                notifyDataSetChanged();
                // "frame" and "ratio" each pass the position to one activity method; any other
                // mode string only moves the highlight.
                switch (mode) {
                    case "frame":
                        ((GridCreateActivity) context).inflateFrameLayout(position);

                        break;
                    case "ratio":
                        ((GridCreateActivity) context).applyRatio(position);
                        break;
                }

            }
        });


        // Both branches set a color, so a recycled holder never keeps a stale highlight.
        if (selectedPosition == position)
            holder.thumbContainer.setBackgroundColor(context.getResources().getColor(R.color.selector_color));
        else
            holder.thumbContainer.setBackgroundColor(Color.TRANSPARENT
            );
    }

    @Override
    public int getItemCount() {
        return frameIds.length;
    }


    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public LinearLayout thumbContainer;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            this.thumbImage = (ImageView) itemView.findViewById(R.id.gl_thumb);
            this.thumbContainer = (LinearLayout) itemView.findViewById(R.id.gl_parent);
        }
    }
}
