// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the process-wide setting
// manager. b holds the settings service once the SDK has been set up.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.RequestConfiguration;

public final class MobileAdsSettingManager {
    public static final Object lock = new Object();
    private static MobileAdsSettingManager instance;

    public djj b;
    public final RequestConfiguration requestConfiguration = new RequestConfiguration();
    public dkl d;

    public static MobileAdsSettingManager getInstance() {
        synchronized (lock) {
            if (instance == null) instance = new MobileAdsSettingManager();
            return instance;
        }
    }

    /** Opens the SDK's debug tools; the stand-in has none. */
    public void a(Context context) {
    }

    /** Whether the SDK's adapters failed to initialise; the stand-in has none to fail. */
    public boolean b() {
        return false;
    }
}
