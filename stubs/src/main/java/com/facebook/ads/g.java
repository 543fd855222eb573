// Stands in for Audience Network's AdSize (obfuscated name g): c is the 50 dp high banner.
package com.facebook.ads;

public class g {
    public static final g c = new g();
}
