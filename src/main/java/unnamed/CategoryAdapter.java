/*
 * Builds one list row per EffectCategory. Categories whose template type is "feature" get a
 * JazzyViewPager backed by FeaturePagerAdapter. All others get a titled GridView backed by
 * ThumbnailAdapter2, using the category's column count. The same DownloadListener is handed to
 * every child adapter, so downloads started from any row report to one place. A new row is
 * inflated on each getView call, and convertView is not reused.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter
{
	int screenWidth;
	static int defaultColumns = 2;
	/**
	 * Holds only the adapter of the grid row built most recently, because each grid row replaces
	 * it.
	 */
	ThumbnailAdapter2 thumbnailAdapter;

	public CategoryAdapter(Context context, ArrayList<EffectCategory> entries, DownloadListener listener)
	{
		this.listener = listener;
		this.context = context;
		categories = entries;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels; 		

	}

	@Override
	public int getCount() {
		return categories.size();
	}

	/**
	 * Rows are addressed only by position, so no item or id is provided.
	 */
	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}   	


	/**
	 * The two types match getItemViewType: 0 for grid rows and 1 for feature pagers.
	 */
	public int getViewTypeCount() {
		return 2;
	};
	Context context;
	ArrayList<EffectCategory> categories;

	DownloadListener listener;

	public static class CategoryViewHolder{

		public TextView titleView;
		public GridView gridView;
		public RelativeLayout gridContainer;
		public JazzyViewPager pager;
	}
	@Override
	public int getItemViewType(int position) {

		// Compares against the exact string "feature", so any other template type, including a
		// different case, gives a grid row.
		return categories.get(position).templateType.equals("feature") ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;


		int type = getItemViewType(position);

		final EffectCategory category = categories.get(position);


		LayoutInflater sys = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(type==0)
		{
			view = sys.inflate(R.layout.grid_template, parent, false);

			final CategoryViewHolder holder = new CategoryViewHolder();

			holder.titleView = (TextView) view.findViewById(R.id.categorytitle);
			holder.titleView.setText(category.getName());
			holder.gridContainer = (RelativeLayout) view.findViewById(R.id.grid);
			view.setTag(holder);

		}
		else{
			final CategoryViewHolder holder = new CategoryViewHolder();
			view = sys.inflate(R.layout.feature_template, parent, false);

			holder.pager = (JazzyViewPager) view.findViewById(R.id.jazzy_view_pager);			
			view.setTag(holder);

		}
		// Reads back the holder just stored on the new view, whichever branch built it.
		CategoryViewHolder holder = (CategoryViewHolder) view.getTag();

		if(type==1){
			setupPager(holder.pager, 
					new FeaturePagerAdapter(holder.pager, context, categories.get(position).getEffects(),listener), 
					JazzyViewPager.TransitionEffect.Tablet);
		}
		else
		{
			holder.gridContainer.setVisibility(View.VISIBLE);
			holder.gridView = (GridView) view.findViewById(R.id.gridLayout);
			holder.titleView.setText(category.getName());    		
			thumbnailAdapter = new ThumbnailAdapter2(context,categories.get(position).getEffects(), listener);
			holder.gridView.setNumColumns(category.getColumns());
			thumbnailAdapter.columns = category.getColumns();
			holder.gridView.setAdapter(thumbnailAdapter);
			// In a list row the grid is measured one row high: make it as tall as all its rows.
			holder.gridView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			// The measured height is that of one grid row, multiplied by the row count rounded up.
			// For example, 5 items in 2 columns give (5 + 2 - 1) / 2 = 3 rows, so a 200 px row
			// yields 600 px. getColumns() must be above zero or this division throws.
			holder.gridView.getLayoutParams().height = holder.gridView.getMeasuredHeight() * ((thumbnailAdapter.getCount() + category.getColumns() - 1) / category.getColumns());
		}

		return view;

	}
	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setCategories(ArrayList<EffectCategory> items) {
		categories = items;
	}


	// feature pager setup

	private void setupPager(JazzyViewPager pager, PagerAdapter adapter, JazzyViewPager.TransitionEffect effect) {
		pager.setTransitionEffect(effect);
		pager.i();
		pager.setPadding(
				0,
				0,
				0,
				0);


		pager.setAdapter(adapter);
		pager.setPageMargin(20);
		pager.setBorderAnimation(true);
		pager.setCycle(true);
	}

}
