// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the process-wide setting
// manager. b holds the settings service once the SDK has been set up.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.RequestConfiguration;

public final class dkh {
    public static final Object a = new Object();
    private static dkh instance;

    public djj b;
    public final RequestConfiguration c = new RequestConfiguration();
    public dkl d;

    public static dkh a() {
        synchronized (a) {
            if (instance == null) instance = new dkh();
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
