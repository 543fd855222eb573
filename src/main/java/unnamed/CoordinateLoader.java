/*
 * Reads an image's coordinate file off the UI thread and hands the filled ImageInfo to an
 * EffectListener on the UI thread. execute(imageInfo) runs doInBackground, which goes through
 * loadCoordinates to readCoordinates. readCoordinates opens the file from storage or from the app
 * assets, decodes it as UTF-8 JSON and copies the four edges of its "coordinate" object into the
 * ImageInfo. onPostExecute then passes that same object to notifyCallback and on to the listener.
 * Failures are logged, and the ImageInfo comes back with whatever it already held.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CoordinateLoader extends AsyncTask {
  EffectListener callback;
  Context context;

  @Override
  protected Object doInBackground(Object[] params) {
    // params[0] must be an ImageInfo; the returned object becomes the argument of onPostExecute.
    return loadCoordinates((ImageInfo) params[0]);
  }

  @Override
  protected void onPostExecute(Object o) {
    // Runs on the UI thread, so the listener may touch views.
    notifyCallback((ImageInfo) o);
  }

  public CoordinateLoader(Context context, EffectListener effectListener) {
    this.context = context;
    callback = effectListener;
  }

  protected ImageInfo loadCoordinates(ImageInfo... params) {


    // Only the first element is used; an empty varargs call throws ArrayIndexOutOfBoundsException.
    return readCoordinates(params[0]);
  }

  public ImageInfo readCoordinates(ImageInfo imageInfo) {

    InputStream is = null;
    String json = null;
    // fromStorage picks a file path; otherwise the name is read as an app asset.
    if (imageInfo.fromStorage) {
      try {
        is = new FileInputStream(new File(imageInfo.getInfoPath()));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        Log.d("LoadAsset", "Exception  " + e.getMessage());
      }
    } else {
      try {

        is = context.getApplicationContext().getAssets().open(imageInfo.getInfoPath());
      } catch (IOException e) {
        e.printStackTrace();
        Log.d("LoadAsset", "Exception  " + e.getMessage());
      }
    }

    if (is != null) {

      try {
        // The whole content is read into one buffer sized from available() and is decoded only
        // after the stream is closed.
        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);

        is.close();

        json = new String(buffer, "UTF-8");

        try {
          // Edges are set one by one, so a missing key stops part way: if "top" is absent, left
          // and right are updated while top and bottom keep their old values.
          JSONObject obj = new JSONObject(json);

          JSONObject coordinate = obj.getJSONObject("coordinate");

          imageInfo.left = coordinate.getInt("left");

          imageInfo.right = coordinate.getInt("right");
          imageInfo.top = coordinate.getInt("top");
          imageInfo.bottom = coordinate.getInt("bottom");
        } catch (JSONException e) {
          e.printStackTrace();
          Log.d("LoadAsset", "Exception  " + e.getMessage());

        }
      } catch (IOException e) {

        // Only read failures reach here; the stream is closed again, and any second failure is
        // ignored.
        Log.d("LoadAsset", "Exception  " + e.getMessage());
        try { is.close(); } catch (IOException ignored) { }

      }
    }
    // The same object that came in is returned, so the callback never gets null from a failed
    // read.
    return imageInfo;
  }


  protected void notifyCallback(ImageInfo imageInfo) {


    // callback comes from the constructor and must not be null.
    callback.onEffectSelected(imageInfo);
    super.onPostExecute(imageInfo);
  }
}
