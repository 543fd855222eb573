/*
 * Renders a preview of every filter on one source bitmap in the background and hands each one to a
 * FilterListener on the UI thread. Previews come in a fixed order: 19 built-in filters at
 * positions 0–18, 13 lookup-texture filters at 19–31, saved filters read from external storage
 * starting at 32, and then the registry filters after those. Each preview is sent through
 * publishProgress with its position and title, and the built-in, lookup and registry previews are
 * also stored in the DualCache as "filter" + position. The loops and readFilterInfo share the
 * mutable fields item, index, filterType and filterName, so the steps must run in this order. The
 * static storedFilterCount is reset by the constructor and later read by FilterAdapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.solrilix.brown.pipcamera.R;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FilterLoadTask extends AsyncTask<Void, FilterPreview, Void> {

    /**
     * Set to "LOOKUP_AMATORKA" by the lookup loop and overwritten by readFilterInfo. Saved filters
     * use whatever value it holds, so a folder whose info.json cannot be read reuses the previous
     * value.
     */
    String filterType;
    /**
     * Counts the saved filters rendered; onProgressUpdate compares it with storedFilterCount to
     * detect the final preview.
     */
    int fileCount = 0;
    /**
     * There are 13 lookup textures, rendered in order at positions 19–31.
     */
    int lookupResIds[] = {R.drawable.look_up1, R.drawable.look_up2, R.drawable.look_up3, R.drawable.look_up4,
            R.drawable.look_up5, R.drawable.look_up6, R.drawable.look_up7, R.drawable.look_up8, R.drawable.look_up9,
            R.drawable.look_up10, R.drawable.look_up11, R.drawable.look_up12, R.drawable.look_up13};

    String filterName;
    int index;
    FilterPreview item;
    boolean active = true;
    /**
     * 32 titles indexed by position: 0–18 for the built-in filters and 19–31 for the lookup
     * filters.
     */
    String[] filterNames = {"Normal", "Beautify", "Amaro", "Rise", "Hudson", "XproII", "Serria", "Lomofi", "EarlyBird",
            "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia", "NasheVille", "1977", "LordKelvin",
            "Filter 1", "Filter 2", "Filter 3", "Filter 4", "Filter 5", "Filter 6", "Filter 7", "Filter 8", "Filter 9", "Filter 10",
            "Filter 11", "Filter 12", "Filter 13"};
    FilterListener listener;
    Bitmap sourceBitmap;
    WeakReference<Bitmap> sourceRef;
    GPUImage gpuImage;
    /**
     * Static, shared with FilterAdapter. It is the number of entries in the saved-filter folder, 0
     * until loadSavedFilters finishes, and reset to 0 by each new task.
     */
    public static int storedFilterCount = 0;
    Context context;
    private DualCache<Bitmap> cache;
    LookupFilterFactory.LookupFilterList filterRegistry;

    public FilterLoadTask(Context context, final FilterListener listener, Bitmap sourceBitmap,
                          DualCache<Bitmap> imageCache) {
        this.listener = listener;
        this.sourceBitmap = sourceBitmap;
        this.sourceRef = new WeakReference<Bitmap>(sourceBitmap);
        gpuImage = new GPUImage(context);
        this.context = context;
        this.cache = imageCache;
        // The registry is built at construction, so its entries list is ready when loadFilters
        // reaches its last loop.
        filterRegistry = LookupFilterFactory.createFilterList(context, new FilterCallback());
        storedFilterCount = 0;

    }

    class FilterCallback implements LookupFilterFactory.LookupCallback {
    }

    protected void onPreExecute() {
        if (isCancelled()){
            super.onPreExecute();
        }else{
            super.onPreExecute();
        }
    }

    protected void onCancelled() {
        this.active = false;
        super.onCancelled();
    }

    /**
     * All rendering runs here, off the UI thread; results reach the listener only through
     * publishProgress.
     */
    protected Void doInBackground(Void... params) {
        loadFilters();

        return null;
    }

    /**
     * Runs four passes that share one GPUImage instance: set the image, set the filter, take the
     * filtered bitmap, then cache and publish it.
     */
    public void loadFilters() {

        // Built-in filters; position 1 uses a filter group instead of a single filter
        for (int i = 0; i < 19; i++) {
            // A fresh preview object per iteration keeps each published item distinct even though
            // the item field is reused.
            item = new FilterPreview();
            if (sourceRef.get() != null) {
                item.bitmap = sourceRef.get();
            } else {
                sourceRef = new WeakReference<Bitmap>(sourceBitmap);
                item.bitmap = sourceRef.get();
            }

            if (i != 1) {
                if (i != 0) {
                    // Position 1 is the filter group, so provider index i-1 skips it: i=2 uses
                    // provider 1, the one after i=0's.
                    index = i - 1;
                } else {
                    index = 0;
                }

                ImageFilter baseFilter = FilterProvider.getFilter(context, index);
                gpuImage.setImage(item.bitmap);
                gpuImage.setFilter(baseFilter);

            } else {
                // A group holding a single pass-through GPUImageFilter, used only for position 1.
                List<GPUImageFilter> listfilters = new LinkedList<GPUImageFilter>();
                listfilters.add(new GPUImageFilter());
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(listfilters);
                gpuImage.setImage(item.bitmap);
                gpuImage.setFilter(filterGroup);
            }
            item.bitmap = gpuImage.getBitmapWithFilterApplied();
            // index switches from the provider index to the list position; for example, i=2
            // rendered provider 1 but is published as position 2.
            index = i;
            item.position = index;
            item.title = filterNames[index];



            // Stored only when no bitmap is cached under that key yet.
            putCachedBitmap("filter"+index, item.bitmap);
            publishProgress(item);
        }
        for (int j = 0; j < lookupResIds.length; j++) {
            item = new FilterPreview();

            if (sourceRef.get() != null) {
                item.bitmap = sourceRef.get();
            } else {
                item.bitmap = sourceBitmap;
            }
            gpuImage.setImage(item.bitmap);
            // The type string is upper-cased and turned into an enum constant with valueOf, and
            // the lookup texture is decoded again on every iteration.
            filterType = "LOOKUP_AMATORKA";
            gpuImage.setFilter(LookupFilterFactory.createLookupFilter(context,
                    LookupFilterFactory.LookupType.valueOf(filterType.toUpperCase()),
                    BitmapFactory.decodeResource(context.getResources(), lookupResIds[j])));
            item.bitmap = gpuImage.getBitmapWithFilterApplied();

            // j=0 gives position 19 and j=12 gives 31, right after the built-in range and inside
            // filterNames.
            index = j + 19;
            item.position = index;

            putCachedBitmap("filter" + index, item.bitmap);

            item.title = filterNames[index];
            publishProgress(item);
        }

        // This must run before the registry loop, because registry positions depend on
        // storedFilterCount, which this call sets.
        loadSavedFilters();
        for (int j = 0; j < filterRegistry.entries.size(); j++) {
            item = new FilterPreview();

            if (sourceRef.get() != null) {
                item.bitmap = sourceRef.get();
            } else {
                item.bitmap = sourceBitmap;
            }
            gpuImage.setImage(item.bitmap);
            gpuImage.setFilter(LookupFilterFactory.createFilter(context, filterRegistry.entries.get(j)));
            item.bitmap = gpuImage.getBitmapWithFilterApplied();


            // For example, with 3 saved filters (positions 32–34), storedFilterCount is 3 and the
            // first registry entry lands at 35.
            index = storedFilterCount + 32 + j;

            item.position = index;

            item.title = filterRegistry.entries.get(j).name().toString();

            putCachedBitmap("filter"+index, item.bitmap);

            filterName = null;
            publishProgress(item);
        }

    }

    /**
     * Each subfolder of <external storage>/<app folder>/.filter holds a source.jpg used as the
     * lookup texture and an info.json with its name and type. Folders are processed in
     * FileDateComparator order and published at positions 32 onward. These previews are not
     * cached. If the folder is missing, storedFilterCount stays 0.
     */
    public void loadSavedFilters() {
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                context.getResources().getString(R.string.app_folder) + "/.filter";
        File folder = new File(folderPath);
        // Starts at 31 because it is incremented before use, so the first saved filter gets
        // position 32.
        index = 31;

        if (folder.exists()) {
            File[] files = folder.listFiles();

            List<File> sortedFiles = new ArrayList<File>(Arrays.asList(files));

            Collections.sort(sortedFiles, new FileDateComparator());

            for (File f : sortedFiles) {
                item = new FilterPreview();
                item.bitmap = sourceBitmap;
                String name = f.getName();
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/.filter/" + name + "/source.jpg");
                // This must come before setFilter, since it fills the filterType that chooses the
                // lookup type.
                readFilterInfo(folderPath + "/" + name + "/info.json");
                gpuImage.setImage(item.bitmap);
                gpuImage.setFilter(LookupFilterFactory.createLookupFilter(context,
                        LookupFilterFactory.LookupType.valueOf(filterType.toUpperCase()), bitmap));

                item.bitmap = gpuImage.getBitmapWithFilterApplied();
                index++;
                item.position = index;
                item.title = filterName;
                // The folder name and type are reported before the preview itself is published.
                listener.onFilterSaved(name, filterType);
                publishProgress(item);
                ++fileCount;
            }

            // Set from the raw folder listing after the loop, which is why registry positions and
            // the completion check rely on it only after this method returns.
            storedFilterCount = files.length;
        }
    }

    /**
     * Reads the whole file into a buffer sized by available(), parses it as JSON, and sets
     * filterName and filterType. A missing file, an I/O error or bad JSON is logged and leaves
     * both fields unchanged.
     */
    public void readFilterInfo(String path) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("LoadAsset", "Exception  " + e.getMessage());
        }
        if (stream == null) {
            return;
        }

        try {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String str = new String(buffer, "UTF-8");
            try {
                JSONObject json = new JSONObject(str);
                filterName = json.getString("name");
                filterType = json.getString("filter_type");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                Log.d("LoadAsset", "Exception  " + jsonException.getMessage());
            }
        } catch (IOException e) {
            Log.d("LoadAsset", "Exception  " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread once per publishProgress call; each call passes a single preview, so
     * only index 0 is read.
     */
    protected void onProgressUpdate(FilterPreview[] previews) {
        super.onProgressUpdate(previews);
        this.listener.onFilterLoaded(previews[0].bitmap,
                previews[0].position, previews[0].title);
        // Fires once, for the last preview: the final registry filter, published after every
        // saved filter has loaded.
        if (this.fileCount == storedFilterCount
                && previews[0].position == 31 + storedFilterCount + filterRegistry.entries.size())
            this.listener.onAllFiltersLoaded(storedFilterCount);
    }

    /**
     * Returns null on a cache miss, when there is no cache, or when the cache throws; the caller
     * treats all three as "not cached".
     */
    private Bitmap getCachedBitmap(String key) {
        if (key == null) {
            return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.sample);
        }
        Bitmap cachedBitmap = null;
        String str = toCacheKey(key);
        if (cache != null) {
            try {
                cachedBitmap = cache.get(str);
            } catch (Exception e) {
                Log.e("Exception222===>", "" + e.getMessage());
            }
        }
        return cachedBitmap;
    }

    /**
     * Replaces '.', '/' and ':' with '_' and lower-cases the result. For example, "Filter19"
     * becomes "filter19". Keys longer than 64 characters are cut to their first 62 characters.
     */
    public String toCacheKey(String key) {
        String str = key.replace(".", "_").replace("/", "_").replace(":", "_").toLowerCase();
        if (str.length() > 64) {
            str = str.substring(0, 62);
        }
        return str;
    }

    /**
     * Write-once per key: an existing cached preview for a position is kept, not replaced by a
     * newer render.
     */
    private void putCachedBitmap(String key, Bitmap bitmap) {
        Bitmap cachedBitmap = getCachedBitmap(key);

        if (cachedBitmap == null) {
            cache.put(toCacheKey(key), bitmap);
        }
    }
}
