// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): hands the end of
// initialisation to the app's listener.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.d.c_2;

public final class dkn {
    private final c_2 listener;

    public dkn(dkh settingManager, c_2 listener, byte unused) {
        this.listener = listener;
    }

    public void a() {
        listener.a();
    }
}
