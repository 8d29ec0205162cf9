// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): hands the end of
// initialisation to the app's listener.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class dkn {
    private final OnInitializationCompleteListener listener;

    public dkn(MobileAdsSettingManager settingManager, OnInitializationCompleteListener listener) {
        this.listener = listener;
    }

    public void a() {
        listener.onInitializationComplete();
    }
}
