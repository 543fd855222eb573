/*
 * Downloads an item's thumbnail archive and then its source archive on a background thread. Each
 * archive is saved under <external storage>/<app_folder>/.<lowercased folder name>/thumb or
 * /source, then extracted into that hidden folder, and the zip is deleted. Progress percentages go
 * to an optional DownloadListener. On success, the item goes to the StickerSelectListener and any
 * attached adapter is refreshed. Any failure deletes the whole item folder. attach and
 * setProgressListener must be called before execute to take effect.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.solrilix.brown.pipcamera.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<AppItem, Integer, AppItem> {
	Context context;
	String localPath;
	String folderName;
	AppItem item;
	DownloadListener progressListener;
	ThumbnailAdapter2 adapter;
	/**
	 * Receives the finished item; may be null.
	 */
	StickerSelectListener resultListener;
	EffectItem effect;
	ProgressBar progressBar;
	/**
	 * Passed through the constructor; the extraction target is the same either way.
	 */
	boolean extractToFolder = false;
	boolean succeeded = false;
	boolean downloading = false;

	public DownloadTask(Context c, AppItem item, ProgressBar progressBar, boolean extractToFolder, StickerSelectListener listen) {
		context = c;
		this.folderName = item.getFolderName();
		this.item = item;
		this.progressBar = progressBar;
		this.extractToFolder = extractToFolder;
		resultListener = listen;
	}

	/**
	 * Links an effect and its adapter. The effect is marked downloaded after a successful source
	 * download, and the adapter is refreshed on completion. The effect's thumbnail URL is also
	 * stored in a static field of EffectDownloadTask.
	 */
	public void attach(ThumbnailAdapter2 adapter, EffectItem effect) {
		this.adapter = adapter;
		this.effect = effect;
		EffectDownloadTask.lastEffectPath = effect.getThumbUrl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The progress bar is optional; a null bar is skipped here and in onPostExecute.
		if(progressBar != null)
			progressBar.setVisibility( View.VISIBLE);
		if (progressListener != null) {
			progressListener.onDownloadProgress(0, true);
		}
	}

	@Override
	protected AppItem doInBackground(AppItem... params) {
		// The zip path rebuilt here must match the folder and name that downloadFile writes to.
		// For example, folder name "Hats" gives ".hats/thumb/Hats.zip".
		downloading = downloadFile(params[0].thumbUrl, true);
		if (downloading) {
			localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/." + folderName.toLowerCase() + "/thumb/" + folderName + ".zip";
			succeeded = extractZip(localPath);
		}

		// Both flags are cleared before the source step, so only the source archive's result
		// decides what onPostExecute does.
		downloading = false;
		succeeded = false;

		downloading = downloadFile(params[0].sourceUrl, false);
		if (downloading) {
			// Same layout as the thumb path, under /source.
			localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/." + folderName.toLowerCase() + "/source/" + folderName + ".zip";
			succeeded = extractZip(localPath);
		}

		return params[0];
	}

	/**
	 * Extracts into the item's folder and deletes the zip only if extraction did not throw. Any
	 * exception removes the whole item folder, including earlier extracted content, and returns
	 * false.
	 */
	private boolean extractZip(String zipFile) {
		boolean extracted = false;
		try {
			File fileItem = new File(zipFile);
			// both branches extract into the item's hidden folder
			new ZipFile(fileItem).extractAll(extractToFolder ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder)+ "/." + folderName.toLowerCase() : Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/." + folderName.toLowerCase());
			fileItem.delete();
			extracted = true;
		} catch (ZipException e) {
			deleteDownloadFolder();
			e.printStackTrace();
		} catch (Exception e) {
			deleteDownloadFolder();
		}

		return extracted;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// If the task is cancelled before the source extraction succeeds, its partial files are
		// removed.
		if (!succeeded) {
			deleteDownloadFolder();
		}
	}

	@Override
	protected void onPostExecute(AppItem result) {
		super.onPostExecute(result);

		if(progressBar != null){
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
		}

		// The listener gets the item passed to execute; onDownloadComplete is always called with
		// null.
		if (succeeded) {
			if (resultListener != null)
				resultListener.onStickerSelected(result);

			if (progressListener != null) {
				progressListener.onDownloadComplete(null);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else
			deleteDownloadFolder();
	}

	/**
	 * Sends a GET request for the link and streams the body into <folder>/<thumb|source>/<folder
	 * name>.zip, publishing a percent after each chunk of up to 1024 bytes. For example, with
	 * Content-Length 2048, the first chunk reports 50 and the second 100. Any exception deletes
	 * the item folder and returns false.
	 */
	Boolean downloadFile(String link, boolean isThumb) {
		boolean success = false;
		try {
			URL url = new URL(link);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.connect();

			File folder;
			if (isThumb)
				folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), context.getResources().getString(R.string.app_folder) + "/." + folderName.toLowerCase() + "/thumb");
			else
				folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), context.getResources().getString(R.string.app_folder) + "/." + folderName.toLowerCase() + "/source");

			if (!folder.exists()) {
				folder.mkdirs();
			}

			File fileItem = new File(folder, folderName + ".zip");

			if (fileItem.createNewFile()) {
				fileItem.createNewFile();
			}

			// FileOutputStream truncates an existing file, so a leftover zip from an earlier
			// attempt is overwritten, not appended to.
			FileOutputStream fos = new FileOutputStream(fileItem);
			InputStream is = c.getInputStream();
			int fileLength = c.getContentLength();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			int total = 0;

			while ((len1 = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
				total += len1;
				// fileLength is -1 when the server sends no length (e.g. a chunked reply); the
				// percent then stays 0.
				publishProgress(fileLength > 0 ? (int) ((total * 100L) / fileLength) : 0);
			}

			fos.close();
			is.close();
			c.disconnect();

			// Success requires the byte count to match Content-Length exactly; without a known
			// length the stream's end counts as a success.
			success = total == fileLength || fileLength < 0 ? true : false;

			if(success) {
				// Only the source archive marks the effect as downloaded; the thumbnail alone does
				// not.
				if (effect != null && !isThumb) {
					effect.setDownloaded(true);
				}
			}
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			success = false;
			deleteDownloadFolder();
		} catch (final IOException e) {
			e.printStackTrace();
			success = false;
			deleteDownloadFolder();
		} catch (final Exception e) {
			success = false;
			deleteDownloadFolder();
		}

		return success;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// Runs on the UI thread with the percent from publishProgress.
		if (progressListener != null) {
			progressListener.onDownloadProgress(values[0], true);
		}
	}

	public void setProgressListener(DownloadListener listener) {
		progressListener = listener;
	}

	/**
	 * Removes the item's hidden folder. deleteRecursive empties it first because File.delete only
	 * removes empty directories.
	 */
	public void deleteDownloadFolder() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder)+ "/." + folderName.toLowerCase();
		File directory = new File(path);
		if (directory.isDirectory()) {
			deleteRecursive(directory);
		}
		if (directory.exists()){
			directory.delete();
		}
	}

	/**
	 * Deletes everything under the given directory, depth first, but leaves the directory itself
	 * for the caller to delete.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				if(child.isDirectory()) {
					deleteRecursive(child);
				}
				if (child.exists()){
					child.delete();
				}
			}
		}
	}
}
