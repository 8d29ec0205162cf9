// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the factory behind the
// settings service.
package com.google.android.gms.internal.ads;

public final class dhs {
}
