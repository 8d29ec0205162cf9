// Stand-in for Firebase Remote Config (not served by Maven Central): stores the settings.
package com.google.firebase.remoteconfig;

import java.util.concurrent.Callable;

public final class SetConfigSettings {
    public static Callable<Void> of(FirebaseRemoteConfig remoteConfig, FirebaseRemoteConfigSettings settings) {
        return () -> {
            remoteConfig.fetchHandler.metadata.preferences.edit()
                    .putBoolean("is_developer_mode_enabled", settings.developerModeEnabled)
                    .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds)
                    .commit();
            return null;
        };
    }
}
