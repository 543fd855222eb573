/*
 * Shows a launch screen for three seconds, then tries to show a full-screen ad before handing over
 * to Splash. onCreate starts loading an AdMob interstitial and a Facebook interstitial together
 * and schedules checkNetworkAndShowAd. With no connection Splash opens at once; otherwise the
 * Facebook ad is tried first, then AdMob, and each path ends in openSplash when its ad is
 * dismissed or unavailable. The adLoaded and backPressed flags, written by ad listeners and by
 * back, decide whether a late AdMob load still shows its ad or opens Splash.
 */
package com.solrilix.brown.pipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.KitBootstrap;
import unnamed.AddOnKit;
import unnamed.CoreKit;

public class SplashScreenActivity extends Activity {

    private com.facebook.ads.InterstitialAd facebookInterstitial;
    InterstitialAd interstitialAd;
    /**
     * Starts true, so a load still in flight counts as pending; only a failed AdMob load sets it
     * false, and a successful one sets it back to true.
     */
    public boolean adLoaded = true;
    public static Context appContext;
    /**
     * Set when the user leaves with back, so late AdMob callbacks neither show an ad nor open
     * Splash.
     */
    boolean backPressed;
    Handler handler;
    Runnable delayedTask;

    public void loadFacebookAd() {
        // Each call builds a fresh ad object and starts its load, so an ad that has been shown is
        // never reused.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int4));
        facebookInterstitial.loadAd();
    }

    @Override
    public void onBackPressed() {
        try {
            // Cancels the pending three-second task so that leaving with back does not later show
            // an ad or open Splash; any failure here is ignored so that back always goes ahead.
            handler.removeCallbacks(delayedTask);
        } catch (Exception e) {
        }
        backPressed = true;
        super.onBackPressed();
    }

    public void checkNetworkAndShowAd() {
        if (isNetworkConnected()) {
            showFacebookAd();
        } else {
            openSplash();
        }
    }

    public void showFacebookAd() {
        // An unloaded Facebook ad hands over to AdMob straight away, without waiting.
        if (facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFacebookAd();
                    openSplash();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A Facebook error moves to the AdMob path, which also ends in Splash.
                    showAdmobAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            facebookInterstitial.show();
        } else {
            showAdmobAd();
        }
    }

    public void showAdmobAd() {
        // Each listener set in this method replaces the one from loadAdmobInterstitial, so
        // adLoaded stops tracking this ad object.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Starts a new request, replacing interstitialAd, before moving on to Splash.
                    loadAdmobInterstitial();
                    openSplash();
                }
            });
            interstitialAd.show();
        } else {
            // With no ad ready yet but no failure either, this replaces the load listener so the
            // ad shows as soon as it arrives, or Splash opens if the load fails, unless the user
            // has left with back meanwhile.
            if (adLoaded) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAdmobInterstitial();
                        openSplash();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (!backPressed) {
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (!backPressed) {
                            openSplash();
                        }
                    }
                });
            } else {
                // The last AdMob load failed, so there is no ad to wait for.
                openSplash();
            }
        }
    }

    public void openSplash() {
        // CLEAR_TOP drops any activities above an existing Splash in the task instead of adding a
        // second one.
        startActivity(new Intent(this, Splash.class).setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Splash takes its place, so back from Splash does not return to this blank screen.
        finish();

    }

    public boolean isNetworkConnected() {
        // Reports only what the active network says about its connection; it does not test whether
        // the internet can actually be reached.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Each call replaces interstitialAd with a new object and starts its load; the listener keeps
     * adLoaded in step with the result until showAdmobAd sets a different listener.
     */
    public void loadAdmobInterstitial() {
        interstitialAd = new InterstitialAd(SplashScreenActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()

                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Guarded in case onCreate stopped before loadFacebookAd.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);
        KitBootstrap.with(this, new CoreKit(), new AddOnKit());
        appContext = getApplicationContext();

        com.facebook.ads.AdSettings.addTestDevice("YOUR_AUDIENCE_NETWORK_ID");

        // Both loads start at once so they have the three-second delay to finish before
        // checkNetworkAndShowAd checks them.
        loadAdmobInterstitial();
        loadFacebookAd();

        handler = new Handler();

        delayedTask = new Runnable() {
            @Override
            public void run() {
                checkNetworkAndShowAd();
            }
        };
        // 3000 ms on this thread's looper; a back press before then removes the task.
        handler.postDelayed(delayedTask, 3000);
    }

}
