// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): an ad request and its
// builder.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
