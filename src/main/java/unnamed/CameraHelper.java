/*
 * Picks a camera backend once, by SDK level, and forwards camera count, opening and info reads to
 * it. ModernCameraApi serves GINGERBREAD and later, and LegacyCameraApi serves earlier releases.
 * getDisplayOrientation combines the screen rotation with the camera's facing and mounted angle to
 * give the preview rotation in degrees.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

public class CameraHelper {
  private final CameraApi impl;

  public CameraHelper(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
      impl = new ModernCameraApi();
    else 
      impl = new LegacyCameraApi(context);
  }

  public int getCameraCount() {
    return impl.getNumberOfCameras();
  }

  public Camera openCamera(int id) {
    return impl.openCamera(id);
  }

  public void fillCameraInfo(int id, CameraDetails info) {
    impl.readCameraInfo(id, info);
  }

  public int getDisplayOrientation(Activity activity, int id) {
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    // A rotation value outside the four cases leaves degrees at 0.
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

	CameraDetails info = new CameraDetails();
	fillCameraInfo(id, info);

	int result;
	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    // Front-facing cameras add the screen angle: mounted at 270 with the screen at 90 gives
	    // (270 + 90) % 360 = 0.
	    result = (info.orientation + degrees) % 360;
	} else {
	    // Back cameras subtract it, and adding 360 keeps the value non-negative before the modulo:
	    // mounted at 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180.
	    result = (info.orientation - degrees + 360) % 360;
	}
    return result;
  }

  public interface CameraApi {
	int  getNumberOfCameras();
    Camera
		 openCamera(int id)           ;
    void readCameraInfo(int id, CameraDetails info);
  }

  public static class CameraDetails {
    public int facing;
    public int orientation;
  }
}
