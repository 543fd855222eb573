/*
 * Adapts a list of BannerItem objects to a RecyclerView. Each row inflates banner_item, shows the
 * item's image resource and title, and forwards a tap on the row to the OnBannerClickListener with
 * that item. The listener is set apart from the constructor, so setOnBannerClickListener has to be
 * called before any banner is tapped.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.R;

import java.util.List;

/**
 * Row of banners, each a picture over its title; a tap reports the banner to the listener.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    private Context context;
    /**
     * Held by reference; changes the caller makes show only after the adapter is notified.
     */
    private List<BannerItem> banners;
    private OnBannerClickListener listener;

    public BannerAdapter(Context context, List<BannerItem> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        final BannerItem banner = banners.get(position);
        holder.image.setImageResource(banner.getImageRes());
        holder.title.setText(banner.getTitle());
        // A new click listener is made on each bind and captures this position's item, so a
        // recycled row reports the banner it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, not at bind time.
                listener.onBannerClick(banner);
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Looks up the two child views once per inflated row so each bind reuses them.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public BannerHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.banner_image);
            title = (TextView) v.findViewById(R.id.banner_title);
        }
    }
}
