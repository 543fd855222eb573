/*
 * Builds the home screen: a two-page pager of home and ad fragments, a horizontal strip of six
 * store banners, a looping animation, a button that opens the picture-in-picture camera, and a
 * popup menu with a privacy link. onCreate wires all of this in one pass, after the kit bootstrap
 * has run. Banner data comes from three parallel arrays read by index, so they must keep the same
 * order and length. Back is intercepted by a dialog that either closes every activity with this
 * app's task affinity or opens this app's store page.
 */
package com.solrilix.brown.pipcamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerItem;
import unnamed.BannerAdapter;
import unnamed.OnBannerClickListener;
import unnamed.KitBootstrap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import unnamed.HomeFragment;
import unnamed.AdFragment;
import unnamed.AddOnKit;
import unnamed.CoreKit;

public class Splash extends AppCompatActivity {

    PagesAdapter pagerAdapter;
    /**
     * Static so it can be reached without a reference to this activity; each onCreate overwrites
     * it with the newest instance's pager.
     */
    public static ViewPager pager;
    public static Activity activity;

    private List<BannerItem> bannerItems;
    private RecyclerView bannerList;
    private BannerAdapter bannerAdapter;
    /**
     * Parallel to bannerPackages and bannerTitles: index i of each describes banner i, and the
     * loop in onCreate reads indexes 0 to 5, so each array needs at least six entries.
     */
    int[] bannerImages = {R.drawable.ban1, R.drawable.ban5, R.drawable.ban2, R.drawable.ban3, R.drawable.ban4,R.drawable.ban6};
    String[] bannerPackages = {"com.example.dev.kittyapplock", "com.example.dev.pipclock", "com.exampledev.lovesecratedairywithlock", "com.exampledev.crazysnapphotoeditor", "com.example.dev.heartapplock", "com.example.dev.waterdropapplock"};

    // banner item's title
    String[] bannerTitles = {"AppLock Kitty", "Pip Clock Live Wallpaper", "Love Secret Diary", "Crazy Snap Photo Effect", "Applock Heart", "AppLock Waterdrop"};

    /**
     * packageNames, iconResources and appNames are parallel: entry i of each describes the same
     * app, so all three must keep ten entries in the same order.
     */
    public static String[] packageNames = new String[]{"com.example.dev.pinkapplock", "com.example.dev.partyapplock", "com.example.dev.butterflyapplock",
            "com.example.dev.celebrationapplock", "com.example.dev.waterdropapplock",
            "com.example.dev.heartapplock", "com.example.dev.kittyapplock",
            "com.example.dev.lovesecratedairywithlock", "com.example.dev","com.example.dev.crazysnapphotoeditor"
    };

    public static int[] iconResources = new int[]{R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
            R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10

    };
    public static String[] appNames = new String[]{"Pink App Lock", "Party App Lock", "Butterfly App Lock",
            "Celebration App Lock", "Water App Lock", "Heart App Lock", "Kitty App Lock",
            "Love Secret diary", "App Lock","Crazy Snappy"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Runs before any fragment is built, since the pager adapter below is created with
        // getSupportFragmentManager().
        KitBootstrap.with(this, new CoreKit(), new AddOnKit());
        activity=this;

        bannerList = (RecyclerView) findViewById(R.id.ad_list);
        // Horizontal and not reversed, so the banners run left to right in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        bannerList.setLayoutManager(layoutManager);

        findViewById(R.id.pip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP reuses a camera activity already in the task and finishes any
                // activities above it, instead of stacking another copy.
                startActivity(new Intent(Splash.this, PIPCameraActivity.class).setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        findViewById(R.id.bottom_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped privacy button.
                PopupMenu popup = new PopupMenu(Splash.this.getBaseContext(), view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.home_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            // Only the privacy item has an action; every item returns true, so any
                            // other item is consumed with no effect.
                            case R.id.privacy:
                                // The broad catch keeps a device with no browser from crashing
                                // this screen; the failure is only logged.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("http://privacy.example/2017/12/privacy-policy.html")));
                                } catch (Exception e) {
                                    Log.i("privacy Exc===>", "" + e.getMessage());
                                }

                                break;
                        }
                        return true;
                    }
                });
                popup.show(); //showing popup menu

            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so each of
        // the two pages is built once by getItem and reattached after that.
        pagerAdapter = new PagesAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        ImageView loadingImageView = (ImageView) findViewById(R.id.bottom_img);
        loadingImageView.setBackgroundResource(R.drawable.run_boy);
        // The cast holds because run_boy is set as the background on the line above; a drawable of
        // any other type would throw ClassCastException here.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
        loadingAnimation.start();

        bannerItems = new ArrayList<BannerItem>();

        // The fixed count of six matches the banner arrays; each id is its index as a string, "0"
        // through "5".
        for (int i = 0; i < 6; i++) {
            BannerItem banner = new BannerItem();
            banner.setId("" + i);
            banner.setTitle(bannerTitles[i]);
            banner.setImageRes(bannerImages[i]);
            banner.setPackageId(bannerPackages[i]);
            bannerItems.add(banner);
        }

        bannerAdapter = new BannerAdapter(this, bannerItems);
        bannerList.setAdapter(bannerAdapter);

        bannerAdapter.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onBannerClick(BannerItem banner) {
                try {
                    // Tries the store app's market scheme first; if no activity handles it,
                    // ActivityNotFoundException leads to the web store page for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + banner.getPackageId())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + banner.getPackageId())));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so leaving this screen takes a choice in the
        // dialog.
        AlertDialog.Builder alerBox = new AlertDialog.Builder(this);
        alerBox.setTitle("Exit");
        alerBox.setMessage("Are You Sure Want to Exit???");

        alerBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity exists from API 16; older devices finish this activity and end
                // the process with System.exit for the same close-everything effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                    System.exit(0);
                }

            }
        });

        // The negative button opens the rating page: this app's own store entry, found through
        // getPackageName.
        alerBox.setNegativeButton("Rate Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appName = Splash.this.getPackageName();
                Uri uri = Uri.parse("market://details?id=" + appName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + Splash.this.getPackageName())));
                }
            }
        });

        alerBox.create().show();
    }


    /**
     * Serves exactly two pages: position 0 is HomeFragment and 1 is AdFragment; any other position
     * also yields HomeFragment.
     */
    public static class PagesAdapter extends FragmentPagerAdapter {

        /**
         * Static, so every adapter instance shares it; raising it means getItem must handle the
         * new positions, or they fall through to HomeFragment.
         */
        private static int pageCount = 2;
        // --------------------------constructor------------------------------------//

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0: {
                    return new HomeFragment();
                }
                case 1: {
                    return new AdFragment();
                }

            }

            return new HomeFragment();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The title is just the index, for example "Page 0" and "Page 1".
            return "Page " + position;
        }

    }
}
