/*
 * Scans the device's MediaStore images on a background thread, groups them into ImageFolder albums
 * by bucket display name, and hands the result to an ImagesListener. One instance, created on the
 * first getInstance call, is shared. setCallback should be called before startLoading so the
 * result has a receiver. Each startLoading spawns a new thread that executes run. Overlapping runs
 * are serialised on the instance's lock, and the callback is invoked on that background thread
 * rather than the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Process;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class AlbumLoader implements Runnable {
    private static AlbumLoader instance;
    ArrayList<ImageFolder> albums = new ArrayList<ImageFolder>();
    ImagesListener callback;
    Context context;
    /**
     * Set true as run begins and false once the scan finishes, just before the callback fires.
     */
    private boolean loading;
    Cursor cursor;

    private AlbumLoader(Activity activity) {
        // The application context, so the static instance keeps no activity alive.
        this.context = activity.getApplicationContext();
    }

    /**
     * Lazily creates one instance; later calls ignore their activity argument and keep the first
     * one's application context.
     */
    public static AlbumLoader getInstance(Activity activity) {
        if (instance == null) {
            instance = new AlbumLoader(activity);
        }
        return instance;
    }

    public void setCallback(ImagesListener callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Lowers this worker thread's priority so the scan competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        loading = true;
        if (!Thread.interrupted()) {
            // Serialises overlapping runs started by startLoading, since each run writes the shared
            // cursor field.
            synchronized (this) {
                String path;
                String album;
                String title;
                String[] projection = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.DISPLAY_NAME
                };
                // Every row is read; the loop below groups them into albums
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED
                );
                // Results are built in a fresh list for each run; the albums field is not updated.
                ArrayList<ImageFolder> temp = new ArrayList<ImageFolder>();
                while (cursor.moveToNext()) {
                    ImageFolder ia = null;
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    title = cursor.getString(cursor.getColumnIndex(projection[4]));
                    album = cursor.getString(cursor.getColumnIndex(projection[2]));
                    cursor.getString(cursor.getColumnIndex(projection[3]));
                    path = cursor.getString(cursor.getColumnIndex(projection[1]));
                    // Rows whose file no longer exists on disk are skipped, so an album appears
                    // only if at least one of its files exists. Example: rows a.jpg (Camera),
                    // b.jpg (Camera, deleted) and c.jpg (Screens) give two albums, Camera with one
                    // item and Screens with one item.
                    if (new File(path).exists()) {
                        if (findAlbum(temp, album) == null) {
                            // The first existing row of an album supplies the new folder's id and
                            // path.
                            ia = new ImageFolder(id, id, album, null, path, 0, title, null);
                            temp.add(ia);
                        } else ia = findAlbum(temp, album);
                        ia.getItems().add(new ImageItem(0, 0, title, null, path, 0, null, null));
                        ia.getPaths().add(path);
                    }
                }
                cursor.close();
                loading = false;
                // Exceptions thrown by the listener are printed and swallowed, so they do not end
                // the loader thread with an uncaught exception.
                if (callback != null) {
                    try {
                        callback.onImagesLoaded(temp);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Clears the thread's interrupt status.
                Thread.interrupted();
            }
        }
    }

    /**
     * Does a linear search by exact name and returns the first match or null, so the cost grows
     * with the number of albums for every row scanned.
     */
    public ImageFolder findAlbum(ArrayList<ImageFolder> temp, String album) {
        for (ImageFolder ia : temp) {
            if (ia.getName().equals(album)) {
                return ia;
            }
        }
        return null;
    }
}
