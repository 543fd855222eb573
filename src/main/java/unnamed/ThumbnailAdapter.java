/*
 * RecyclerView adapter that shows RemoteImage previews in cells a third of the screen wide, each
 * keeping its image's aspect ratio. onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder. A tap passes the bound position to SearchFragment.showResult.
 * setItems only swaps the list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter {

  Context context;
  int screenWidth;
  /**
   * itemWidth, itemHeight and ratio are scratch values overwritten on each bind.
   */
  int itemHeight;
  ArrayList<RemoteImage> items;
  float ratio;
  int itemWidth;
  SearchFragment clickListener;

  public ThumbnailAdapter(Context context, ArrayList<RemoteImage> items, SearchFragment onClickListener) {
    this.items = items;
    this.context = context;
    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    this.clickListener = onClickListener;
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      return createHolder(parent, viewType);

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    bindHolder((ThumbnailHolder) holder, position);

  }

  public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
    return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_layout_download, parent, false));
  }

  public void bindHolder(final ThumbnailHolder holder, final int position) {
    if (holder != null) {

      RemoteImage image = items.get(position);
      itemWidth = (int) image.getWidth();
      itemHeight = (int) image.getHeight();
      // Height over width, for example 400x300 gives 0.75; with a 1080-pixel screen the cell is
      // 360 wide and 270 high.
      ratio = (itemHeight * 1.0f) / (itemWidth * 1.0f);
      Log.d("Cat==>", "width " + itemWidth + " height " + itemHeight);
      Glide.with(context).load(image.getUrl()).into(holder.thumbnail);
      holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 3, (int) ((screenWidth / 3) * ratio)));
      holder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is captured when the cell is bound, not read when it is tapped.
          clickListener.showResult(position);
        }
      });
    }

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public class ThumbnailHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;

    public ThumbnailHolder(View itemView) {
      super(itemView);
      thumbnail = (ImageView) itemView.findViewById(R.id.finalImageView);

    }
  }

  /**
   * Only the list is replaced; the view changes once the caller notifies the adapter.
   */
  public void setItems(ArrayList<RemoteImage> items) {
    this.items = items;
  }

}
