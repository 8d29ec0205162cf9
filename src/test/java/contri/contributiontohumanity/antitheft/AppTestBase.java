/*
 * JUnit base that runs every subclass under Robolectric. Before each test it clears the AdManager
 * singleton, gives every media source a playable length, marks the first launch done and keeps the
 * keyguard shadow; after each test it drops any served remote config. Helpers serve remote config
 * JSON through a system property, launch MainActivity, step or poll the main looper, read the next
 * started activity and search view trees.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.internal.ads.MobileAdsSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Each test starts the app afresh, past its first launch, on a phone whose tones play. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    SharedPreferences preferences;
    ShadowKeyguardManager keyguard;

    @Before
    public void startAfresh() throws Exception {
        // Statics outlive a test in Robolectric's sandbox: AdManager and the ads SDK start again.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MobileAdsSettingManager.getInstance().b = null;
        // Every media source reports a 1000 ms duration and no preparation delay, so the alarm
        // tones can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("preferences_file", 0);
        // Stored with commit() so the value is on disk before any activity reads it.
        preferences.edit().putBoolean("first_launch", false).commit();
        keyguard = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
    }

    @After
    public void serveDefaultRemoteConfig() {
        System.clearProperty("remoteconfig.file");
    }

    /** Has the remote config serve these values, as the console would. */
    void serveRemoteConfig(String json) throws Exception {
        // Each call writes a new temp file deleted when the JVM exits; the property points the
        // remote config at it until serveDefaultRemoteConfig clears it after the test.
        File file = File.createTempFile("remote_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void advanceUntil(BooleanSupplier condition) {
        // Polls in 100 ms steps, at most 300 of them or 30 seconds of looper time, and then
        // asserts, so a condition that never holds fails the test rather than looping forever.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) advance(100);
        assertTrue(condition.getAsBoolean());
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when the tree holds none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
