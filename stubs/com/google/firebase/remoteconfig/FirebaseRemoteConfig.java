// Stand-in for Firebase Remote Config (not served by Maven Central): FirebaseRemoteConfig.
// Fetch reads the values that the console would serve from a local JSON file, named by the system
// property remoteconfig.file (default remote_config.json in the working directory). The fetched
// and activated values and the settings are kept in the app's SharedPreferences, so activated
// values survive a restart.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.google.firebase.remoteconfig.internal.ConfigStore;

import java.util.concurrent.Executor;

public final class FirebaseRemoteConfig {
    /** Runs the config work. */
    public final Executor executor = TaskExecutors.MAIN_THREAD;
    /** Fetches the values. */
    public final ConfigFetchHandler fetchHandler;
    /** Reads the activated values, then the defaults. */
    public final ConfigGetParameterHandler getHandler;

    private FirebaseRemoteConfig(Context context) {
        fetchHandler = new ConfigFetchHandler(executor, new ConfigStore(context, "frc_fetched"),
                new ConfigStore(context, "frc_metadata"));
        getHandler = new ConfigGetParameterHandler(new ConfigStore(context, "frc_activated"),
                new ConfigStore(context, "frc_defaults"));
    }

    /** The app's instance. Its state is all in SharedPreferences, so every instance agrees. */
    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig(ActivityThread.currentApplication());
    }

    /** The value of key as a long: 0 when it has none or it is no number. */
    public long getLong(String key) {
        String value = ConfigGetParameterHandler.getString(getHandler.activated, key);
        if (value == null) value = ConfigGetParameterHandler.getString(getHandler.defaults, key);
        if (value == null) {
            ConfigGetParameterHandler.logParameterValueDoesNotExist(key, "Long");
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w("FirebaseRemoteConfig", "Value '" + value + "' of key '" + key + "' is no Long.");
            return 0L;
        }
    }
}
