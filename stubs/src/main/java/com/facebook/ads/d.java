// Stands in for Audience Network's AdError (obfuscated name d): why an ad did not load.
package com.facebook.ads;

public class d {
}
