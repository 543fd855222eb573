/*
 * Backs a grid of saved photos, one row per file path. getView recycles rows through a ViewHolder
 * and loads each thumbnail through the given ImageLoader, sized from the screen width. A tap opens
 * FinalActivity, and the delete button asks for confirmation first. deletePhoto removes the file,
 * its MediaStore row and its list entry, then refreshes the grid. Positions are list indexes, so a
 * deletion shifts every later row down by one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrilix.brown.pipcamera.FinalActivity;
import com.solrilix.brown.pipcamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list; the constructor copies the caller's paths into it, so removals here
     * leave the caller's list unchanged.
     */
    ArrayList<String> paths = new ArrayList<String>();

    int thumbWidth = 0;
    int thumbHeight;
    ImageLoader imageLoader;

    public PhotoListAdapter(Context context, ArrayList<String> paths, ImageLoader imageLoader) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.paths.addAll(paths);
        this.imageLoader = imageLoader;
        // Three thumbnails fit across the screen, each 55 pixels taller than wide; a
        // 1080-pixel-wide screen gives 360 by 415.
        thumbWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        thumbHeight = thumbWidth + 55;
    }

    public int getCount() {
        return this.paths.size();
    }

    public Object getItem(int position) {
        return this.paths.get(position);
    }

    /**
     * Item ids are just positions, so they shift when an entry is removed.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    void removeAt(int position) {
        paths.remove(position);
    }

    static class ViewHolder {
        ImageView deleteButton;
        ImageView thumbView;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to reuse; the holder stored in its tag
        // spares the view lookups on reuse.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.main_row_image_listadapter, null);
            holder = new ViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.ivImageThumb);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.imgpreview)
                .considerExifParams(true).showImageOnFail(R.drawable.imgpreview)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer()).build();

        this.imageLoader.displayImage(Uri.parse("file://" + paths.get(position).toString()).toString(), holder.thumbView);
        // Layout params are set on every bind, so recycled rows keep the computed thumbnail size.
        holder.thumbView.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth, thumbHeight));

        holder.thumbView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // FinalActivity receives the photo's path plus three boolean extras, all set to
                // true.
                Intent intent = new Intent(context, FinalActivity.class);
                intent.putExtra("isImage", true);
                intent.putExtra("isSaved", true);
                intent.putExtra("isBack",true);
                intent.putExtra("path", paths.get(position).toString());
                context.startActivity(intent);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The row's position at bind time decides which entry the Yes button deletes.
                final int pos = position;
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                deletePhoto(pos);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the light Material alert theme; earlier
                // versions use the default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setMessage("Delete this Photo?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
        return convertView;
    }

    /**
     * Called from the confirmation dialog's Yes button with the row's position.
     */
    public void deletePhoto(int position) {
        String message_;
        String AlbumName = context.getResources().getString(R.string.app_name);
        File file = new File(paths.get(position));
        // The list entry goes once the file is gone, whether deleted now or already missing; a
        // file that could not be deleted keeps its entry and the toast says so.
        if (file.delete() || !file.exists()) {
            removeFromMediaStore(context.getContentResolver(), file);
            removeAt(position);
            notifyDataSetChanged();
            message_ = "Delete Successfully..";
        } else {
            message_ = "Could not delete this Photo.";
        }
        Toast.makeText(context, message_, Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes MediaStore rows whose DATA column equals the file's canonical path, in which
     * symbolic links are resolved. If no row matched and the absolute path spells the file
     * differently, the delete is retried with the absolute path. When canonical resolution fails,
     * the absolute path is used and no retry happens, because both strings are then equal.
     */
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // Searches the Files table of the external volume, not just the images table.
        Uri uri = MediaStore.Files.getContentUri("external");
        int res = resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{canonicalPath});
        if (res == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
            resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        }
        return;
    }

}
