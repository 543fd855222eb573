// Stands in for Google Mobile Ads (AdMob) AdRequest: a request that is never answered with an ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the id; AdMob's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
