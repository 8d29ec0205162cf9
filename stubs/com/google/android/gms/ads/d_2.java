// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): an ad request and its
// builder.
package com.google.android.gms.ads;

public final class d_2 {
    public static final class a_2 {
        /** Builds the request. */
        public d_2 a() {
            return new d_2();
        }
    }
}
