// Stands in for Google Mobile Ads (AdMob) AdListener: the callbacks of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
