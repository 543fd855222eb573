package unnamed;

import android.graphics.Color;

/**
 * Lightness here is the HSV value, the same one LightnessSlider's bar runs through.
 */
public class ColorUtils {
    public static float getAlphaPercent(int argb) {
        // 255 gives 1.0 and 128 about 0.502.
        return Color.alpha(argb) / 255f;
    }

    public static float lightnessOfColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // HSV value is the largest channel over 255, so 0xFF808080 gives about 0.502.
        return hsv[2];
    }

    public static int colorAtLightness(int color, float lightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue, saturation and alpha are kept; a lightness of 0 always yields black.
        hsv[2] = lightness;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
