/*
 * Robolectric tests of MainActivity: the launcher entry and default labels, the four mode switches
 * writing their preferences and warning when all are off or the SIM is missing, the toolbar menu's
 * share, tutorial, about and rate actions, and the tip card that steps through tips and skips any
 * whose task is already done.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launcherOpensTheMainScreenWithItsParts() {
        // Resolving the package's launch intent proves the manifest makes MainActivity the
        // launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Four menu items; of the mode switches only pocket starts checked, and the five setting
        // rows show the defaults of 5 seconds, 100 % volume, Tone 5 and ring plus vibrate.
        assertEquals(4, activity.<Toolbar>findViewById(R.id.toolbar).getMenu().size());
        assertEquals("Device is not protected", text(activity.findViewById(R.id.main_switch), R.id.security_status));
        assertEquals("Tap to turn on", text(activity.findViewById(R.id.main_switch), R.id.security_hint));
        int[] switches = {R.id.pocket_switch, R.id.charging_switch, R.id.motion_switch, R.id.sim_switch};
        String[] titles = {"Pocket", "Charging", "Pickup", "Sim Card"};
        for (int i = 0; i < 4; i++) {
            TheftSwitch theftSwitch = activity.findViewById(switches[i]);
            assertEquals(titles[i], text(theftSwitch, R.id.title));
            assertEquals(i == 0, theftSwitch.checked);
        }
        int[] rows = {R.id.activation_time_layout, R.id.alarm_volume_layout, R.id.alarm_tone_layout,
                R.id.alarm_mode_layout, R.id.owner_info_layout};
        String[] descriptions = {"Alarm will ring after 5 seconds", "Alarm will ring at 100% volume",
                "Tone 5", "Ring and Vibrate", "This info will be shown in case of theft"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(descriptions[i], text(activity.findViewById(rows[i]), R.id.description));
        }
        // With no open count stored the tip card stays gone; launchForTip stores a count of 1
        // before launching.
        assertEquals(View.GONE, activity.findViewById(R.id.theft_stat_layout).getVisibility());
    }

    @Test
    public void modeSwitchesFlipTheirPreferencesAndWarnWhenAllAreOff() {
        MainActivity activity = launch();
        // Turning off pocket, the only mode on, leaves every mode off, which brings the no-mode
        // warning toast.
        activity.findViewById(R.id.pocket_switch).performClick();
        assertFalse(preferences.getBoolean("pocket_theft", true));
        assertFalse(activity.<TheftSwitch>findViewById(R.id.pocket_switch).checked);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_mode_on_warning)));

        activity.findViewById(R.id.charging_switch).performClick();
        activity.findViewById(R.id.motion_switch).performClick();
        activity.findViewById(R.id.sim_switch).performClick();
        assertTrue(preferences.getBoolean("charging_theft", false));
        assertTrue(preferences.getBoolean("motion_theft", false));
        assertTrue(preferences.getBoolean("sim_theft", false));

        // With the SIM absent, tapping the SIM switch that is on is refused with a toast; both the
        // preference and the switch stay on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        activity.findViewById(R.id.sim_switch).performClick();
        assertTrue(ShadowToast.showedToast("Sim card not found"));
        assertTrue(preferences.getBoolean("sim_theft", false));
        assertTrue(activity.<TheftSwitch>findViewById(R.id.sim_switch).checked);
    }

    @Test
    public void menuItemsOpenWhatTheyName() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.share);
        // Share goes through a chooser, so the SEND intent is read from its EXTRA_INTENT.
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("save it from getting stolen"));

        shadowOf(activity).clickMenuItem(R.id.how_it_works_layout);
        Intent tutorial = nextActivity();
        assertEquals(HowItWorks.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra("user_request", false));

        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(About.class.getName(), nextActivity().getComponent().getClassName());

        // No store app here, only a browser: rating falls back to the store's web page.
        shadowOf(app).checkActivities(true);
        // A made-up browser with a VIEW filter for http is registered, and checkActivities makes
        // unresolvable intents fail, so rating can only resolve to the store's web page.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Web");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity).clickMenuItem(R.id.rate_us);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                nextActivity().getDataString());
        // Opening the rate page sets rate_us_done, which the tip card later uses to skip the rate
        // tip.
        assertTrue(preferences.getBoolean("rate_us_done", false));
    }

    /**
     * Stores an open count of 1 and the last tip index under the key "tip+index", then launches
     * and returns the tip card.
     */
    private ListItem launchForTip(int lastTipIndex) {
        preferences.edit().putInt("app_open_count", 1).putInt("tip+index", lastTipIndex).commit();
        return launch().findViewById(R.id.theft_stat_layout);
    }

    @Test
    public void tipsComeInTurnAndSkipWhatIsDone() {
        AdManager.getInstance(app);
        advance(10); // the remote tip gap count of 2 is fetched

        // With a gap of 2, a last index of 0 leads to slot 2: the rate tip takes it first, and
        // once rate_us_done is set the fact theft_stat[2] shows with a Share action.
        ListItem tip = launchForTip(0);
        assertEquals(app.getString(R.string.rate_us_title), tip.getTitle());
        assertEquals("Rate", tip.actionText.getText().toString());
        tip.performClick();
        assertTrue(preferences.getBoolean("rate_us_done", false));
        // Drains the rate intent from the started-activity queue so the Share check below reads
        // its own intent.
        nextActivity();

        tip = launchForTip(0);
        assertEquals("Did you know?", tip.getTitle());
        String fact = app.getResources().getStringArray(R.array.theft_stat)[2];
        assertEquals(fact, text(tip, R.id.description));
        assertEquals(View.VISIBLE, tip.actionText.getVisibility());
        assertEquals("Share", tip.actionText.getText().toString());
        tip.performClick();
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Did you know?\n\n" + fact));

        // From last index 2 the next slot is 4: the quick settings tip shows without an action
        // until tile_added is set, after which the fact theft_stat[4] takes its place.
        tip = launchForTip(2);
        assertEquals(app.getString(R.string.quick_settings_title), tip.getTitle());
        assertEquals(View.GONE, tip.actionText.getVisibility());

        preferences.edit().putBoolean("tile_added", true).commit();
        tip = launchForTip(2);
        assertEquals("Did you know?", tip.getTitle());
        assertEquals(app.getResources().getStringArray(R.array.theft_stat)[4], text(tip, R.id.description));
    }
}
