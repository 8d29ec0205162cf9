/*
 * Tests AdManager's counters and remote values: interstitials are counted from log lines tagged
 * Ads, switch-offs and saves each have their own threshold, the no_ad preference blocks both
 * loading and showing, fetched values replace the defaults, and a missing what-is-new value gives
 * null plus a logged crash report.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdManagerTest extends AppTestBase {

    /**
     * Counts shown ads from Robolectric's captured log, so each test expects one log line under
     * the Ads tag containing "shown" per displayed interstitial.
     */
    private long shownAds() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.contains("shown")).count();
    }

    /** The AdManager once its remote config has been fetched and activated. */
    private AdManager fetched() {
        AdManager tracker = AdManager.getInstance(app);
        advance(10);
        return tracker;
    }

    @Test
    public void everyThirdSwitchOffShowsAnAdAndSwitchingOnNeverCounts() {
        AdManager tracker = fetched();
        // Four switch-ons leave the count alone; switch-offs show an ad on the third, and three
        // more switch-offs show the second.
        for (int i = 0; i < 4; i++) tracker.recordToggle(R.id.main_switch, true);
        tracker.recordToggle(R.id.main_switch, false);
        tracker.recordToggle(R.id.main_switch, false);
        assertEquals(0, shownAds());
        tracker.recordToggle(R.id.main_switch, false);
        assertEquals(1, shownAds());
        for (int i = 0; i < 3; i++) tracker.recordToggle(R.id.main_switch, false);
        assertEquals(2, shownAds());
    }

    @Test
    public void everySecondSaveShowsAnAdAndAThresholdOfZeroOrBelowShowsOneOnEachSave() {
        AdManager tracker = fetched();
        tracker.recordClick(R.id.save, null);
        assertEquals(0, shownAds());
        tracker.recordClick(R.id.save, null);
        assertEquals(1, shownAds());

        // The threshold field is set directly; with zero and then minus one, each single save
        // shows an ad, taking the total from one to three.
        tracker.saveInfoAdThreshold = 0;
        tracker.recordClick(R.id.save, null);
        tracker.saveInfoAdThreshold = -1;
        tracker.recordClick(R.id.save, null);
        assertEquals(3, shownAds());
    }

    @Test
    public void noAdStopsLoadingAndShowing() {
        preferences.edit().putBoolean("no_ad", true).commit();
        AdManager tracker = fetched();
        assertFalse(tracker.interstitial.core.isLoaded());
        for (int i = 0; i < 3; i++) tracker.recordToggle(R.id.main_switch, false);
        tracker.showInterstitial();
        assertEquals(0, shownAds());
    }

    @Test
    public void thresholdsAndTheTipGapAreReadAgainAfterAFetchAndANegativeGapIsZero() throws Exception {
        serveRemoteConfig("{\"main_switch_ad_threshold\": 5, \"save_info_ad_threshold\": 7, \"tip_gap_count\": -3}");
        AdManager tracker = AdManager.getInstance(app);
        // Before the looper runs, the fetched values are not active yet and the threshold still
        // reads zero.
        assertEquals(0, tracker.mainSwitchAdThreshold);
        advance(10);
        assertEquals(5, tracker.mainSwitchAdThreshold);
        assertEquals(7, tracker.saveInfoAdThreshold);
        assertEquals(0, tracker.getTipGapCount());
    }

    @Test
    public void whatIsNewIsNullWithACrashReportForAMissingValue() throws Exception {
        serveRemoteConfig("{\"tip_gap_count\": 2}");
        assertNull(fetched().getWhatIsNew());
        // The report is logged under the Crashlytics tag, and its message names the JSONException
        // and the package's session.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("Crashlytics").get(0);
        assertTrue(report.msg.contains("org.json.JSONException"));
        assertTrue(report.msg.contains(app.getPackageName() + " session "));
    }
}
