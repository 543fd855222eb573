package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import java.io.ByteArrayOutputStream;

/**
 * DualCache's disk serializer for the thumbnail caches: a cached Bitmap is kept as Base64 PNG text.
 */
public class ByteArrayPool<T> implements CacheSerializer<T> {

    /** The caches pass byte[].class; the values they store are Bitmaps. */
    public ByteArrayPool(Class<T> type) {
    }

    @Override
    public String toString(T object) {
        // object must be a Bitmap, or the cast throws ClassCastException. PNG is lossless, so the
        // quality of 100 is ignored.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Bitmap) object).compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line; fromString must decode with the same flag.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T fromString(String data) {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return (T) BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
