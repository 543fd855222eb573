/*
 * Feeds a pager four frame-grid pages. Each position is shifted up by one before it goes into the
 * fragment's arguments, because FrameGridFragment picks its frame set from the values 1 to 4.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FramePagerAdapter extends FragmentPagerAdapter {

    final int pageCount = 4;
    public FramePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int page) {
      FrameGridFragment frameFragment=new FrameGridFragment();
        Bundle args = new Bundle();
        // Our object is just an integer :-P
        args.putInt("current_page", page + 1);
        frameFragment.setArguments(args);
        return frameFragment;
    }
    @Override
    public CharSequence getPageTitle (int position) {
        // Titles are 1-based to match, so position 0 reads Page #1.
        return "Page #" + (position + 1);
    }

}
