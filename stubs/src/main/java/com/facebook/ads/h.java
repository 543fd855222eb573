// Stands in for Audience Network's AdView (obfuscated name h): a banner view that never loads;
// a() answers its listener's error method later on the main thread, b() destroys it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class h extends FrameLayout implements b {
    private e listener;

    public h(Context context, String placementId, g size) {
        super(context);
    }

    public void setAdListener(e listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.a(this, new d());
        });
    }

    public void b() {
        listener = null;
    }
}
