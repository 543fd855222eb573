package unnamed;

import android.os.Bundle;

/**
 * Serves the four frame pages; pageCount has to match the number of page branches in
 * FrameGridFragment.onCreate.
 */
public class FramePagerAdapter extends SupportFragmentPagerAdapter {

    final int pageCount = 4;
    public FramePagerAdapter(SupportFragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public SupportFragment getItem(int page) {
      FrameGridFragment frameFragment=new FrameGridFragment();
        Bundle args = new Bundle();
        // Our object is just an integer :-P
        args.putInt("current_page", page + 1);
        frameFragment.setArguments(args);
        return frameFragment;
    }
    @Override
    public CharSequence getPageTitle (int position) {
        // Titles are 1-based to match the page numbers sent to the fragments.
        return "Page #" + (position + 1);
    }

}
