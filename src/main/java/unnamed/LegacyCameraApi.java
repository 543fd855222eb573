/*
 * Camera backend for releases before GINGERBREAD. The count is 1 if the device declares a camera
 * and 0 otherwise, and the id is ignored when opening. Info is fixed as back-facing with a
 * 90-degree mount, so a 0-degree screen gets a 90-degree preview.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraApi implements CameraHelper.CameraApi {
  private final Context context;

  public LegacyCameraApi(Context c) {
    context = c;
  }

  @Override
  public int getNumberOfCameras() {
    return hasCameraFeature() ? 1 : 0;
  }

  @Override
  public Camera openCamera(int id) {
    return Camera.open();
  }

  @Override
  public void readCameraInfo(int id, CameraHelper.CameraDetails info) {
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    info.orientation = 90;
  }

  private boolean hasCameraFeature() {
    PackageManager pm = context.getPackageManager();
    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }
}
