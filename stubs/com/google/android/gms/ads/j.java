// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the request
// configuration; -1 leaves the child-directed (a) and under-age (b) tags unspecified.
package com.google.android.gms.ads;

public final class j {
    public int a = -1;
    public int b = -1;
}
