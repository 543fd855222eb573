/*
 * Lists colour swatches that restyle one TextView. Position 0 opens a colour dialog. In text mode
 * every other position shows a tinted mask and sets the target's text colour. In background mode
 * position 1 clears the background and later positions set it. The same colors array drives both
 * the icons and the click handling, and a colour picked in the dialog is applied only when OK is
 * pressed.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {


    /**
     * Holds the inflated row and its swatch ImageView.
     */
    public class ColorHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView icon;

        public ColorHolder(View v) {
            super(v);
            this.itemView = v;
            icon = (ImageView) v.findViewById(R.id.color_icon);
        }
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        bindHolder(holder, position);
    }


    /**
     * Entries are parsed with Color.parseColor, which throws IllegalArgumentException on an
     * unknown string; entry 0, and entry 1 in background mode, are never parsed.
     */
    String[] colors;
    Bitmap previewBitmap;
    Context context;
    /**
     * false means clicks change the text colour; true means they change the background.
     */
    boolean isBackgroundMode = false;
    TextView target;

    public ColorAdapter(String[] colors, Context context, TextView target, boolean mode) {
        this.colors = colors;
        this.context = context;
        this.target = target;
        isBackgroundMode = mode;
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.colorview, parent, false);
        return new ColorHolder(v);
    }

    public void bindHolder(ColorHolder holder, final int position) {
        if (position == 0) {
            // Position 0 shows the picker icon in both modes, and previewBitmap is decoded again
            // on every bind.
            previewBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.picker);
            holder.icon.setImageBitmap(previewBitmap);
        } else {

            if (!isBackgroundMode) {
                // mutate() gives this row its own drawable state, so its colour filter does not
                // tint other rows loaded from the same resource.
                Drawable mask = ContextCompat.getDrawable(context, R.drawable.color_mask).mutate();
                // SRC_IN keeps the mask's shape and replaces its colour.
                mask.setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.SRC_IN);
                holder.icon.setImageDrawable(mask);
            } else {
                if (position == 1) {
                    previewBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.none);
                    holder.icon.setImageBitmap(previewBitmap);
                } else {
                    Drawable mask = ContextCompat.getDrawable(context, R.drawable.color_mask).mutate();
                    mask.setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.SRC_IN);
                    holder.icon.setImageDrawable(mask);
                }
            }

        }

        // The click uses the position captured at bind time and follows the same rules as the icon
        // above.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    showColorDialog();
                } else {

                    if (!isBackgroundMode) {
                        target.setTextColor(Color.parseColor(colors[position]));
                    } else {

                        if (position == 1) {
                            target.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            target.setBackgroundColor(Color.parseColor(colors[position]));
                        }
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // One row per colors entry, including the entries at the start that are not parsed as
        // colours.
        return colors.length;
    }

    public void showColorDialog() {

        ColorDialogBuilder dialog = ColorDialogBuilder.with(context);
        // Starts at green with a flower wheel of density 12. Live selections do nothing, and only
        // OK applies the colour.
        dialog.setTitle("Choose color")
                .initialColor(Color.GREEN)
                .wheelType(ColorPickerView.WheelType.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new NoOpColorListener())
                .setPositiveButton("ok", new ApplyColorListener())
                .setNegativeButton("cancel", new NoOpDismissListener())
                .build().show();
    }


    class NoOpColorListener implements ColorSelectedListener {

        public void onColorSelected(int color) {

        }
    }

    class ApplyColorListener implements ColorSetListener {

        /**
         * selectedColors is not used; the mode set at construction decides whether the text or the
         * background changes.
         */
        public void onClick(DialogInterface dialog, int selectedColor, Integer[] selectedColors) {
            if (isBackgroundMode) {
                target.setBackgroundColor(selectedColor);
            } else {
                target.setTextColor(selectedColor);
            }
        }
    }

    class NoOpDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
}
