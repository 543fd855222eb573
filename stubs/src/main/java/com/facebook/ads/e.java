// Stands in for Audience Network's AdListener (obfuscated name e): a(ad, error) error,
// a(ad) loaded, b(ad) clicked, c(ad) impression logged.
package com.facebook.ads;

public interface e {
    void a(b ad, d error);

    void a(b ad);

    void b(b ad);

    void c(b ad);
}
