/*
 * Fills one category's grid with effect tiles, each with a thumbnail, a name and a store button.
 * Every bound tile stores its EffectItem as the store button's tag. Both the rendering and
 * DownloadClickListener read the item from there, so the button acts on the item currently shown.
 * Tapping an item not yet on disk starts a sticker or effect download and hands it this adapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;

import java.util.ArrayList;

public class ThumbnailAdapter2 extends BaseAdapter{

	ArrayList<EffectItem> items;
	Context context;
	int screenWidth;
	/**
	 * Tile width is the screen width divided by this count. CategoryAdapter sets it from the
	 * category; otherwise it stays at 2.
	 */
	public int columns=2;
	/**
	 * Display density, used to turn the 20 dp tile inset into pixels.
	 */
	float density=1.0f ;
	DownloadListener listener;
	public static class ViewHolder{

		public ImageView thumbnail;
		public TextView nameView;
		public ImageView storeButton;
		public RelativeLayout downloadLayout;
	}



	public ThumbnailAdapter2(Context context, ArrayList<EffectItem> items, DownloadListener listener)
	{
		this.context = context;
		this.items = items;
		this.listener = listener;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels; 		

		density = context.getResources().getDisplayMetrics().density;
	}




	@Override
	public int getCount() {
		return  items.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		final ViewHolder viewholder;

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView == null)
		{	
			EffectItem item = items.get(position);
			item.getDownloaded();
			viewholder = new ViewHolder();
			// The layout is chosen from the first item's type, not the current one, so a list
			// mixing "filter" with other types uses one layout for all tiles.
			if(items.get(0).getType().equals("filter"))
				view=inflater.inflate(R.layout.single_thumb_layout_download, parent, false);		
			else
				view = inflater.inflate(R.layout.thumb_layout_download, parent, false);

			viewholder.thumbnail = (ImageView) view.findViewById(R.id.finalImageView);
			viewholder.nameView = (TextView) view.findViewById(R.id.name);
			viewholder.downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);



			Log.d("Row"," Height "+item.getThumbHeight()+" width "+item.getThumbWidth()+ " size "+items.size());
			viewholder.storeButton = (ImageView) view.findViewById(R.id.store_download);
			// The item is bound here and again below, so a recycled view takes its new position's item.
			viewholder.storeButton.setTag(item);
			viewholder.storeButton.setOnClickListener(new DownloadClickListener());
			
			view.setTag(viewholder);
		}
		else
		{
			view = convertView;
		}


		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.storeButton.setTag(items.get(position));
		//downloaded
		if(((EffectItem)holder.storeButton.getTag()).downloaded)
			holder.storeButton.setImageResource(R.drawable.apply_btn);
		else
		{
			holder.storeButton.setImageResource(R.drawable.lbl_get);
			holder.downloadLayout.setPressed(false);
		}
		
		// Shows the title when the JSON gave one, otherwise the effect name.
		if(((EffectItem)holder.storeButton.getTag()).title != null)
			holder.nameView.setText(((EffectItem)holder.storeButton.getTag()).title);
		else
			holder.nameView.setText(((EffectItem)holder.storeButton.getTag()).getName());

		// Width is screenWidth / columns (integer division) minus 20 dp, and height keeps the
		// thumbnail's aspect ratio. For example, 1080 px, 2 columns and density 3 give 540 - 60 =
		// 480 px wide, and a 300 x 200 thumbnail (ratio 1.5) then gives 320 px tall.
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int)(screenWidth/columns-density*20), (int)((screenWidth/columns-density*20)/(1.0f*((EffectItem)holder.storeButton.getTag()).getThumbWidth()/((EffectItem)holder.storeButton.getTag()).getThumbHeight()))) ;

		imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		holder.thumbnail.setLayoutParams(imageParam);

		Glide.with(context)
		.load(((EffectItem)holder.storeButton.getTag()).getThumbUrl())
		.placeholder(R.drawable.background_draw)
		.error(R.drawable.background_draw)
		.into(holder.thumbnail);


		return view;
	}
	
	class DownloadClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			EffectItem effect = (EffectItem) v.getTag();

			String type = effect.getType();

			if(effect.downloaded)
			{
				// As in FeaturePagerAdapter, a downloaded "pip" item is announced by broadcast
				// with its name, and other downloaded types do nothing.
				if(type.equalsIgnoreCase("pip"))
				{
					Intent broadcast = new Intent("com.example.dev.pipcamera.store.pipaction");
					broadcast.putExtra("name", effect.getName());
					context.sendBroadcast(broadcast);
				}
			}
			else
			{
				// if item type is sticker
				if(type.equals("sticker"))
				{
					AppItem appItem = new AppItem();
					
					appItem.setFolderName(effect.getName());
					appItem.setThumbUrl(context.getResources().getString(R.string.sticker_thumb_url)+"/"+appItem.getFolderName()+"/thumb.zip");
					appItem.setSourceUrl(context.getResources().getString(R.string.sticker_source_url)+"/"+appItem.getFolderName()+"/source.zip");
					Log.d("Cat", "Thumb Url "+appItem.getThumbUrl()+" Sticker Url "+appItem.getSourceUrl());
					DownloadTask asyncTask = new DownloadTask(context, appItem,null,true, null);
					asyncTask.setProgressListener(listener);
					// Links the sticker download to this adapter and the tapped item.
					asyncTask.attach(ThumbnailAdapter2.this, effect);
					asyncTask.execute(appItem);
											
				}
				else
				{
					// Passing this adapter lets the task's onPostExecute mark the item downloaded
					// and refresh this grid.
					new EffectDownloadTask(context, effect, listener,ThumbnailAdapter2.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effect);
				}
			}

			// Redraws right after the tap. For effect downloads the downloaded flag changes only
			// in the task's onPostExecute, so this redraw still shows the get image.
			notifyDataSetChanged();

		}

	}

	

}
