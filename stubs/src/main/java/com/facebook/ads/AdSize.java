// Stands in for Audience Network's AdSize: BANNER_HEIGHT_50 is the 50 dp high banner.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
