// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the ad listener that the
// app extends. The stand-in interstitial calls c() when a shown ad is closed.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }

    /** The ad failed to load, with the error code. */
    public void a(int errorCode) {
    }

    public void b() {
    }

    /** The shown ad was closed. */
    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
