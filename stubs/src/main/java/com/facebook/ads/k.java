// Stands in for Audience Network's InterstitialAd (obfuscated name k): nothing loads.
// a() load (fails later on the main thread), a(listener), b() destroy, c() is-loaded, d() show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class k implements b {
    private a listener;

    public k(Context context, String placementId) {
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.a(this, new d());
        });
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void b() {
        listener = null;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
