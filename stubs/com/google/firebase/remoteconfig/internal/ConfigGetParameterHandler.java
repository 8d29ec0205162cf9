// Stand-in for Firebase Remote Config (not served by Maven Central): reads a value from the
// activated values, then the defaults.
package com.google.firebase.remoteconfig.internal;

import android.util.Log;

public final class ConfigGetParameterHandler {
    public final ConfigStore activated;
    public final ConfigStore defaults;

    public ConfigGetParameterHandler(ConfigStore activated, ConfigStore defaults) {
        this.activated = activated;
        this.defaults = defaults;
    }

    /** The value of key in store, or null. */
    public static String getString(ConfigStore store, String key) {
        return store.preferences.getString(key, null);
    }

    /** Logs that key has no value of type. */
    public static void logParameterValueDoesNotExist(String key, String type) {
        Log.w("FirebaseRemoteConfig",
                "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }
}
