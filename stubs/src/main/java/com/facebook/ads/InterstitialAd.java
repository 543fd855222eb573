// Stands in for Audience Network's InterstitialAd: nothing loads; loadAd() answers its
// listener's onError later on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, new AdError());
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
