/*
 * Keeps one shared object that loads and shows interstitial ads, logs clicks to Firebase
 * Analytics, and reads ad-frequency thresholds from Firebase Remote Config. The constructor starts
 * Mobile Ads initialization. When initialization completes, the interstitial is created and the
 * first ad is requested. After that, the AdListener callbacks request a new ad after each close
 * and retry 3 seconds after each failed load. recordClick counts selected clicks per view in
 * SharedPreferences and calls showInterstitial when a count reaches its threshold. A true "no_ad"
 * preference stops both loading and showing.
 */
package contri.contributiontohumanity.antitheft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.internal.ads.MobileAdsSettingManager;
import com.google.android.gms.internal.ads.RequestConfigurationParcel;
import com.google.android.gms.internal.ads.dhs;
import com.google.android.gms.internal.ads.dhx;
import com.google.android.gms.internal.ads.dic;
import com.google.android.gms.internal.ads.dkj;
import com.google.android.gms.internal.ads.dkl;
import com.google.android.gms.internal.ads.dkn;
import com.google.android.gms.internal.ads.dlm;
import com.google.android.gms.internal.ads.dly;
import com.google.android.gms.internal.ads.iq;
import com.google.android.gms.internal.ads.iv;
import com.google.android.gms.internal.ads.vk;
import com.google.android.gms.internal.ads.vv;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.ActivateFetched;
import com.google.firebase.remoteconfig.DiscardFetchResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.SetConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;

import org.json.JSONObject;

public final class AdManager extends AdListener {
    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static AdManager instance = null;
    /**
     * Constructing ResourceNameMap fills its static resourceNames map, which recordClick reads to
     * name each clicked view.
     */
    private ResourceNameMap resourceNames = new ResourceNameMap();

    private Context context;
    /**
     * Null until Mobile Ads initialization completes; loadAd and showInterstitial do nothing while
     * it is null.
     */
    InterstitialAd interstitial;
    boolean adsInitialized = false;
    FirebaseRemoteConfig remoteConfig;
    private SharedPreferences preferences;
    private FirebaseAnalytics analytics;

    /**
     * The manager is built from the application context, so the caller's own Context is not kept.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * These literal defaults are overwritten in the constructor with the active Remote Config
     * values, and again after a fetch is activated.
     */
    long mainSwitchAdThreshold = 3;
    long saveInfoAdThreshold = 2;
    long tipGapCount = 2;

    private AdManager(final Context context) {
        this.context = context;
        // Holds the CLICK_<name> counters written by recordClick and the no_ad flag checked before
        // loading or showing.
        this.preferences = this.context.getSharedPreferences("preferences_file", Context.MODE_PRIVATE);

        // Runs once initialization completes: it creates the interstitial with this object as its
        // listener and requests the first ad, which starts the reload cycle in the callbacks
        // below.
        final OnInitializationCompleteListener initializationListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete() {
                adsInitialized = true;
                interstitial = new InterstitialAd(context);
                interstitial.setAdListener(AdManager.this);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                loadAd();
            }
        };

        // Mobile Ads SDK initialization
        final MobileAdsSettingManager settingManager = MobileAdsSettingManager.getInstance();
        // The block runs only while settingManager.b is null, under the manager's lock, so a
        // second construction does not repeat it.
        synchronized (MobileAdsSettingManager.lock) {
            if (settingManager.b == null) {
                if (context == null) {
                    throw new IllegalArgumentException("Context cannot be null.");
                }
                try {
                    iq.a().a(context, null);
                    dhs factory = dic.b();
                    settingManager.b = new dhx(factory, context).a(context, false);
                    settingManager.b.a(new dkn(settingManager, initializationListener));
                    settingManager.b.a(new iv());
                    settingManager.b.a();
                    settingManager.b.a(null, ObjectWrapper.wrap((Runnable) () -> settingManager.a(context)));
                    // The request configuration is forwarded only when either tag is not -1; a
                    // failure here is logged and setup continues.
                    if (settingManager.requestConfiguration.tagForChildDirectedTreatment != -1
                            || settingManager.requestConfiguration.tagForUnderAgeOfConsent != -1) {
                        RequestConfiguration requestConfiguration = settingManager.requestConfiguration;
                        try {
                            settingManager.b.a(new RequestConfigurationParcel(requestConfiguration));
                        } catch (RemoteException e) {
                            vv.c("Unable to set request configuration parcel.", e);
                        }
                    }
                    dly.a(context);
                    dlm<Boolean> disableFlag = dly.cV;
                    boolean initializationAvailable;
                    // initializationAvailable is false when the cV flag is true; otherwise it
                    // takes the cW flag's value.
                    if (!dic.e().a(disableFlag).booleanValue()) {
                        dlm<Boolean> enableFlag = dly.cW;
                        initializationAvailable = dic.e().a(enableFlag).booleanValue();
                    } else {
                        initializationAvailable = false;
                    }
                    if (!initializationAvailable || settingManager.b()) {
                        vv.c("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.d = new dkl(settingManager);
                        vk.a.post(new dkj(settingManager, initializationListener));
                    }
                } catch (RemoteException e) {
                    // A RemoteException from any step above is logged, and the constructor still
                    // goes on to set up analytics and Remote Config.
                    vv.d("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        analytics = FirebaseAnalytics.getInstance(context);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Reads the currently active values first, so thresholds are usable before any fetch.
        // Remote Config returns 0 for a missing key, and with a threshold of 0 every counted click
        // reaches it.
        mainSwitchAdThreshold = remoteConfig.getLong("main_switch_ad_threshold");
        saveInfoAdThreshold = remoteConfig.getLong("save_info_ad_threshold");
        tipGapCount = remoteConfig.getLong("tip_gap_count");

        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Settings from an empty builder keep the library defaults; they are applied
        // asynchronously on the Remote Config executor.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings(settingsBuilder);

        Tasks.call(remoteConfig.executor, SetConfigSettings.of(remoteConfig, remoteConfigSettings));

        // fetch the remote values, activate them and reload the thresholds on success
        final ConfigFetchHandler fetchHandler = remoteConfig.fetchHandler;
        // The fetch interval is the stored minimum fetch interval, or 0 when developer mode is
        // stored as on, so in that mode every construction fetches.
        long minimumFetchInterval = fetchHandler.metadata.preferences.getLong("minimum_fetch_interval_in_seconds",
                ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
        final long fetchInterval = fetchHandler.metadata.preferences.getBoolean("is_developer_mode_enabled", false)
                ? 0L : minimumFetchInterval;
        // The chain waits for the previous fetch, fetches only if the cached result is older than
        // fetchInterval, drops the fetch result, then activates the fetched values.
        fetchHandler.fetched.get().continueWithTask(fetchHandler.executor,
                        task -> ConfigFetchHandler.fetchIfCacheExpired(fetchHandler, fetchInterval, task))
                .onSuccessTask(DiscardFetchResult.continuation())
                .onSuccessTask(remoteConfig.executor, new ActivateFetched(remoteConfig))
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // On failure the thresholds keep the values read before the fetch.
                if (task.isSuccessful()) {
                    mainSwitchAdThreshold = remoteConfig.getLong("main_switch_ad_threshold");
                    saveInfoAdThreshold = remoteConfig.getLong("save_info_ad_threshold");
                    tipGapCount = remoteConfig.getLong("tip_gap_count");

                }
            }
        });
    }

    /**
     * Left empty, like b(); d() and e() below request a new ad just as onAdClosed does.
     */
    @Override
    public void a() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The Handler uses the calling thread's Looper. Each failure schedules another loadAd 3000
        // ms later, so retries repeat until a load succeeds or no_ad is set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 3000);
    }

    @Override
    public void b() {

    }

    @Override
    public void onAdClosed() {
        // Requesting a new ad right after closing keeps one ready for the next showInterstitial.
        loadAd();
    }

    @Override
    public void d() {
        loadAd();
    }

    @Override
    public void e() {
        loadAd();
    }

    /**
     * Reads the version_update string from the activated config, then from the defaults, parses it
     * as JSON, and returns what_is_new only when version_code is above 4. For example,
     * {"version_code":5,"what_is_new":"X"} returns "X", and a version_code of 4 returns null. A
     * missing key, invalid JSON or a missing field is logged to Crashlytics and gives null.
     */
    public String getWhatIsNew() {
        String whatIsNew = null;

        if (remoteConfig == null) return null;

        try {
            ConfigGetParameterHandler configValues = remoteConfig.getHandler;

            String configValue =
                    ConfigGetParameterHandler.getString(configValues.activated, "version_update");
            if (configValue == null) {
                configValue =
                        ConfigGetParameterHandler.getString(
                                configValues.defaults, "version_update");
                if (configValue == null) {
                    ConfigGetParameterHandler.logParameterValueDoesNotExist("version_update", "String");
                    configValue = "";
                }
            }

            JSONObject jsonObject = new JSONObject(configValue);
            int versionCode = jsonObject.getInt("version_code");

            if (versionCode > 4) {
                whatIsNew = jsonObject.getString("what_is_new");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return whatIsNew;
    }

    /**
     * Every call logs a select_content event with the view's name as content_type and value as
     * item_id. Only main_switch and save clicks are counted. When a count reaches its threshold,
     * showInterstitial is called and the count resets to 0, even if no ad was shown. With
     * saveInfoAdThreshold 2, the first save stores 1, and the second calls showInterstitial and
     * stores 0.
     */
    public void recordClick(int targetId, String value) {
        String resourceName = null;

        try {
            // get returns null for an unmapped ID; the null name is still logged as the content
            // type.
            resourceName = ResourceNameMap.resourceNames.get(targetId);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        String key = "CLICK_" + String.valueOf(resourceName);

        int count;
        Bundle bundle;
        switch (targetId) {
            case R.id.main_switch: {
                count = preferences.getInt(key, 0);

                bundle = new Bundle();
                bundle.putString("content_type", resourceName);
                bundle.putString("item_id", value);
                analytics.logEvent("select_content", bundle);
                // The main switch counter advances only when the switch is turned off, since
                // recordToggle passes "off" for false. With threshold 3, every third turn-off
                // calls showInterstitial.
                if ("off".equals(value)) {
                    count += 1;
                    if (count >= mainSwitchAdThreshold) {
                        showInterstitial();
                        count = 0;
                    }

                    // Saved only inside the off branch, so turning the switch on leaves the stored
                    // count unchanged.
                    preferences.edit().putInt(key, count).apply();
                }
            } break;

            case R.id.save: {
                count = preferences.getInt(key, 0);
                count += 1;

                bundle = new Bundle();
                bundle.putString("content_type", resourceName);
                bundle.putString("item_id", value);
                analytics.logEvent("select_content", bundle);

                if (count >= saveInfoAdThreshold) {
                    showInterstitial();
                    count = 0;
                }

                preferences.edit().putInt(key, count).apply();
            } break;

            default: {
                bundle = new Bundle();
                bundle.putString("content_type", resourceName);
                bundle.putString("item_id", value);
                analytics.logEvent("select_content", bundle);
            } break;
        }
    }

    public void recordToggle(int targetId, boolean checked) {
        recordClick(targetId, checked ? "on" : "off");
    }

    public void showInterstitial() {
        // Shows only an ad that has already loaded; otherwise the call does nothing, and no ad is
        // requested here.
        if (interstitial != null && interstitial.core.isLoaded() && (!preferences.getBoolean("no_ad", false))) {
            interstitial.core.show();
        }
    }

    public void loadAd() {
        // With no_ad set, this also stops the reload-after-close and retry-after-failure cycle.
        if (interstitial != null && (!preferences.getBoolean("no_ad", false))) {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public long getTipGapCount() {
        // A negative remote value is clamped to 0 and stored back, so later calls return 0 too.
        if (tipGapCount < 0) tipGapCount = 0;

        return tipGapCount;
    }
}
