/*
 * Checks that each filter thumbnail applies the filter its caption names, in the PIP editor and in
 * the collage editor, and how FilterLoadTask lists saved filters and caches thumbnails. saved
 * writes a filter folder. expectedTitles builds the caption order: built-ins, 13 numbered lookups,
 * saved filters oldest first, then the lookup-type list. assertNamedFilter maps a caption to the
 * filter class or bitmap it must yield. tapAll taps each position in turn and checks the
 * activity's current GPUImage filter. picture, tap, startEditor, queueTasks and drain come from
 * PipEditorTest.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rentavo.grid.collage.GridCreateActivity;
import com.solrilix.brown.pipcamera.MainActivity;
import com.solrilix.brown.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import static com.solrilix.brown.pipcamera.PipEditorTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: every filter thumbnail's position yields the filter named under it, in the PIP editor and the collage. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /** A saved filter folder: info.json, and source.jpg when colour is not 0. */
    static File saved(String folder, String name, String type, int colour) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.filter/" + folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "info.json"))) {
            out.write(("{\"name\":\"" + name + "\",\"filter_type\":\"" + type + "\"}").getBytes("UTF-8"));
        }
        if (colour != 0) picture(dir, "source.jpg", colour);
        // The source.jpg path is returned even when colour is 0 and no file was written.
        return new File(dir, "source.jpg");
    }

    static List<String> expectedTitles(Context context, String... saved) {
        List<String> titles = new ArrayList<>(Arrays.asList("Normal", "Beautify", "Amaro", "Rise", "Hudson", "XproII",
                "Serria", "Lomofi", "EarlyBird", "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia",
                "NasheVille", "1977", "LordKelvin"));
        for (int i = 1; i <= 13; i++) titles.add("Filter " + i);
        titles.addAll(Arrays.asList(saved));
        // createFilterList is called with a null second argument, and the enum names of its
        // entries are appended last.
        for (LookupFilterFactory.LookupType t : LookupFilterFactory.createFilterList(context, null).entries) titles.add(t.name());
        return titles;
    }

    /** The filter a title names: built-ins by class name, "Filter n" the n-th lookup drawable, saved ones by their folder. */
    static void assertNamedFilter(Context context, String title, GPUImageFilter filter, Map<String, Object> saved) {
        if (title.equals("Beautify")) {
            // Beautify must be a filter group whose first member is a plain GPUImageFilter.
            assertSame(GPUImageFilter.class, ((GPUImageFilterGroup) filter).getFilters().get(0).getClass());
        } else if (title.startsWith("Filter ")) {
            // "Filter 3" becomes drawable look_up3 through substring(7), and the lookup bitmap
            // must match that decoded resource pixel for pixel.
            int id = context.getResources().getIdentifier("look_up" + title.substring(7), "drawable", context.getPackageName());
            assertTrue(title, ((GPUImageLookupFilter) filter).getBitmap().sameAs(BitmapFactory.decodeResource(context.getResources(), id)));
        } else if (saved.get(title) instanceof File) {
            assertTrue(title, ((GPUImageLookupFilter) filter).getBitmap().sameAs(BitmapFactory.decodeFile(saved.get(title).toString())));
        } else if (saved.get(title) instanceof Class) {
            assertSame(title, saved.get(title), filter.getClass());
        } else if (title.matches("[A-Z]+")) {
            assertSame(title, LookupFilterFactory.createFilter(context, LookupFilterFactory.LookupType.valueOf(title)).getClass(), filter.getClass());
        } else {
            // Other built-ins follow a class naming rule: 1977 expects Filter1977 and Amaro
            // expects AmaroFilter.
            assertEquals(title.matches("\\d+") ? "Filter" + title : title + "Filter", filter.getClass().getSimpleName());
        }
    }

    /** Taps every thumbnail of the list; each tap must apply the filter named under it to the image the activity shows. */
    static void tapAll(Activity activity, RecyclerView list, String editor, List<String> titles, Map<String, Object> saved) {
        assertEquals(titles.size(), list.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            tap(list, i, R.id.thumb_image);
            // The caption is read after the tap from the holder at that adapter position, so the
            // final comparison also checks caption order.
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.filter_name)).getText().toString());
            // The editor's GPUImage is read from the named private field, filterProcessor or
            // bitmapEditor, and its filter from GPUImage's field filter.
            GPUImage gpu = ReflectionHelpers.getField(activity, editor);
            assertNamedFilter(activity, shown.get(i), (GPUImageFilter) ReflectionHelpers.getField(gpu, "filter"), saved);
        }
        assertEquals(titles, shown);
    }

    @Test
    public void thumbnailPositionsApplyTheirFilters() throws Exception {
        File pics = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File photo = picture(pics, "photo.png", Color.RED);
        Map<String, Object> saved = new HashMap<>();
        // Warm is a lookup with a source image, so it is checked by bitmap. Gray's type is
        // Grayscale, so it is checked by class.
        saved.put("Warm", saved("warm", "Warm", "lookup_amatorka", Color.rgb(250, 160, 60)));
        saved("gray", "Gray", "Grayscale", Color.GRAY);
        saved.put("Gray", GPUImageGrayscaleFilter.class);
        // Saved filters come oldest first: date them in the reverse of the folder listing's order.
        File[] listed = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.filter").listFiles();
        String[] order = new String[listed.length];
        for (int i = 0; i < listed.length; i++) {
            // Each folder is 60 s older than the one listed before it, so the first listed is the
            // newest and is placed last in order.
            listed[i].setLastModified(1500000000000L - i * 60000L);
            order[listed.length - 1 - i] = listed[i].getName().equals("warm") ? "Warm" : "Gray";
        }
        Host.install(pics);
        queueTasks();

        MainActivity main = startEditor(photo);
        main.findViewById(R.id.next_btn).performClick();
        tapAll(main, (RecyclerView) main.findViewById(R.id.pip_filter), "filterProcessor", expectedTitles(main, order), saved);

        GridCreateActivity grid = Robolectric.buildActivity(GridCreateActivity.class).setup().get();
        // The grid activity first requests a frame. Answering that brings the image picker
        // request, whose no_of_images extra sizes the paths array.
        Intent frame = shadowOf(grid).getNextStartedActivityForResult().intent;
        shadowOf(grid).receiveResult(frame, Activity.RESULT_OK, new Intent());
        Intent pick = shadowOf(grid).getNextStartedActivityForResult().intent;
        String[] paths = new String[pick.getIntExtra("no_of_images", 0)];
        Arrays.fill(paths, photo.getPath());
        // Every cell gets the same photo, and the boolean array has one entry per path.
        shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", paths).putExtra("idValue", new boolean[paths.length]));
        drain();
        grid.findViewById(R.id.editimage_btn).performClick();
        grid.findViewById(R.id.filter_btn).performClick();
        drain();
        Object cell = ReflectionHelpers.getField(grid, "selectedCell");
        // The cell's bitmap is kept from before filtering to show that filtering replaces the
        // photo's bitmap.
        Bitmap before = ((CollagePhoto) ReflectionHelpers.getField(cell, "imageDrawer")).getBitmap();
        tapAll(grid, (RecyclerView) grid.findViewById(R.id.filter_recyclerView), "bitmapEditor", expectedTitles(grid, order), saved);
        assertNotSame(before, ((CollagePhoto) ReflectionHelpers.getField(cell, "imageDrawer")).getBitmap());
    }

    /** Records what FilterLoadTask reports: titles by position, and the saved folders with their types. */
    static class Recorder implements FilterListener {
        /**
         * A TreeMap keeps titles sorted by position, so values() reads in list order and lastKey
         * gives the highest position.
         */
        final Map<Integer, String> titles = new java.util.TreeMap<>();
        final Map<Integer, Bitmap> bitmaps = new HashMap<>();
        final List<String> saved = new ArrayList<>();
        final List<Integer> allLoaded = new ArrayList<>();
        public void onFilterSelected(int position) {}
        public void onAllFiltersLoaded(int total) { allLoaded.add(total); }
        public void onFilterLoaded(Bitmap bmp, int position, String title) { titles.put(position, title); bitmaps.put(position, bmp); }
        public void onFilterSaved(String folder, String type) { saved.add(folder + ":" + type); }
    }

    static Recorder load(Context context, DualCache<Bitmap> cache) {
        Recorder recorder = new Recorder();
        new FilterLoadTask(context, recorder, BitmapFactory.decodeResource(context.getResources(), R.drawable.sample), cache).loadFilters();
        ShadowLooper.idleMainLooper();
        return recorder;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void savedFilterFaultsAndTheThumbnailCache() throws Exception {
        Host.install(null);
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayPool pool = new ByteArrayPool<>(byte[].class); // as MainActivity and GridCreateActivity make it
        // noRam sends every get through the disk serializer, so the reads below test the pool
        // round trip.
        DualCache<Bitmap> cache = new Builder<Bitmap>("Filter_Bitmap", 1).noRam().useSerializerInDisk(1 << 24, true, pool, context).build();

        // No saved filters: the lookup list follows the 13 drawables at once.
        Recorder none = load(context, cache);
        assertEquals(new ArrayList<>(expectedTitles(context)), new ArrayList<>(none.titles.values()));
        // 19 built-ins and 13 numbered filters fill positions 0 to 31, so a last key of 37 means
        // six lookup-type entries at 32 to 37.
        assertEquals(37, (int) ((java.util.TreeMap<Integer, String>) none.titles).lastKey());
        // storedFilterCount is static and read after each load, so it reflects the last run: 0
        // here, and 1 after the bare folder.
        assertEquals(0, FilterLoadTask.storedFilterCount);
        assertEquals(Arrays.asList(0), none.allLoaded); // once, at the end
        // The thumbnails went through ByteArrayPool to disk and come back with their pixels.
        for (int i : new int[]{0, 31, 32, 37}) assertTrue(cache.get("filter" + i).sameAs(none.bitmaps.get(i)));
        // The loop above checks the first position, the last numbered filter, and the first and
        // last lookup entries. filter38 lies past the end.
        assertNull(cache.get("filter38"));

        // A saved filter without source.jpg is still listed under its name, between the drawables and the list.
        saved("bare", "Bare", "LOOKUP_AMATORKA", 0);
        Recorder bare = load(context, cache);
        // Bare sits between Filter 13 and the lookup list, shifting every later entry by one.
        assertEquals(expectedTitles(context, "Bare"), new ArrayList<>(bare.titles.values()));
        assertEquals(Arrays.asList("bare:LOOKUP_AMATORKA"), bare.saved);
        assertEquals(1, FilterLoadTask.storedFilterCount);
        assertEquals(Arrays.asList(1), bare.allLoaded);

        // A filter_type that names no filter kind stops the loading.
        saved("odd", "Odd", "no_such_kind", Color.BLUE);
        // Saved folders stay on external storage across the loads in this test, so bare and odd
        // are both present here. The unknown type must raise IllegalArgumentException.
        try {
            load(context, cache);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
