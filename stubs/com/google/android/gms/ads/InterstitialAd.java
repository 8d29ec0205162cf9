// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): an interstitial ad.
// Loading makes it ready; showing logs that it was shown and reports the close to its listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.InterstitialAdCore;

public final class InterstitialAd {
    public final InterstitialAdCore core = new InterstitialAdCore();

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        core.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        core.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        core.load();
    }
}
