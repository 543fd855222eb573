package unnamed;

import android.os.Environment;

/**
 * Where a recorded video would be kept until FinalActivity saves it; nothing records one.
 */
public class RecordedVideo {
	/**
	 * Built once when the class loads, from the external storage directory at that time.
	 */
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.pip_video.mp4";
}
