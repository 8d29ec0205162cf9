// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): tells the app's listener
// that initialisation is complete when the SDK cannot initialise.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.d.c_2;

public final class dkj implements Runnable {
    private final c_2 listener;

    public dkj(dkh settingManager, c_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a();
    }
}
