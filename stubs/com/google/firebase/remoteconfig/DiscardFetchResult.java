// Stand-in for Firebase Remote Config (not served by Maven Central): the step that ends a fetch,
// whose result the caller does not need.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigStore;

public final class DiscardFetchResult {
    public static SuccessContinuation<ConfigStore, Void> continuation() {
        return fetched -> Tasks.forResult(null);
    }
}
