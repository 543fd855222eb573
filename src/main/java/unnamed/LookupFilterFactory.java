package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * GPUImage filters by kind: the list of kinds shown after the saved filters, and lookup filters
 * made from a lookup table bitmap.
 */
public class LookupFilterFactory {

    /** name() is the thumbnail title; a saved filter's filter_type, upper-cased, names one. */
    public enum LookupType {
        /**
         * Declaration order is the list order, and renaming a constant changes its title and the
         * filter_type it matches.
         */
        LOOKUP_AMATORKA, SEPIA, GRAYSCALE, SKETCH, TOON, EMBOSS, VIGNETTE
    }

    public interface LookupCallback {
    }

    public static class LookupFilterList {
        public List<LookupType> entries = new ArrayList<LookupType>();
    }

    /** Every kind that needs no bitmap, in declaration order. */
    public static LookupFilterList createFilterList(Context context, LookupCallback callback) {
        LookupFilterList list = new LookupFilterList();
        for (LookupType type : LookupType.values()) {
            // LOOKUP_AMATORKA is left out because it needs a lookup bitmap; the other six kinds
            // remain.
            if (type != LookupType.LOOKUP_AMATORKA) {
                list.entries.add(type);
            }
        }
        return list;
    }

    /** The filter for the type, with the bitmap as its second input when it takes one. */
    public static GPUImageFilter createLookupFilter(Context context, LookupType type, Bitmap bitmap) {
        GPUImageFilter filter = createFilter(context, type);
        // Only two-input filters, GPUImageLookupFilter among them, receive the bitmap; the others
        // never read it.
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setBitmap(bitmap);
        }
        return filter;
    }

    public static GPUImageFilter createFilter(Context context, LookupType type) {
        switch (type) {
            case LOOKUP_AMATORKA:
                // Returned without a lookup table; createLookupFilter is the path that supplies
                // one.
                return new GPUImageLookupFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            // Covers VIGNETTE and any kind added later without a case of its own.
            default:
                return new GPUImageVignetteFilter();
        }
    }
}
