// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the initialisation
// status that the setting manager keeps when initialisation is unavailable.
package com.google.android.gms.internal.ads;

public final class dkl {
    public dkl(MobileAdsSettingManager settingManager) {
    }
}
