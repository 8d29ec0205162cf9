// Stand-in for Firebase Remote Config (not served by Maven Central): activate, the step after a
// fetch that makes the fetched values the ones that are read.
package com.google.firebase.remoteconfig;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.Map;

public final class ActivateFetched implements SuccessContinuation<Void, Boolean> {
    private final FirebaseRemoteConfig remoteConfig;

    public ActivateFetched(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    /** Gives true when values from a newer fetch were activated, false when none were there. */
    @Override
    public Task<Boolean> then(Void unused) {
        SharedPreferences metadata = remoteConfig.fetchHandler.metadata.preferences;
        long fetchTime = metadata.getLong(ConfigFetchHandler.FETCH_TIME, -1L);
        if (fetchTime == -1L || fetchTime == metadata.getLong(ConfigFetchHandler.ACTIVATED_FETCH_TIME, -1L)) {
            return Tasks.forResult(false);
        }
        SharedPreferences.Editor activated = remoteConfig.getHandler.activated.preferences.edit().clear();
        for (Map.Entry<String, ?> entry : remoteConfig.fetchHandler.fetched.preferences.getAll().entrySet()) {
            activated.putString(entry.getKey(), (String) entry.getValue());
        }
        activated.commit();
        metadata.edit().putLong(ConfigFetchHandler.ACTIVATED_FETCH_TIME, fetchTime).commit();
        return Tasks.forResult(true);
    }
}
