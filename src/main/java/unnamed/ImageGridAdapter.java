/*
 * Backs the image grid with square cells and one selection flag per position. getCount follows
 * items, while the selection checks look up paths, so the two lists are expected to match by
 * index. Each cell's side is the screen width divided by the no_of_columns resource, and Glide
 * loads each item's path into it. updateSelection must run before getView reads selectedFlags, and
 * again whenever the lists or picks change outside setSelected.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {
  Context context;
  ArrayList<String> paths;
  /**
   * One flag per path at the last updateSelection; setSelected writes into this array without
   * resizing it.
   */
  boolean[] selectedFlags;
  Boolean multiSelect;
  ArrayList<ImageItem> items;
  LinearLayout textLayout;
  int columnWidth;
  int cellSize2;
  int sampleSize = 2;
  Bitmap bitmap = null;
  float density = 1.0f;
  String[] thumbnailProjection = { "_data", "image_id" };
  float cellSize = 1.0f;
  WindowManager windowManager;
  Display display;
  int screenWidth;
  BitmapFactory.Options options;
  AlphaAnimation fadeIn;
  Cursor cursor;
  GalleryFragment fragment;

  public static class ViewHolder {
    public ImageView thumbView;
    public TextView titleView;
    public TextView countView;
  }

  @SuppressLint("NewApi")
  public ImageGridAdapter(Context context, ArrayList<String> paths, Boolean multiSelect, ArrayList<ImageItem> items, Cursor cursor, GalleryFragment fragment) {
    this.paths = paths;
    this.items = items;
    this.multiSelect = multiSelect;
    this.context = context;
    // A density of 0 falls back to 1.
    density = this.context.getResources().getDisplayMetrics().density;

    if (density == 0.0f)
      density = 1.0f;
    windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();
    screenWidth = display.getWidth();



    options = new BitmapFactory.Options();
    options.inSampleSize = sampleSize;
    fadeIn = new AlphaAnimation(0.0f, 1.0f);
    fadeIn.setDuration(1000);
    this.cursor = cursor;
    this.fragment = fragment;
  }

  /**
   * Rebuilds the flags from the fragment's selectedPaths, for example ticking position 2 if its
   * path was picked earlier in another folder.
   */
  public void updateSelection(ArrayList<String> paths) {
    selectedFlags = new boolean[paths.size()];
    for (int i = 0; i < selectedFlags.length; i++) {
      if (fragment.selectedPaths.containsKey(paths.get(i))) {
        selectedFlags[i] = true;
      } else {
        selectedFlags[i] = false;
      }
    }
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final View view;
    ViewHolder holder = null;
    if (convertView == null) {
      view = LayoutInflater.from(context).inflate(R.layout.image_thumb, null);
      textLayout = (LinearLayout) view.findViewById(R.id.text);
      textLayout.setVisibility(View.GONE);
      holder = new ViewHolder();
      holder.thumbView = (ImageView) view.findViewById(R.id.image_thumbil);
      holder.titleView = (TextView) view.findViewById(R.id.album_name);
      holder.countView = (TextView) view.findViewById(R.id.no_of_item);
      holder.countView.setVisibility(View.GONE);
      view.findViewById(R.id.countlayout).setVisibility(View.GONE);

      ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
      // Integer division in pixels, for example 1080 / 3 = 360; it is worked out only when a new
      // cell is inflated.
      cellSize = screenWidth / context.getResources().getInteger(R.integer.no_of_columns);
      params.height = (int) cellSize;
      params.width = (int) cellSize;
      cellSize2 = (int) cellSize;
      columnWidth = (int) cellSize;//in pixels
      Log.d("ImageGridAdapter", "h/w: " + params.height + "/" + params.width);
      holder.thumbView.setLayoutParams(params);
      holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) view.getTag();
    }
    // Resets a recycled cell to the placeholder so the previous image does not show while Glide
    // loads.
    holder.thumbView.setImageResource(R.drawable.imgpreview);

    Glide.with(context).load(items.get(position).getPath()).asBitmap().placeholder(R.drawable.imgpreview)
            .error(R.drawable.imgpreview).into(holder.thumbView);
    holder.countView.setText("");
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.image_selection_check);
    checkBox.setLayoutParams(holder.thumbView.getLayoutParams());
    // A tick shows only when the flag and the fragment's map agree.
    if (position < selectedFlags.length) {
      if (selectedFlags[position] && fragment.selectedPaths.containsKey(paths.get(position))) {
        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }
    }
    holder.titleView.setVisibility(View.GONE);
    return view;
  }

  /**
   * Callers change this together with selectedPaths so that both stay in step.
   */
  public void setSelected(int position, boolean value) {
    selectedFlags[position] = value;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int arg0) {
    // Returns the position itself, not the ImageItem.
    return arg0;
  }

  @Override
  public long getItemId(int arg0) {
    return arg0;
  }
}
