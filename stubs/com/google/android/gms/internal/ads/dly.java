// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the SDK's flags. cV
// disables initialisation and cW enables it.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class dly {
    public static final dlm<Boolean> cV = new dlm<>(false);
    public static final dlm<Boolean> cW = new dlm<>(true);

    /** Loads the flags; the stand-in serves the defaults above. */
    public static void a(Context context) {
    }
}
