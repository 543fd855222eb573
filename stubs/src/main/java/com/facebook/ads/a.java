// Stands in for Audience Network's InterstitialAdListener (obfuscated name a): the banner
// callbacks of e plus d(ad) displayed and e(ad) dismissed.
package com.facebook.ads;

public interface a extends e {
    void d(b ad);

    void e(b ad);
}
