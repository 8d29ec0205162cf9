// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): a flag with its default.
package com.google.android.gms.internal.ads;

public final class dlm<T> {
    final T a;

    dlm(T defaultValue) {
        a = defaultValue;
    }
}
