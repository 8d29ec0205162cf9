// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the state behind an
// interstitial ad.
package com.google.android.gms.internal.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class InterstitialAdCore {
    public AdListener listener;
    public String adUnitId;
    private boolean loaded = false;

    public void load() {
        loaded = true;
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; it is closed at once and the listener is told. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "Interstitial " + adUnitId + " shown");
        if (listener != null) listener.onAdClosed();
    }
}
