// Stands in for Audience Network's Ad: an ad that callbacks name.
package com.facebook.ads;

public interface Ad {
}
