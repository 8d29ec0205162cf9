// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the request
// configuration; -1 leaves the child-directed and under-age tags unspecified.
package com.google.android.gms.ads;

public final class RequestConfiguration {
    public int tagForChildDirectedTreatment = -1;
    public int tagForUnderAgeOfConsent = -1;
}
