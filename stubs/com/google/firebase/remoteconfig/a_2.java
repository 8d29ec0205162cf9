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
import com.google.firebase.remoteconfig.internal.ConfigStore;
import com.google.firebase.remoteconfig.internal.g;
import com.google.firebase.remoteconfig.internal.k;

import java.util.concurrent.Executor;

public final class a_2 {
    /** Runs the config work. */
    public final Executor b = TaskExecutors.MAIN_THREAD;
    /** Fetches the values. */
    public final g f;
    /** Reads the activated values, then the defaults. */
    public final k g;

    private a_2(Context context) {
        f = new g(b, new ConfigStore(context, "frc_fetched"), new ConfigStore(context, "frc_metadata"));
        g = new k(new ConfigStore(context, "frc_activated"), new ConfigStore(context, "frc_defaults"));
    }

    /** The app's instance. Its state is all in SharedPreferences, so every instance agrees. */
    public static a_2 a() {
        return new a_2(ActivityThread.currentApplication());
    }

    /** The value of key as a long: 0 when it has none or it is no number. */
    public long a(String key) {
        String value = k.a(this.g.d, key);
        if (value == null) value = k.a(this.g.e, key);
        if (value == null) {
            k.a(key, "Long");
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
