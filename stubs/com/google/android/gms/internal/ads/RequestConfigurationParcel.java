// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the request
// configuration as sent to the settings service.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.RequestConfiguration;

public final class RequestConfigurationParcel {
    public RequestConfigurationParcel(RequestConfiguration configuration) {
    }
}
