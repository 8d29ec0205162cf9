// Stand-in for Firebase Remote Config (not served by Maven Central): reads a value from the
// activated values (d), then the defaults (e).
package com.google.firebase.remoteconfig.internal;

import android.util.Log;

public final class k {
    public final ConfigStore d;
    public final ConfigStore e;

    public k(ConfigStore activated, ConfigStore defaults) {
        d = activated;
        e = defaults;
    }

    /** The value of key in store, or null. */
    public static String a(ConfigStore store, String key) {
        return store.c.getString(key, null);
    }

    /** Logs that key has no value of type. */
    public static void a(String key, String type) {
        Log.w("FirebaseRemoteConfig",
                "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }
}
