/*
 * Serves the pages of a "feature" row in a JazzyViewPager, one page per effect. Each page shows
 * the effect's thumbnail scaled to the screen width, and the pager itself is resized to match, so
 * the page built last sets the pager's height. A tap either announces a downloaded "pip" effect by
 * broadcast or starts a download that reports through the shared DownloadListener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class FeaturePagerAdapter extends PagerAdapter {

	public ArrayList<EffectItem > effects;
	JazzyViewPager pager;
	Context context;
	DownloadListener listener;
	
	int screenWidth;
	public FeaturePagerAdapter(JazzyViewPager pager, Context context,ArrayList<EffectItem> effectList, DownloadListener listener) {
		this.context = context;		
		effects = effectList;
		this.pager = pager;
		this.listener = listener;

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		
	}	

	
	@Override
	public int getCount() {
		return effects.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, as returned by instantiateItem.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.freature_layout, container, false);

		final ImageView imageView = (ImageView) view.findViewById(R.id.imageView_feature);
		// Width over height sets the page height. For example, a 640 x 320 thumbnail gives a ratio
		// of 2.0, so on a 1080 px screen the page is 540 px tall.
		float aspectRatio = effects.get(position).getThumbWidth()*1.0f/effects.get(position).getThumbHeight();
		pager.getLayoutParams().width = screenWidth;
		pager.getLayoutParams().height = (int)(screenWidth*1.0f/aspectRatio);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int)(screenWidth*1.0f/aspectRatio)));
		Glide.with(context)
		.load(effects.get(position).getThumbUrl())
		.asBitmap()
		.placeholder(R.drawable.background_draw)
		.error(R.drawable.background_draw)
		.into(imageView);
		pager.setObjectForPosition(view, position);

		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EffectItem effect = effects.get(position);

				String type = effect.getType();

				// Downloaded items of any type other than "pip" do nothing on tap.
				if(effects.get(position).downloaded)
				{
					if(type.equalsIgnoreCase("pip"))
					{
						Intent broadcast = new Intent("com.example.dev.pipcamera.store.pipaction");
						broadcast.putExtra("name", effect.getName());
						context.sendBroadcast(broadcast);
					}
				}
				else
				{
					if(type.equals("sticker"))
					{
						// Stickers download through DownloadTask with an AppItem whose folder is
						// the effect name. Other types use EffectDownloadTask with no adapter, so
						// no grid is refreshed when it ends.
						AppItem appItem = new AppItem();
						
						appItem.setFolderName(effect.getName());
						// The URLs use the folder name set just above.
						appItem.setThumbUrl(context.getResources().getString(R.string.sticker_thumb_url)+"/"+appItem.getFolderName()+"/thumb.zip");
						appItem.setSourceUrl(context.getResources().getString(R.string.sticker_source_url)+"/"+appItem.getFolderName()+"/source.zip");

						DownloadTask asyncTask = new DownloadTask(context, appItem,null,true, null);
						asyncTask.setProgressListener(listener);
						asyncTask.execute(appItem);
												
					}
					else
					{					
						// The thread pool executor lets several effect downloads run at once
						// instead of queuing one after another.
						new EffectDownloadTask(context, effects.get(position), listener,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effects.get(position));
					}
				}
				
			}
		});
		
		container.addView(view);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{

		// The cast needs the root of freature_layout to be a RelativeLayout.
		container.removeView((RelativeLayout) object);
	}
}
