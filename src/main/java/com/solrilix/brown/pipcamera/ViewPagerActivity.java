/*
 * Lets the user pick images from a gallery tab, an optional web search tab or the camera, and
 * returns them to the caller. Intent extras choose the mode: no_of_images asks for an exact count,
 * uptoCount allows picks up to a limit and shows a done button, and with neither extra the first
 * pick returns at once. addImage and removeImage keep imagePaths and uriFlags as parallel lists
 * and refresh the strip of chosen images and the remaining-count text. finishWithResult copies
 * both lists into the result as data and idValue. The tab pager records each fragment's tag so
 * that back can be passed to the fragment on the current tab.
 */
package com.solrilix.brown.pipcamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import unnamed.SelectedImageAdapter;
import unnamed.GalleryFragment;
import unnamed.SearchFragment;

public class ViewPagerActivity extends AppCompatActivity {

    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    TextView countText;


    /**
     * Static, and also written in onSaveInstanceState, so the camera's output location survives
     * both a new instance and a process restart.
     */
    static Uri cameraImageUri;

    ImageView hideButton;
    RecyclerView addImageList;

    // will hold all selected image urls/paths
    ArrayList<String> imagePaths;
    /**
     * Parallel to imagePaths: entry i tells whether path i is a URI string, and camera shots add
     * true. Both lists must change together, or finishWithResult pairs the wrong entries.
     */
    ArrayList<Boolean> uriFlags;

    SelectedImageAdapter imageAdapter;
    RelativeLayout addImageContainer, doneLayout;

    // keep track of current selected tab
    int currentTab;
    /**
     * One shared listener handles the done, back, hide and camera views by their id.
     */
    View.OnClickListener clickListener = new ButtonClickListener();
    private FragmentManager fragmentManager;

    // maps page position to fragment tag
    private Map<Integer, String> tagByPosition;

    // count of images currently selected
    int selectedCount = 0;
    // max no of images required
    // pass parameter in intent with key="no_of_images"
    int requiredCount = -1;
    String galleryTitle = null;

    /**
     * -1 means there is no up-to limit; any other value shows the done button and finishes once
     * that many images are chosen.
     */
    int uptoCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output location outlives a process restart while the camera app is in front.
        if (savedInstanceState != null) cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        setContentView(R.layout.activity_view_pager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // expect boolean extra with key=GoogleSearch
        boolean googleSearch = getIntent().getBooleanExtra("GoogleSearch", false);

        // expect string extra with key=galleryTitle
        String galleryTitle = getIntent().getStringExtra("galleryTitle");
        // Whatever its source, the title labels the first tab in both modes.
        if (galleryTitle == null) galleryTitle = "Local";

        // Web search adds a second tab; otherwise there is a single gallery tab with the header
        // and tabs hidden. TabPagerAdapter takes its page count from the tab count, so the tabs
        // must exist before the adapter is built below.
        if (googleSearch) {
            tabLayout.addTab(tabLayout.newTab().setText(galleryTitle));

            // add another tab for searching
            tabLayout.addTab(tabLayout.newTab().setText("Web Image Search"));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(galleryTitle));

            // hide the header
            findViewById(R.id.headerlayout).setVisibility(View.GONE);
            // hide the tab layout
            tabLayout.setVisibility(View.GONE);
        }

        doneLayout = (RelativeLayout) findViewById(R.id.done);
        doneLayout.setOnClickListener(clickListener);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        countText = (TextView) findViewById(R.id.showcount);
        hideButton = (ImageView) findViewById(R.id.hide);
        uriFlags = new ArrayList<>();

        hideButton.setOnClickListener(clickListener);

        // initially, make the done button invisible
        doneLayout.setVisibility(View.GONE);
        // expect int extra with key=no_of_images
        requiredCount = getIntent().getIntExtra("no_of_images", -1);
        // Done is already hidden at this point; it only becomes visible in up-to mode further
        // down.
        if (requiredCount == -1)
            // hide the done button in case required no of images unspecified.
            doneLayout.setVisibility(View.GONE);

        addImageContainer = (RelativeLayout) findViewById(R.id.addimageLayout);

        // Building the adapter also sets fragmentManager and creates tagByPosition, and
        // getFragmentAt depends on both.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);

        imagePaths = new ArrayList<>();
        imageAdapter = new SelectedImageAdapter(ViewPagerActivity.this, imagePaths);
        addImageList = (RecyclerView) findViewById(R.id.addrecyclerView);
        addImageList.setLayoutManager(new LinearLayoutManager(ViewPagerActivity.this, LinearLayoutManager.HORIZONTAL, false));
        addImageList.setAdapter(imageAdapter);

        ImageView cameraButton = (ImageView) findViewById(R.id.camera);
        cameraButton.setOnClickListener(clickListener);

        // expect boolean extra with name showCamera to control whether
        // camera button is shown
        if (getIntent().getBooleanExtra("showCamera", true)) {
            cameraButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
        }


        findViewById(R.id.back).setOnClickListener(clickListener);

        // A swipe selects the matching tab, which calls TabSelectedListener, so currentTab follows
        // swipes as well as taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());

        // expect int extra with key=uptoCount
        uptoCount = getIntent().getIntExtra("uptoCount", -1);

        // Exact-count mode: for example, no_of_images 3 shows "Please select 3 Images", since
        // nothing is chosen yet.
        if (requiredCount != -1 && uptoCount == -1) {
            hideButton.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            countText.setText("Please select " + (requiredCount - imagePaths.size()) + " Images");
        }

        // Up-to mode takes precedence over exact-count mode here and in addImage; done is shown
        // because the user may stop below the limit.
        if (uptoCount != -1) {
            hideButton.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            countText.setText(" select upto " + (uptoCount - imagePaths.size()) + " Images");
            doneLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Returns null until the pager has instantiated that position, since tagByPosition is filled
     * only in instantiateItem.
     */
    public Fragment getFragmentAt(int position) {
        String fragmentTag = tagByPosition.get(position);
        if (fragmentTag == null) return null;

        return fragmentManager.findFragmentByTag(fragmentTag);
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.done) {
                finishWithResult();
            } else if (id == R.id.back) {
                onBackPressed();
            } else if (id == R.id.hide) {
                if (addImageContainer.getVisibility() == View.VISIBLE) {
                    addImageContainer.setVisibility(View.GONE);
                } else {
                    addImageContainer.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.camera) {
                openCamera();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Class<SearchFragment> searchFragment = SearchFragment.class;
        // The current tab's fragment gets the back press first when it is a search or gallery
        // page; any other fragment, or none, leads to the default back.
        Fragment fragment = getFragmentAt(currentTab);

        if (searchFragment.isInstance(fragment)) {
            ((SearchFragment) fragment).onBackPressed();
        } else if (GalleryFragment.class.isInstance(fragment)) {
            ((GalleryFragment) fragment).handleBack();
        } else {
            super.onBackPressed();
        }
    }

    // adds an image path to the selection
    public void addImage(String imagePath, boolean isUri) {
        Log.d("CheckPath", "addImage Path " + imagePath);
        hideButton.setVisibility(View.VISIBLE);
        addImageContainer.setVisibility(View.VISIBLE);
        imagePaths.add(imagePath);
        uriFlags.add(isUri);
        selectedCount++;

        imageAdapter.notifyDataSetChanged();
        // With no limits each pick finishes at once; with an exact count the activity finishes
        // when selectedCount reaches it; with uptoCount it finishes only at the limit, and done
        // ends it earlier. For example, no_of_images 2 finishes on the second add.
        if (uptoCount == -1) {
            if (requiredCount == -1 || requiredCount == selectedCount) {
                finishWithResult();
            }
        } else {
            if (uptoCount == selectedCount) {
                finishWithResult();
            }
        }


        // The text changes after a possible finish: with 2 required and 1 chosen it reads "Please
        // select 1 Image", singular once one or fewer remain.
        if (requiredCount != -1 && uptoCount == -1) {
            countText.setVisibility(View.VISIBLE);

            if ((requiredCount - imagePaths.size()) > 1) {
                countText.setText("Please select " + (requiredCount - imagePaths.size()) + " Images");
            } else {
                countText.setText("Please select " + (requiredCount - imagePaths.size()) + " Image");
            }
        }

        if (uptoCount != -1) {
            countText.setVisibility(View.VISIBLE);
            if ((uptoCount - imagePaths.size()) > 1) {
                countText.setText(" select upto " + (uptoCount - imagePaths.size()) + " Images");
            } else {
                countText.setText(" select upto " + (uptoCount - imagePaths.size()) + " Image");
            }
        }
    }

    /**
     * With a null item, position chooses the entry; otherwise the first entry equal to item is
     * removed, position is ignored, and an item that is not present changes nothing.
     */
    public void removeImage(int position, String item) {
        Log.d("CheckPath", "removeImage Path " + item);
        if (item == null) {
            imagePaths.remove(position);
            uriFlags.remove(position);
            selectedCount--;
        } else {
            int pos = imagePaths.indexOf(item);
            if (pos >= 0) {
                // The flag is removed at the same index before the path, so the two lists stay
                // aligned.
                uriFlags.remove(imagePaths.indexOf(item));
                imagePaths.remove(item);
                selectedCount--;
            }
        }
        if (requiredCount != -1 && uptoCount == -1) {
            if (requiredCount - imagePaths.size() > 1) {
                countText.setText("Please select " + (requiredCount - imagePaths.size()) + " more Images");
            } else {
                countText.setText("Please select " + (requiredCount - imagePaths.size()) + " more Image");
            }
        } else {
            if ((uptoCount - imagePaths.size()) > 1) {
                countText.setText(" select upto " + (uptoCount - imagePaths.size()) + " Images");
            } else {
                countText.setText(" select upto " + (uptoCount - imagePaths.size()) + " Image");
            }
        }

        // An empty selection hides the strip and its toggle button.
        if (imagePaths.size() == 0) {
            addImageContainer.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();
    }

    public void finishWithResult() {
        // Pick order is kept: index i of data and of idValue describe the same image.
        String[] result = new String[imagePaths.size()];
        boolean[] idstatus = new boolean[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); ++i) {
            result[i] = imagePaths.get(i);
            idstatus[i] = uriFlags.get(i);
        }

        Intent intent = new Intent();
        intent.putExtra("idValue", idstatus);
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Inner rather than static, because its constructor writes the activity's fragmentManager and
     * tagByPosition.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
            ViewPagerActivity.this.fragmentManager = fm;
            ViewPagerActivity.this.tagByPosition = new HashMap<>();
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the gallery and 1 the web search; any other position falls back to a
            // gallery page.
            switch (position) {

                case 0: {
                    return GalleryFragment.newInstance("asdasd");
                }
                case 1: {
                    return SearchFragment.newInstance("First Activity");
                }
            }
            return GalleryFragment.newInstance("asdasd");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already in the manager when there is one, as after a
            // rotation, so the tag is recorded in both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // if the fragment is derived from Fragment
            if (fragment instanceof Fragment)
            // store the reference to the tag, so that 
            // we can retrieve the fragment reference afterwards
            {
                tagByPosition.put(position, fragment.getTag());
            }

            return fragment;
        }
    }

    void openCamera() {
        // The capture intent writes the full-size picture to the EXTRA_OUTPUT URI; request code 10
        // must match the case in onActivityResult.
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The temp file is created only to get a unique name; it is then deleted, and its URI
            // is kept for the camera to write to.
            File file = createTempImageFile("picture", ".jpg");

            cameraImageUri = Uri.fromFile(file);

            file.delete();
            i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(i, 10);
        } catch (Exception e) {
            // Any failure, such as unwritable storage or no camera app, ends in a toast instead of
            // a crash.
            e.printStackTrace();
            Log.d("Cat==>", "catch:" + e.getMessage());
            Toast.makeText(this, "Camera could not be opened", Toast.LENGTH_LONG).show();
        }

    }

    private File createTempImageFile(String prefix, String extension) throws IOException {
        // temporary directory on external storage
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!directory.exists()) directory.mkdir();

        return File.createTempFile(prefix, extension, directory);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                // A cancelled capture adds nothing; a successful one adds the URI string with its
                // flag set, which can finish the activity by the same rules as any other pick.
                if (resultCode == RESULT_OK) {
                    // cameraImageUri is static so it can outlive this instance; after a process
                    // restart onCreate takes it back from the saved state.
                    Log.d("GalleryFragment", "images camera: " + cameraImageUri.toString());
                    addImage(cameraImageUri.toString(), true);
                }
                break;
        }
    }

    class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            viewPager.setCurrentItem(position);
            currentTab = position;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current selection.
     */
    public boolean isUri(int position) {
        return uriFlags.get(position);
    }
}
