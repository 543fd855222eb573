// Stands in, under Robolectric, for the device's MediaStore provider (authority "media"): the pictures
// under one folder (hidden files and folders left out) as rows of an in-memory SQLite table, brought up
// to date with the folder at each query; each picture gets a thumbnail row whose file is a small JPEG
// under <external storage>/DCIM/.thumbnails. Serves the images, thumbnails and files URIs, their pictures (openFile) and the scan_file call.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class MediaStoreProvider extends ContentProvider {
    /** The folder of pictures; set by Host.install before the provider is created. */
    static File root;
    private static final int THUMB_SIZE = 512;
    // Codes: /2 picks the table (0 images, 1 thumbnails, 2 files = images), odd is one row by id.
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;
    private File thumbDir;

    @Override
    public boolean onCreate() {
        String[] paths = {"*/images/media", "*/images/thumbnails", "*/file"};
        for (int i = 0; i < paths.length; i++) {
            matcher.addURI("media", paths[i], 2 * i);
            matcher.addURI("media", paths[i] + "/#", 2 * i + 1);
        }
        // Column order matters: GalleryFragment reads a null projection by index
        // (0 id, 1 path, 2 date, 3 title, 4 display name, 5 a path).
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER,"
                + " title TEXT, _display_name TEXT, relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " mime_type TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                + " kind INTEGER)");
        thumbDir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    private static String table(int code) {
        return code / 2 == 1 ? "thumbnails" : "images";
    }

    private static String selection(int code, String selection) {
        if (code % 2 == 0) return selection;
        return "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, int code, String[] args) {
        if (code % 2 == 0) return args;
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        all[0] = uri.getLastPathSegment();
        if (n > 0) System.arraycopy(args, 0, all, 1, n);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        sync();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(code));
        return builder.query(db, projection, selection(code, selection), args(uri, code, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        // Only the row goes; the picture stays on disk, so the next query adds it back under a new
        // id. MediaStore deletes the file along with its row.
        int count = db.delete(table(code), selection(code, selection), args(uri, code, selectionArgs));
        db.execSQL("DELETE FROM thumbnails WHERE image_id NOT IN (SELECT _id FROM images)");
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (code % 2 == 0) return "vnd.android.cursor.dir/image";
        if (code / 2 == 1) return "image/jpeg";
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * MediaStore.scanFile, which Intent calls for a camera's file:// output (apps targeting before R):
     * adds the file's row and answers its URI; a file outside the folder or hidden drops out at the next query.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        sync();
        Cursor c = db.query("images", new String[]{"_id"}, "_data=?", new String[]{arg}, null, null, null);
        long id = c.moveToFirst() ? c.getLong(0) : add(new File(arg));
        c.close();
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        return out;
    }

    /** A row's picture (its _data file), as ContentResolver.openInputStream reads it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) throw new FileNotFoundException(uri.toString());
        // The mode is ignored and the file always opens read-only, where MediaStore also opens a
        // row's file for writing.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting throws here, where MediaStore adds the row and returns its URI; rows come only
        // from files under root and from scan_file.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating throws here, where MediaStore changes the row's columns.
        throw new UnsupportedOperationException("update " + uri);
    }

    /** Adds rows for pictures new in the folder and drops the rows of pictures gone from it. */
    private synchronized void sync() {
        Set<String> onDisk = new TreeSet<>();
        collect(root, onDisk);
        Set<String> known = new HashSet<>();
        Cursor c = db.query("images", new String[]{"_data"}, null, null, null, null, null);
        while (c.moveToNext()) known.add(c.getString(0));
        c.close();
        for (String path : known) {
            if (!onDisk.contains(path)) db.delete("images", "_data=?", new String[]{path});
        }
        for (String path : onDisk) {
            if (!known.contains(path)) add(new File(path));
        }
        db.execSQL("DELETE FROM thumbnails WHERE image_id NOT IN (SELECT _id FROM images)");
    }

    private static void collect(File dir, Set<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) collect(f, out);
            else if (mimeType(f) != null) out.add(f.getAbsolutePath());
        }
    }

    private static String mimeType(File f) {
        String type = URLConnection.guessContentTypeFromName(f.getName().toLowerCase());
        return type != null && type.startsWith("image/") ? type : null;
    }

    private long add(File picture) {
        String name = picture.getName();
        File folder = picture.getParentFile();
        ContentValues row = new ContentValues();
        row.put("_data", picture.getAbsolutePath());
        row.put("date_added", picture.lastModified() / 1000);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_display_name", name);
        row.put("relative_path", root.toURI().relativize(folder.toURI()).getPath());
        row.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
        row.put("bucket_display_name", folder.getName());
        row.put("mime_type", mimeType(picture));
        long id = db.insert("images", null, row);
        File thumb = thumbnail(picture, id);
        if (thumb == null) return id;
        ContentValues thumbRow = new ContentValues();
        thumbRow.put("_data", thumb.getAbsolutePath());
        thumbRow.put("image_id", id);
        thumbRow.put("kind", 1);
        db.insert("thumbnails", null, thumbRow);
        return id;
    }

    /** Writes a copy of the picture at most THUMB_SIZE on its longer side, or returns null if it does not decode. */
    private File thumbnail(File picture, long id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        if (bitmap == null) return null;
        thumbDir.mkdirs();
        File thumb = new File(thumbDir, id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return thumb;
    }
}
