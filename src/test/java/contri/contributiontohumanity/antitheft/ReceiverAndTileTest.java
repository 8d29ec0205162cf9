/*
 * Drives AntiTheftReceiver with explicit broadcasts and AntiTheftTileService through its lifecycle
 * callbacks, then reads Robolectric's queues of started and stopped services and started
 * activities to see where each action led. The keyguard shadow sets the lock and secure-lock
 * state. Preferences such as is_alarm_blown, anti_theft_active and pocket_theft are written before
 * the action they steer.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReceiverAndTileTest extends AppTestBase {

    /**
     * setClass makes the intent explicit, so only AntiTheftReceiver gets it. Each broadcast is
     * followed by advance(10) before any check reads the queues.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, AntiTheftReceiver.class));
        advance(10);
    }

    /**
     * Each call takes the next entry off the queue and returns null when it is empty, so
     * assertNull shows that nothing was started or stopped.
     */
    private String nextService(boolean started) {
        Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void receiverStartsStopsAndOpensTheApp() {
        broadcast("action_start");
        assertEquals(AntiTheftService.class.getName(), nextService(true));
        broadcast("action_stop");
        assertEquals(AntiTheftService.class.getName(), nextService(false));
        broadcast("action_open_app");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void receiverRefusesToStopWhileLockedAndShowsTheOwnerOnceTheAlarmWentOff() {
        // While the device is locked, action_stop is refused: a toast is shown, no service is
        // stopped and no activity is started.
        keyguard.setIsDeviceLocked(true);
        broadcast("action_stop");
        assertTrue(ShadowToast.showedToast("Unlock phone to turn off Anti theft."));
        assertNull(nextService(false));
        assertNull(nextActivity());

        // Still locked, but with is_alarm_blown set, the stop is still refused and OwnerActivity
        // is opened instead of a toast.
        preferences.edit().putBoolean("is_alarm_blown", true).commit();
        broadcast("action_stop");
        assertNull(nextService(false));
        assertEquals(OwnerActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void tileShowsTheStateAndTogglesProtectionThroughTheReceiver() {
        // With a secure lock the tile click toggles protection; without one it opens security
        // settings, as the last test shows.
        keyguard.setIsDeviceSecure(true);
        AntiTheftTileService tile = Robolectric.buildService(AntiTheftTileService.class).create().get();
        tile.onTileAdded();
        assertTrue(preferences.getBoolean("tile_added", false));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        // The click goes through the receiver, so the started service is checked only after
        // advance(10), and the tile has turned active.
        tile.onClick();
        advance(10);
        assertEquals(AntiTheftService.class.getName(), nextService(true));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // anti_theft_active makes onStartListening show the tile as active. The click that follows
        // is made with the tile shadow locked, and the service is still stopped.
        preferences.edit().putBoolean("anti_theft_active", true).commit();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        shadowOf(tile).setLocked(true);
        tile.onClick();
        advance(10);
        assertEquals(AntiTheftService.class.getName(), nextService(false));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        // onTileRemoved clears tile_added, the flag that onTileAdded set.
        tile.onTileRemoved();
        assertFalse(preferences.getBoolean("tile_added", true));
    }

    @Test
    public void tileOpensTheAppWithNoModeAndTheSecuritySettingsWithNoSecureLock() {
        // With no secure lock the click opens ACTION_SECURITY_SETTINGS at once, with no advance
        // needed.
        AntiTheftTileService tile = Robolectric.buildService(AntiTheftTileService.class).create().get();
        tile.onClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, nextActivity().getAction());

        keyguard.setIsDeviceSecure(true);
        // pocket_theft set to false with a secure lock leaves no mode on, so the click warns,
        // opens MainActivity and starts no service.
        preferences.edit().putBoolean("pocket_theft", false).commit();
        tile.onClick();
        advance(10);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_mode_on_warning)));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(nextService(true));
    }
}
