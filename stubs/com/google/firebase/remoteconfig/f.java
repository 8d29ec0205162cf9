// Stand-in for Firebase Remote Config (not served by Maven Central): stores the settings.
package com.google.firebase.remoteconfig;

import java.util.concurrent.Callable;

public final class f {
    public static Callable<Void> a(a_2 remoteConfig, l settings) {
        return () -> {
            remoteConfig.f.e.c.edit()
                    .putBoolean("is_developer_mode_enabled", settings.a)
                    .putLong("minimum_fetch_interval_in_seconds", settings.b)
                    .commit();
            return null;
        };
    }
}
