/*
 * Loads the store's effect list for one type and delivers it row by row. Running the task queues a
 * Volley string request, unless cachedJson is set, in which case that text is parsed directly;
 * doInBackground does not wait for the reply. parseJson turns each entry of the array named by the
 * type into an EffectCategory and publishes it. onProgressUpdate then hands each category to the
 * RowLoadListener on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrilix.brown.pipcamera.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectListLoader extends AsyncTask<Void , EffectCategory  , Void>{

	RowLoadListener callback;

	String type,cachedJson=null,diskPath;
	Context context;
	public EffectListLoader(Context context ,String type, RowLoadListener callback)
	{
		// Overwritten by every isCached call, which stores the last path it checked here.
		diskPath = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/";
		this.type = type;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		fetchJson(type);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(EffectCategory... values) {
		super.onProgressUpdate(values);
		callback.onRowLoaded(values[0]);
	}
	void parseJson(String json)
	{
		try {
			
			JSONObject object = new JSONObject(json);
			// The top-level key must equal the constructor's type; for example, a type of "pip"
			// reads the array under "pip".
			JSONArray jArray = object.getJSONArray(type);
			
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject uniqueJSon = jArray.getJSONObject(i);

				

				// A missing key throws JSONException and ends parsing, so categories already
				// published stay and the remaining ones are dropped.
				EffectCategory category =new EffectCategory(uniqueJSon.getString("name"), uniqueJSon.getInt("no_of_Columns"),uniqueJSon.getString("template_type")) ;

				ArrayList<EffectItem> items = new ArrayList<EffectItem>();
				JSONArray templateArray = uniqueJSon.getJSONArray("effect");
				/**** Process each effect item ****/

				for (int j = 0; j < templateArray.length(); j++) {

					JSONObject template = (JSONObject) templateArray.get(j);

										
					String name = template.getString("name");
					String source = template.getString("path");
					JSONObject thumb = template.getJSONObject("thumb");
					String thumbPath = thumb.getString("thumb_url");
					
					EffectItem item = new EffectItem();
					// filter_type and title are optional, and stay null when absent;
					// ThumbnailAdapter2 then shows the name instead of the title.
					if(template.has("filter_type"))
						item.filterType = template.getString("filter_type");
					if(template.has("title"))
						item.title = template.getString("title");


					// Items found on disk are marked downloaded and get no download URL, so only
					// items not yet on disk can be fetched.
					if(isCached(name))
					{
						item.setThumbHeight(thumb.getInt("thumb_height"));
						item.setThumbWidth(thumb.getInt("thumb_width"));
						item.setName(name);
						item.setDownloaded(true);
					}
					else
					{
						
						item.setThumbHeight(thumb.getInt("thumb_height"));
						item.setThumbWidth(thumb.getInt("thumb_width"));
						
						Log.d("JSON Value", "name "+name);
						Log.d("JSON Value", "source "+source);
						Log.d("JSON Value", "thumb "+thumbPath);
						
						item.setName(name);
						item.setDownloadUrl(source);
						item.setType(type);
					}
					item.setThumbUrl(thumbPath);
					// Set in both branches, because the click handlers and the download folder
					// depend on the type.
					item.setType(type);
					items.add(item);
				}
				category.setEffects(items);
				Log.d("LoadRow","Row Item "+items.size() );

				publishProgress(category);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	class ResponseListener implements Response.Listener<String>{

		@Override
		public void onResponse(String response) {
			Log.d("Cat", "onResponse  "+response);
			parseJson(response);

		}

	}

	class ErrorListener implements Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			// Any Volley failure shows the same no-connection toast, whatever its cause.
			Toast.makeText(context, "No internet Connection!!", Toast.LENGTH_SHORT).show();
			Log.d("Cat", "Exception  "+error.getMessage());
		}
	}




	private void fetchJson(String type) {



		if(cachedJson == null)
		{
			RequestQueueManager.getInstance(context).
			add(new StringRequest(
					context.getResources().getString(R.string.json_request_url),
					new ResponseListener(),
					new ErrorListener()));

		}
		else
		{
			parseJson(cachedJson);
		}

	}
	
	boolean isCached(String name)
	{
		File file;
		
		// Stickers live directly in ".<name>" under the app folder, and other types in
		// ".<type>/<name>". For example, type "pip" and name "frame1" give ".pip/frame1".
		if(type.equals("sticker"))
		{
			diskPath  = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/"+
					context.getResources().getString(R.string.app_folder)+"/."+name;

		}else
		diskPath  = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/"+
				context.getResources().getString(R.string.app_folder)+"/."+type+"/"+name;
		
		file=new File(diskPath);
		Log.d("JSON Value", "Disk Path "+diskPath);

		return file.exists();
	}
	
}
