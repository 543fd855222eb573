/*
 * Binds a list of filter previews to RecyclerView rows, each showing a thumbnail and a name, and
 * tracks which row is selected. onCreateViewHolder inflates the row layout, FilterViewHolder
 * caches its three views, and onBindViewHolder fills them from the FilterItem at that position.
 * The selection lives in the static selectedPosition, which the constructor resets to 0. Tapping a
 * thumbnail updates it, rebinds every row so the highlight moves, and then reports the position to
 * the FilterListener. The name logic reads FilterLoadTask.storedFilterCount, so row positions
 * follow that task's numbering.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    /**
     * Static, so it is shared by every adapter instance and survives rebinding; each new adapter
     * starts with row 0 highlighted.
     */
    public static int selectedPosition = 0;

    Context context;
    ArrayList<FilterItem> items;
    LookupFilterFactory.LookupFilterList lookupManager;
    FilterListener listener;
    float density = 1;

    public FilterAdapter(Context context, ArrayList<FilterItem> items,
                         LookupFilterFactory.LookupFilterList filterStore, final FilterListener listener) {
        this.items = items;
        this.context = context;
        this.lookupManager = filterStore;
        // Replaces the default of 1 with the screen's density, so thumbnail sizes below come out
        // in density-independent units.
        this.density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
        selectedPosition = 0;
    }

    // Create new views (invoked by the layout manager)
    @SuppressLint("InflateParams")
    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        v = inflater.inflate(R.layout.code_filter_thumb_layout, parent, false);
        return new FilterViewHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        if (items.get(position).thumbnail != null) {
            holder.thumbnail.setImageBitmap(items.get(position).thumbnail);
            // A 75 dp square: at density 2.0 this sets 150 × 150 px. The size is only applied when
            // the item has a thumbnail.
            holder.thumbnail.getLayoutParams().width = (int) (75 * density);
            holder.thumbnail.getLayoutParams().height = (int) (75 * density);
        }


        // Positions 0–31 are the built-in and lookup filters, and the next storedFilterCount
        // positions are saved filters. For saved filters the label is only set when a name exists,
        // so a recycled row keeps its previous text otherwise.
        if (position <= 31) {
            holder.nameLabel.setText(items.get(position).name);
        } else if (31 < position && position <= 31 + FilterLoadTask.storedFilterCount) {

            if (items.get(position).getName() != null)
                holder.nameLabel.setText(items.get(position).getName());
        } else {
            holder.nameLabel.setText(items.get(position).getName());
        }
        // The listener captures the position this row was bound with. notifyDataSetChanged runs
        // before the callback so every row is redrawn against the new selectedPosition.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterAdapter.selectedPosition = position;
                notifyDataSetChanged();
                listener.onFilterSelected(position);
            }
        });
        // The selected row gets one background color and every other row another; rebinding
        // repaints both cases.
        if (selectedPosition == position) {
            holder.nameContainer.setBackgroundColor(Color.parseColor("#b3d27e"));
        } else {
            holder.nameContainer.setBackgroundColor(Color.parseColor("#454545"));
        }
        if (items.get(position).getName() != null) {

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Provide a reference to the views for each data item
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nameContainer;
        ImageView thumbnail;
        TextView nameLabel;

        public FilterViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.thumb_image);
            nameLabel = (TextView) v.findViewById(R.id.filter_name);
            nameContainer = (LinearLayout) v.findViewById(R.id.nameLayout);
        }
    }
}
