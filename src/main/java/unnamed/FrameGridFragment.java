/*
 * Shows one page of frame thumbnails in a grid and returns the chosen frame layout to the hosting
 * activity. onCreate reads the page number from the arguments and points activeDrawables and
 * activeLayouts at one of four pairs of parallel arrays. The adapter draws the drawable at each
 * position, and the click listener takes the layout at the same position. The pick is stored in
 * the static selectedFrame before the activity finishes with RESULT_OK, so the caller reads
 * selectedFrame once the result arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrilix.brown.pipcamera.R;

public class FrameGridFragment extends Fragment {
    /**
     * The 1-based page number from the arguments; 1 through 4 each select a frame set.
     */
    int page;
    int screenWidth;
    int columnWidth;
    Integer[] activeDrawables;
    Integer[] activeLayouts;
    int padding;

    /**
     * Static so the choice outlives this fragment and its finished activity; until a frame is
     * tapped it holds frame40's layout.
     */
    public static  Integer selectedFrame = R.layout.frame40;
    /**
     * Index i here and index i in layoutSetOne must name the same frame, because the grid shows
     * the drawable and a tap returns the layout. Sets one to three hold 18 frames each; set four
     * holds 13.
     */
    Integer[] drawableSetOne = {R.drawable.frame20, R.drawable.frame21, R.drawable.frame22, R.drawable.frame23, R.drawable.frame24, R.drawable.frame25,
            R.drawable.frame30, R.drawable.frame31, R.drawable.frame32, R.drawable.frame33, R.drawable.frame34, R.drawable.frame35, R.drawable.frame36, R.drawable.frame37,
            R.drawable.frame40, R.drawable.frame41, R.drawable.frame42, R.drawable.frame43
    };

    Integer[] layoutSetOne = {R.layout.frame20, R.layout.frame21, R.layout.frame22, R.layout.frame23, R.layout.frame24, R.layout.frame25,
            R.layout.frame30, R.layout.frame31, R.layout.frame32, R.layout.frame33, R.layout.frame34, R.layout.frame35, R.layout.frame36, R.layout.frame37,
            R.layout.frame40, R.layout.frame41, R.layout.frame42, R.layout.frame43

    };


    Integer[] drawableSetTwo = {R.drawable.frame44, R.drawable.frame45, R.drawable.frame46, R.drawable.frame47, R.drawable.frame48, R.drawable.frame49,
            R.drawable.frame50, R.drawable.frame51, R.drawable.frame52, R.drawable.frame53, R.drawable.frame54, R.drawable.frame55, R.drawable.frame56, R.drawable.frame57,
            R.drawable.frame58, R.drawable.frame59, R.drawable.frame60, R.drawable.frame61
    };

    Integer[] layoutSetTwo = {R.layout.frame44, R.layout.frame45, R.layout.frame46, R.layout.frame47, R.layout.frame48, R.layout.frame49,
            R.layout.frame50, R.layout.frame51, R.layout.frame52, R.layout.frame53, R.layout.frame54, R.layout.frame55, R.layout.frame56, R.layout.frame57,
            R.layout.frame58, R.layout.frame59, R.layout.frame60, R.layout.frame61

    };

    Integer[] drawableSetThree = {R.drawable.frame62, R.drawable.frame63, R.drawable.frame64, R.drawable.frame65, R.drawable.frame66, R.drawable.frame67,
            R.drawable.frame68, R.drawable.frame69, R.drawable.frame400, R.drawable.frame401, R.drawable.frame402, R.drawable.frame403,
            R.drawable.frame404, R.drawable.frame405, R.drawable.frame406, R.drawable.frame500, R.drawable.frame501, R.drawable.frame502
    };

    Integer[] layoutSetThree = {R.layout.frame62, R.layout.frame63, R.layout.frame64, R.layout.frame65, R.layout.frame66, R.layout.frame67,
            R.layout.frame68, R.layout.frame69, R.layout.frame400, R.layout.frame401, R.layout.frame402, R.layout.frame403, R.layout.frame404, R.layout.frame405,
            R.layout.frame406, R.layout.frame500, R.layout.frame501, R.layout.frame502

    };


    Integer[] drawableSetFour = {R.drawable.frame503, R.drawable.frame504, R.drawable.frame505, R.drawable.frame506, R.drawable.frame507,
            R.drawable.frame600, R.drawable.frame601, R.drawable.frame602, R.drawable.frame603,
            R.drawable.frame604, R.drawable.frame605, R.drawable.frame606, R.drawable.frame607
    };

    Integer[] layoutSetFour = {R.layout.frame503, R.layout.frame504, R.layout.frame505, R.layout.frame506, R.layout.frame507,
            R.layout.frame600, R.layout.frame601, R.layout.frame602, R.layout.frame603, R.layout.frame604, R.layout.frame605, R.layout.frame606, R.layout.frame607

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sizes follow the screen width. With 1080 pixels, columnWidth is 270, and each thumbnail
        // gets 27 pixels of padding on every side.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        columnWidth = screenWidth / 4;
        padding = columnWidth / 10;

        // The adapter's count and views read the active arrays, so the page must be 1 to 4; any
        // other value, including the default 0, leaves both arrays null.
        page = getArguments().getInt("current_page", 0);

        if (page == 1) {
            activeLayouts = layoutSetOne;
            activeDrawables = drawableSetOne;
        }
        if (page == 2) {
            activeLayouts = layoutSetTwo;
            activeDrawables = drawableSetTwo;
        }
        if (page == 3) {
            activeLayouts = layoutSetThree;
            activeDrawables = drawableSetThree;
        }
        if (page == 4) {
            activeLayouts = layoutSetFour;
            activeDrawables = drawableSetFour;
        }


    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstanceState) {

        // Inflated without attaching to the container, as onCreateView expects; the fragment
        // manager adds the returned view.
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.myfragment_layout, viewGroup, false);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(new FrameAdapter(getActivity()));
        gridView.setOnItemClickListener(new FrameClickListener());
        return view;
    }


    public class FrameAdapter extends BaseAdapter {

        private Context context;

        public FrameAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            // Taken from the layouts, which matches the drawables because each paired set has
            // equal length.
            return activeLayouts.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position alone; the drawable and layout are looked up in the
            // active arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled cell is reused and only a missing one is inflated. The image settings
            // below are applied either way, so a reused cell shows the new position's frame.
            if (convertView == null) {
                v = vi.inflate(R.layout.frame_grid_layout, parent, false);
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);


            imageView.setPadding(padding, padding, padding, padding);


            // The cell is filled, and with CENTER_INSIDE and adjusted bounds the drawable is
            // scaled down to fit without cropping or stretching.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(activeDrawables[position]);
            System.gc();
            return v;
        }
    }

    class FrameClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Takes the layout at the same position as the tapped thumbnail.
            selectedFrame = activeLayouts[position];
            // The empty Intent carries no data; the choice travels through selectedFrame.
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();

        }
    }

}
