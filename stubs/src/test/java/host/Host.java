// The Robolectric host's stand-ins for the phone parts that Robolectric lacks, installed with one call:
// mounted external storage, two cameras, free memory, GL ES 2 in the device configuration (the application's and every activity's), the
// MediaStore provider over a folder of pictures, the store server, and the image-search server with the
// setting that points SearchFragment at it. The GPUImage and RenderScript shadows are named in robolectric.properties.
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /**
     * Call first in each test or run, before an activity starts. pictures: the folder whose pictures
     * the MediaStore shows (its subfolders are the albums); null for the external storage root.
     */
    public static void install(File pictures) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as a phone has it
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        glEs2(app);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo(); // free memory as a phone reports it (the caches take 10%)
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.registerActivityLifecycleCallbacks(new GlEs2ForActivities());
        MediaStoreProvider.root = pictures != null ? pictures : Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SearchServer.start();
        StoreServer.start();
        if (System.getProperty("pip.search.url") == null) System.setProperty("pip.search.url", SearchServer.SEARCH_URL);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Each context has its own ActivityManager; GPUImage asks the one of the context it is given. */
    private static void glEs2(Context context) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private static class GlEs2ForActivities implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
            glEs2(activity);
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
