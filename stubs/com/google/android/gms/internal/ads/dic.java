// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the SDK's client
// singletons: the service factory and the flag reader.
package com.google.android.gms.internal.ads;

public final class dic {
    public static dhs b() {
        return new dhs();
    }

    public static dic e() {
        return new dic();
    }

    /** Reads a flag: the stand-in serves each flag's default. */
    public <T> T a(dlm<T> flag) {
        return flag.a;
    }
}
