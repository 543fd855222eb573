package unnamed;

import android.graphics.Bitmap;

/**
 * Defines the protocol for listeners interested in being notified of changes in
 * the filter activities and apply & process state.
 */
public interface FilterListener
{

	/**
	 * A filter was selected from the filter group
	 * 
	 * @param position
	 *            The indexed position of the filter option.
	 */
	public void onFilterSelected(int position);



	/**
	 * Reports the number of saved filters loaded from storage.
	 * 
	 * @param total
	 *            The number of saved filters.
	 */
	void onAllFiltersLoaded(int total);

	/**
	 * A filter preview has been rendered.
	 */
	public void onFilterLoaded(Bitmap bmp, int position, String filterTitle);

	/**
	 * A saved filter folder and its filter type have been read.
	 */
	public void onFilterSaved(String folderName,String filterType);
}
