/*
 * Finds effect packs on a background thread and hands each one to an EffectListener on the main
 * thread. doInBackground scans the bundled assets first, then the app's .pip folder on external
 * storage. Each pack becomes an ImageInfo holding info, mask, source and thumbnail paths, sent
 * through publishProgress so that onProgressUpdate passes it on. Only storage packs are counted,
 * and onPostExecute compares that count with its total before reporting the end of loading.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.solrilix.brown.pipcamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class EffectLoadTask extends AsyncTask<Void, ImageInfo, Void> {

    Context context;
    /**
     * Both counters cover storage packs only; with no .pip folder both stay 0, and the load still
     * counts as finished.
     */
    int loadedCount = 0;
    int totalCount = 0;
    EffectListener listener;

    public EffectLoadTask(Context context, EffectListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadAssetEffects();
        loadStorageEffects();
        return null;
    }

    @Override
    protected void onProgressUpdate(ImageInfo... values) {
        // Each publishProgress call here carries one ImageInfo, so only the first value is read.
        listener.onEffectLoaded(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs once, after every published entry has been handed to the listener, so the load
        // finishes after the last asset or storage entry.
        if (totalCount == loadedCount) {
            listener.onLoadFinished();
        }
    }

    /**
     * An IOException while listing the asset root lands in the empty outer catch and ends the
     * asset scan; storage packs still load afterwards. An IOException while listing one effect
     * folder skips only that folder.
     */
    public void loadAssetEffects() {
        AssetManager assets = context.getApplicationContext().getAssets();
        try {
            for (String file : assets.list("")) {
                if (file.startsWith("effect")) {
                    try {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.fromStorage = false;
                        // The folder must list at least four entries, and the order in which they
                        // are listed decides which one becomes the info, mask, source and
                        // thumbnail path.
                        String[] effectFiles = assets.list(file);
                        imageInfo.setInfoPath(file + "/" + effectFiles[0]);
                        imageInfo.setMaskPath(file + "/" + effectFiles[1]);
                        imageInfo.setSourcePath(file + "/" + effectFiles[2]);
                        imageInfo.setThumbPath(file + "/" + effectFiles[3]);
                        this.publishProgress(imageInfo);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        } catch (IOException ex) {
        }
    }

    public void loadStorageEffects() {
        // Packs live under the app folder's hidden .pip directory, one subfolder per pack, each
        // with fixed file names.
        String pAdd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/.pip";
        File ext = new File(pAdd);
        if (ext.exists()) {
            File[] files = ext.listFiles();
            // totalCount is set before any storage entry is published. listFiles() returns null if
            // the path is not a readable directory.
            totalCount = files.length;
            ArrayList<File> m_files = new ArrayList(Arrays.asList(files));
            Collections.sort(m_files, new FileDateComparator());
            for (File f : m_files) {
                ImageInfo imageInfo = new ImageInfo();
                // fromStorage marks a storage effect, whose paths are absolute files rather than
                // asset-relative names.
                imageInfo.fromStorage = true;
                String fileName = f.getName();
                imageInfo.name = fileName;
                imageInfo.setInfoPath(pAdd + "/" + fileName + "/info.json");
                imageInfo.setMaskPath(pAdd + "/" + fileName + "/mask.png");
                imageInfo.setSourcePath(pAdd + "/" + fileName + "/source.png");

                // A thumb.jpg is used when present; otherwise the thumb.png path is set without
                // checking that it exists.
                if ((new File(pAdd + "/" + fileName + "/thumb.jpg")).exists()) {
                    imageInfo.setThumbPath(pAdd + "/" + fileName + "/thumb.jpg");
                } else {
                    imageInfo.setThumbPath(pAdd + "/" + fileName + "/thumb.png");
                }
                this.publishProgress(imageInfo);
                // Counted after publishing; onPostExecute reads the count once all are published.
                loadedCount++;
            }
        }
    }
}
