/*
 * Camera backend for GINGERBREAD and later. It passes the id straight to the platform Camera calls
 * and copies the facing and mount angle from Camera.CameraInfo into CameraDetails.
 */
package unnamed;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernCameraApi implements CameraHelper.CameraApi {
  @Override
  public int getNumberOfCameras() {
    return Camera.getNumberOfCameras();
  }

  @Override
  public Camera openCamera(int id) {
    return Camera.open(id);
  }

  @Override
  public void readCameraInfo(int id, CameraHelper.CameraDetails details) {
    Camera.CameraInfo info = new Camera.CameraInfo();
	Camera.getCameraInfo(id, info);
	details.facing = info.facing;
	details.orientation = info.orientation;
  }
}
