package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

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

/**
 * Downloads an effect zip, extracts it into the type folder, then marks the item downloaded.
 */
public class EffectDownloadTask extends AsyncTask<EffectItem, Integer, EffectItem > {

	boolean downloadSucceeded =false,unzipped = false, downloaded = false;
	String zipPath;
	Context context;
	DownloadListener listener;
	EffectItem effect;
	String effectType;
	public static String lastEffectPath =null;

	ThumbnailAdapter2 adapter;
	public EffectDownloadTask(Context context, EffectItem effect, DownloadListener listener, ThumbnailAdapter2 adapter) {
		this.context = context;
		// The item's type names the folder ".<type>" under the app folder.
		this.effectType = effect.getType();
		this.effect = effect;
		// Static and shared across all tasks; the last constructed task wins.
		lastEffectPath  = effect.getThumbUrl();
		this.listener = listener;
		this.adapter = adapter;
		downloadSucceeded = false;
	}	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.onDownloadProgress(0, true);
	}

	protected EffectItem doInBackground(EffectItem... arg0) {


		// Unzip is attempted only when the full content length arrived.
		downloaded = downloadFile(arg0[0].getDownloadUrl(), true); 

		if(downloaded)
		{
			zipPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/" +
					context.getResources().getString(R.string.app_folder)+"/."+effectType.toLowerCase()+"/"+effect.getName()+".zip";									

			unzipped = unzip(zipPath);
		}


		return arg0[0];
	}


	private boolean unzip(String zipPath) {
		boolean success = false;
		try  {
			File zipFile = new File(zipPath);
			ZipFile zipFile2 = new ZipFile(zipFile);
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_folder)+"/."+effectType.toLowerCase();

			Log.d("Cat", "Destination Path"+filePath);
			// Entries are extracted directly into the type folder, beside other effects of the
			// same type.
			zipFile2.extractAll(filePath);


			// delete the zip file
			zipFile.delete();
			success = true;

		} catch (ZipException e) {
			// Any failure removes this effect's zip and folder; other effects of the type stay.
			deleteDownloads();

			e.printStackTrace();
		} catch (Exception e) {
			deleteDownloads();
		}

		return success;
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancel before extraction finishes removes this effect's zip and folder.
		if(!unzipped)
		{
			deleteDownloads();


		}
		Log.d("Cat==>", "onCancelled");
	}

	@Override
	protected void onPostExecute(EffectItem effect) {
		super.onPostExecute(effect);
		
		if(unzipped)
		{				
			// Marks the adapter's own item instance so list rows show it as applied.
			this.effect.setDownloaded(true);
			if(adapter != null)
				adapter.notifyDataSetChanged();
			listener.onDownloadComplete(this.effect);
		}
		else
		{
			deleteDownloads();
		}
	}


	Boolean downloadFile(String link, boolean preCached){
		Boolean downloadSucceeded = false;
		try {

			URL url = new URL(link);
			HttpURLConnection urlConnection=(HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			//downloading to the zip folder  
			File downloadingFile = new File( Environment.getExternalStorageDirectory().getAbsoluteFile(),
					this.context.getResources().getString(R.string.app_folder)+"/."+effectType.toLowerCase() );

			// create the folder if it does not exist yet
			if(!downloadingFile.exists())
				downloadingFile.mkdirs();
			// create a new file, to save the downloaded file
			File file = new File(downloadingFile, effect.getName()+".zip");
			// Rejects effect names like "../x" whose zip would fall outside the type folder.
			if (!isInsideFolder(downloadingFile, file))
				throw new IOException("Invalid effect name: " + effect.getName());

			if (file.createNewFile())
			{
				file.createNewFile();
			}

			FileOutputStream fileOutput = new FileOutputStream(file);

			// this will be used in reading the data from the internet
			InputStream inputStream=urlConnection.getInputStream();			

			//this is the total size of the file
			int totalSize = urlConnection.getContentLength();
			// variable to store total downloaded bytes
			int downloadedSize = 0;

			// create a byte array
			byte[] buffer = new byte[1024];
			// A zero-byte read is treated as the end of the stream as well.
			int bufferLength = 0; // used to store a temporary size of the buffer


			// now, read through the input buffer and write the contents to the file
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {

				// add the data in the buffer to the file in the file output stream (the file on the sd card
				fileOutput.write(buffer, 0, bufferLength);
				// add up the size so we know how much is downloaded

				downloadedSize += bufferLength;
				// report the progress in percent

				int progress = totalSize > 0 ? (int) ((downloadedSize*100L)/totalSize) : 0;

				// Without a length (-1, e.g. a chunked reply) the percent stays 0.
				publishProgress(progress);

			}

			fileOutput.close();
			inputStream.close();
			urlConnection.disconnect();

			// Succeeds when the byte count matches the declared length exactly, or when no length
			// was declared and the stream ended.
			if(downloadedSize==totalSize || totalSize < 0)
			{
				this.downloadSucceeded = true;
				return true;
			}



		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
			deleteDownloads();

			Log.d("Cat", "Exception"+e.getMessage());
			downloadSucceeded = false;
		} 
		catch (IOException e) {

			e.printStackTrace();
			deleteDownloads();

			Log.d("Cat", "Exception"+e.getMessage());
			downloadSucceeded = false;
		}


		return downloadSucceeded;
	}




	/**
	 * The trailing separator stops a sibling such as ".pipx" from matching ".pip".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		listener.onDownloadProgress(values[0], true);

	}

	/**
	 * Removes this effect's zip and its folder inside ".<type>", not the other effects there.
	 */
	public void deleteDownloads() {
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_folder)+"/."+effectType.toLowerCase();

		File file = new File(filePath, effect.getName());
		try {
			// A name such as "../x" reaches outside the type folder; then nothing is deleted.
			if (!isInsideFolder(new File(filePath), file))
				return;
		} catch (IOException e) {
			return;
		}
		new File(file.getPath()+".zip").delete();


		if(file.isDirectory())
			deleteRecursive(file);

		if(file.exists()){
			file.delete();

			Log.d("Delete", "Path "+file);
		}

	}

	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
		{
			// listFiles returns null on I/O error, which would throw here.
			for (File child : fileOrDirectory.listFiles())
			{
				if(child.isDirectory())
					deleteRecursive(child);


				if(child.exists()){
					child.delete();
					Log.d("Delete", "Path "+zipPath);
				}
			}
		}
	}
}
