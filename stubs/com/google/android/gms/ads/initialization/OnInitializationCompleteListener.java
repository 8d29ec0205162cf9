// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the listener told when
// the SDK's initialisation is complete.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
