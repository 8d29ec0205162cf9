// Stand-in for Firebase Remote Config (not served by Maven Central): the settings and their
// builder, with the defaults: no developer mode and a 12 hour minimum fetch interval.
package com.google.firebase.remoteconfig;

import com.google.firebase.remoteconfig.internal.g;

public final class l {
    final boolean a;
    final long b;

    public l(a_2 builder, byte unused) {
        a = builder.developerMode;
        b = builder.minimumFetchIntervalInSeconds;
    }

    public static final class a_2 {
        boolean developerMode = false;
        long minimumFetchIntervalInSeconds = g.a;
    }
}
