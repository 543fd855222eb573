// Stands in for Audience Network's Ad (obfuscated name b): an ad that callbacks name.
package com.facebook.ads;

public interface b {
}
