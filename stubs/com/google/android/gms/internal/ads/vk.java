// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the main thread's handler.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

public final class vk {
    public static final Handler a = new Handler(Looper.getMainLooper());
}
