// Stand-in for Firebase Remote Config (not served by Maven Central): the fetch handler. It reads
// the values that the console would serve from the JSON file that the system property
// remoteconfig.file names (default remote_config.json), at most once a minimum fetch interval.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class ConfigFetchHandler {
    /** The default minimum fetch interval: 12 hours, in seconds. */
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 43200L;
    public static final String FETCH_TIME = "last_fetch_time_in_millis";
    public static final String ACTIVATED_FETCH_TIME = "activated_fetch_time_in_millis";

    public final Executor executor;
    /** The fetched values. */
    public final ConfigStore fetched;
    /** The settings and the fetch times. */
    public final ConfigStore metadata;

    public ConfigFetchHandler(Executor executor, ConfigStore fetched, ConfigStore metadata) {
        this.executor = executor;
        this.fetched = fetched;
        this.metadata = metadata;
    }

    /** Fetches, unless the last fetch is more recent than the interval: then cached stands. */
    public static Task<ConfigStore> fetchIfCacheExpired(ConfigFetchHandler handler,
            long minimumFetchIntervalInSeconds, Task<ConfigStore> cached) {
        long now = System.currentTimeMillis();
        SharedPreferences metadata = handler.metadata.preferences;
        if (metadata.contains(FETCH_TIME)
                && now - metadata.getLong(FETCH_TIME, 0L) < minimumFetchIntervalInSeconds * 1000L) {
            return cached;
        }
        try {
            String file = System.getProperty("remoteconfig.file", "remote_config.json");
            JSONObject values = new JSONObject(
                    new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            SharedPreferences.Editor fetched = handler.fetched.preferences.edit().clear();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.putString(key, values.getString(key));
            }
            fetched.commit();
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
        metadata.edit().putLong(FETCH_TIME, now).commit();
        return Tasks.forResult(handler.fetched);
    }
}
