// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the mediation adapter
// creator.
package com.google.android.gms.internal.ads;

public final class iv {
}
