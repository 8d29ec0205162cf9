// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the ad listener that the
// app extends. The stand-in interstitial calls onAdClosed() when a shown ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    /** The ad failed to load, with the error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    /** The shown ad was closed. */
    public void onAdClosed() {
    }

    public void d() {
    }

    public void e() {
    }
}
