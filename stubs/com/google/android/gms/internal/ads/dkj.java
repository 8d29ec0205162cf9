// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): tells the app's listener
// that initialisation is complete when the SDK cannot initialise.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class dkj implements Runnable {
    private final OnInitializationCompleteListener listener;

    public dkj(MobileAdsSettingManager settingManager, OnInitializationCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onInitializationComplete();
    }
}
