// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the SDK's early set-up.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class iq {
    private static final iq instance = new iq();

    public static iq a() {
        return instance;
    }

    public void a(Context context, String applicationCode) {
    }
}
