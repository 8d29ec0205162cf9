// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): creates the settings
// service.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class dhx {
    public dhx(dhs factory, Context context) {
    }

    public djj a(Context context, boolean unused) {
        return new djj();
    }
}
