/*
 * Builds a colour-picking dialog in a fluent style. with creates a vertical layout holding the
 * wheel and two sliders. Each setter forwards to the wrapped AlertDialog.Builder or
 * ColorPickerView and returns this. build links the sliders to the wheel and creates the dialog.
 * Calls that set the wheel's colour must come before build, since linking copies the picker's
 * current colour into the sliders.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

/**
 * Builds an AlertDialog holding a ColorPickerView with a lightness and an alpha slider under it.
 * The positive button hands the picked colour to its ColorSetListener.
 */
public class ColorDialogBuilder {
    private AlertDialog.Builder builder;
    private ColorPickerView colorPicker;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;

    /**
     * Private, so instances come only through with.
     */
    private ColorDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // 16dp in pixels: at density 2.0 the padding is 32 px. The bottom is left unpadded.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        colorPicker = new ColorPickerView(context);
        lightnessSlider = new LightnessSlider(context);
        alphaSlider = new AlphaSlider(context);
        layout.addView(colorPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(lightnessSlider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(alphaSlider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(layout);
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorDialogBuilder initialColor(int color) {
        // Sets lightness and alpha from the colour as well as hue and saturation.
        colorPicker.setInitialColor(color);
        return this;
    }

    public ColorDialogBuilder wheelType(ColorPickerView.WheelType wheelType) {
        colorPicker.setWheelType(wheelType);
        return this;
    }

    public ColorDialogBuilder density(int density) {
        colorPicker.setDensity(density);
        return this;
    }

    public ColorDialogBuilder setOnColorSelectedListener(ColorSelectedListener listener) {
        // Listeners are added, not replaced; calling this twice keeps both.
        colorPicker.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorDialogBuilder setPositiveButton(CharSequence text, final ColorSetListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read when the button is pressed, so it reflects the last wheel touch and slider
                // positions.
                int color = colorPicker.getSelectedColor();
                // The array holds just the one picked colour.
                listener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        // Linked last, so the sliders start from the initial colour.
        colorPicker.setLightnessSlider(lightnessSlider);
        colorPicker.setAlphaSlider(alphaSlider);
        return builder.create();
    }
}
