// Stands in, under Robolectric, for the device's listing of the app's assets: Robolectric lists a
// folder's files with their paths below it ("effect1/info.json" for the root) where the device gives
// only the names directly inside it ("effect1"), sorted. This keeps Robolectric's listing and cuts
// each name at its first "/".
package host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (names == null) return null;
        TreeSet<String> inside = new TreeSet<String>();
        for (String name : names) inside.add(name.split("/")[0]);
        return inside.toArray(new String[0]);
    }
}
