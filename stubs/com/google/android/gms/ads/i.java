// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): an interstitial ad.
// Loading makes it ready; showing logs that it was shown and reports the close to its listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.InterstitialAdCore;

public final class i {
    public final InterstitialAdCore a = new InterstitialAdCore();

    public i(Context context) {
    }

    /** Sets the listener. */
    public void a(b_2 listener) {
        a.listener = listener;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        a.adUnitId = adUnitId;
    }

    /** Loads an ad. */
    public void a(d_2 request) {
        a.load();
    }
}
