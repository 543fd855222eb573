// Stands in for Audience Network's AdSettings (obfuscated name f): a(id) adds a test device.
package com.facebook.ads;

public class f {
    public static void a(String deviceId) {
    }
}
