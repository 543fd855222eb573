/*
 * Shows one thumbnail per effect in a RecyclerView and starts loading an effect's data when its
 * thumbnail is tapped. The selected row lives in the static PIPCameraActivity.selectedPosition,
 * which onBindViewHolder reads to choose the highlighted or plain background. A tap therefore
 * writes that value and redraws every row. The tapped effect and the listener then go to a
 * CoordinateLoader run on the shared thread pool.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.PIPCameraActivity;
import com.solrilix.brown.pipcamera.R;

import java.io.File;
import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ThumbHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show after the
     * adapter is next notified.
     */
    ArrayList<ImageInfo> effects;
    EffectListener listener;
    Context context;

    public EffectAdapter(Context context, ArrayList<ImageInfo> effects, EffectListener listener) {
        this.listener = listener;
        this.effects = effects;
        this.context = context;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pip_thumb_layout, parent, false);
        return new ThumbHolder(view);
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage, thumbBackground;

        public ThumbHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
            thumbBackground = (ImageView) itemView.findViewById(R.id.thumb_bg);
        }

    }

    /**
     * Reads the effect at this position for both the thumbnail and the click handler; the handler
     * keeps the position from this bind.
     */
    @Override
    public void onBindViewHolder(ThumbHolder holder, final int position) {
        // Storage effects (fromStorage) hold absolute file paths. Asset effects hold paths relative to
        // the asset root, hence the android_asset URL.
        if (effects.get(position).fromStorage) {
            Glide.with(context).load(new File(effects.get(position).getThumbPath())).placeholder(R.drawable.imgpreview).into(holder.thumbImage);
        } else {
            Glide.with(context).load("file:///android_asset/" + effects.get(position).getThumbPath()).placeholder(R.drawable.imgpreview).into(holder.thumbImage);
        }
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PIPCameraActivity.selectedPosition = position;
                // Redraws all rows so the previous selection loses its highlight and the new one
                // gains it.
                notifyDataSetChanged();
                new CoordinateLoader(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        effects.get(position));
            }
        });
        if (PIPCameraActivity.selectedPosition == position) {
            holder.thumbBackground.setImageResource(R.drawable.thumb_bg_select);
        } else {
            holder.thumbBackground.setImageResource(R.drawable.thumb_bg);
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * Swaps the list without notifying, so the caller must notify the adapter before the rows
     * change.
     */
    public void setEffects(ArrayList<ImageInfo> effects) {
        this.effects = effects;
    }
}
