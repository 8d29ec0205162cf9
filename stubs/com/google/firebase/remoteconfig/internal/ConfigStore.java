// Stand-in for Firebase Remote Config (not served by Maven Central): one set of values (fetched,
// activated or defaults) or the settings and times, kept in the app's SharedPreferences.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ConfigStore {
    public final SharedPreferences preferences;

    public ConfigStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** This store, as a finished task. */
    public Task<ConfigStore> get() {
        return Tasks.forResult(this);
    }
}
