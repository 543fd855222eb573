/*
 * Maps a filter index from 0 to 17 to a newly built photo filter. FILTER_NAMES lists the display
 * names in the same order as the switch cases, so FILTER_NAMES[i] names the filter that getFilter
 * returns for i.
 */
package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterProvider extends GPUImageFilter {

    /**
     * Eighteen entries, matching the cache array size and the number of cases in getFilter.
     */
    static String[] FILTER_NAMES = {"Normal", "Amaro", "Rise", "Hudson", "XproII", "Serria", "Lomofi",
            "EarlyBird", "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia",
            "NasheVille", "1977", "LordKelvin"};
    /**
     * Created on first use; each call overwrites the slot for its index with a new instance, so
     * the array holds the latest filter for each index.
     */
    private static ImageFilter[] filterCache;

    /**
     * The index must be 0 to 17; any other value matches no case, and the array read at the return
     * throws ArrayIndexOutOfBoundsException.
     */
    public static ImageFilter getFilter(Context context, int index) {
        if (filterCache == null) {
            filterCache = new ImageFilter[18];
        }
        switch (index) {
            case 0:
                // A failure while building the normal filter is swallowed, so index 0 then returns
                // whatever the slot held before, which is null on the first call.
                try {
                    filterCache[index] = new NormalFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 1:
                filterCache[index] = new AmaroFilter(context);
                break;
            case 2:
                filterCache[index] = new RiseFilter(context);
                break;
            case 3:
                filterCache[index] = new HudsonFilter(context);
                break;
            case 4:
                filterCache[index] = new XproIIFilter(context);
                break;
            case 5:
                filterCache[index] = new SerriaFilter(context);
                break;
            case 6:
                filterCache[index] = new LomofiFilter(context);
                break;
            case 7:
                filterCache[index] = new EarlyBirdFilter(context);
                break;
            case 8:
                filterCache[index] = new SutroFilter(context);
                break;
            case 9:
                filterCache[index] = new ToasterFilter(context);
                break;
            case 10:
                filterCache[index] = new BrannanFilter(context);
                break;
            case 11:
                filterCache[index] = new InkwellFilter(context);
                break;
            case 12:
                filterCache[index] = new WaldenFilter(context);
                break;
            case 13:
                filterCache[index] = new HefeFilter(context);
                break;
            case 14:
                filterCache[index] = new ValenciaFilter(context);
                break;
            case 15:
                filterCache[index] = new NasheVilleFilter(context);
                break;
            case 16:
                filterCache[index] = new Filter1977(context);
                break;
            case 17:
                filterCache[index] = new LordKelvinFilter(context);
                break;
        }
        return filterCache[index];
    }
}
