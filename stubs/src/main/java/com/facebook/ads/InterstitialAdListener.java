// Stands in for Audience Network's InterstitialAdListener: the banner callbacks of AdListener
// plus the interstitial's displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
