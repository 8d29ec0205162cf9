/*
 * Backs a Quick Settings tile that turns anti-theft mode on or off. The tile reads the
 * "anti_theft_active" preference for its state, but it never starts or stops the service itself.
 * It sends "action_start" or "action_stop" to AntiTheftReceiver and sets its own state at once.
 * Turning on needs a secure lock screen and at least one enabled trigger; otherwise the user is
 * sent to security settings or to the main screen. Clicks made while the device is locked go
 * through unlockAndRun, so the user must unlock first.
 */
package contri.contributiontohumanity.antitheft;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

/**
 * Class to initialise Anti-theft Quick setting tile.
 */
public class AntiTheftTileService extends TileService {

    /**
     * Updates the state of the tile based on preference.
     */
    private void updateTileState() {
        // Called on every onStartListening and after the tile is added, so the tile is refreshed
        // each time it becomes visible.
        Tile tile = getQsTile();
        tile.setState(isAntiTheftActive() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    /**
     * @return True if anti-theft mode is active, false otherwise.
     */
    private boolean isAntiTheftActive() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("preferences_file", MODE_PRIVATE);
        // A missing key counts as inactive, so the tile first shows as off.
        return sharedPreferences.getBoolean("anti_theft_active", false);
    }

    @Override
    public void onClick() {
        // The tile is captured here so that the Runnables below can update it after the unlock
        // prompt has finished.
        Tile tile = getQsTile();
        boolean isAntiTheftActive = isAntiTheftActive();
        AdManager adManager = AdManager.getInstance(getBaseContext());

        if (isAntiTheftActive) {
            //we are turning off anti theft

            if (isLocked()) {
                // The Runnable runs only once the user has unlocked. If they cancel, no stop
                // broadcast is sent and the tile stays active.
                unlockAndRun(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), AntiTheftReceiver.class);
                        intent.setAction("action_stop");
                        getApplicationContext().sendBroadcast(intent);
                        // The state is set from the click itself, not re-read from preferences, so
                        // the tile shows off even before the receiver acts.
                        tile.setState(Tile.STATE_INACTIVE);
                        tile.updateTile();
                        adManager.recordToggle(1005, false);
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AntiTheftReceiver.class);
                intent.setAction("action_stop");
                getApplicationContext().sendBroadcast(intent);
                tile.setState(Tile.STATE_INACTIVE);
                adManager.recordToggle(1005, false);
                tile.updateTile();
            }
        } else {
            //we are turning on anti theft
            KeyguardManager keyguardManager =
                    (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
            boolean isPhoneSecured = keyguardManager.isDeviceSecure();
            // Anti-theft mode is refused without a pattern, PIN or biometric lock, because turning
            // it off later depends on the device being lockable.
            if (isPhoneSecured) {
                //see if we have at least one trigger option
                SharedPreferences sharedPreferences = getSharedPreferences("preferences_file",
                        MODE_PRIVATE);

                // Pocket mode defaults to true, unlike the others, so with no stored preferences
                // the trigger check passes and activation goes ahead.
                boolean isPocketModeOn =
                        sharedPreferences.getBoolean("pocket_theft", true);
                boolean isChargingModeOn =
                        sharedPreferences.getBoolean("charging_theft", false);
                boolean isMotionModeOn =
                        sharedPreferences.getBoolean("motion_theft", false);
                boolean isSimModeOn = sharedPreferences.getBoolean("sim_theft", false);

                boolean isAnyTriggerModeOn =
                        isPocketModeOn || isChargingModeOn || isMotionModeOn || isSimModeOn;

                if (!isAnyTriggerModeOn) {
                    //no trigger mode turned on
                    Toast.makeText(this, getResources()
                            .getString(R.string.no_mode_on_warning), Toast.LENGTH_LONG).show();
                    // The main screen is opened so the user can enable a trigger; if the device is
                    // locked, the launch waits until it is unlocked.
                    if (isLocked()) {
                        unlockAndRun(new Runnable() {
                            @Override
                            public void run() {
                                Intent myIntent = new Intent(getApplicationContext(),
                                        MainActivity.class);
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(myIntent);
                            }

                        });
                    } else {
                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(myIntent);
                        // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the
                        // launched screen is visible.
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        getApplicationContext().sendBroadcast(it);
                    }
                    // Returns without sending the start broadcast, so the tile stays inactive.
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AntiTheftReceiver.class);
                intent.setAction("action_start");
                getApplicationContext().sendBroadcast(intent);
                tile.setState(Tile.STATE_ACTIVE);
                adManager.recordToggle(1005, true);
                tile.updateTile();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Phone is not secured. Set Pattern/Pin/Biometric lock to activate" +
                                " antitheft mode",
                        Toast.LENGTH_LONG).show();
                this.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                getApplicationContext().sendBroadcast(it);
            }
        }
    }

    @Override
    public void onStartListening() {
        updateTileState();
    }

    /**
     * Nothing needs releasing here, since the tile keeps no listeners of its own.
     */
    @Override
    public void onStopListening() {

    }

    @Override
    public void onTileAdded() {
        // The "tile_added" flag lets other code know whether the tile is present; onTileRemoved
        // clears it.
        getApplicationContext().getSharedPreferences("preferences_file", MODE_PRIVATE)
                .edit()
                .putBoolean("tile_added", true)
                .apply();
        // Records tile changes under event id 1006: true when the tile is added, false when it is
        // removed.
        AdManager.getInstance(getApplicationContext()).recordToggle(1006, true);
        updateTileState();
    }

    @Override
    public void onTileRemoved() {
        getApplicationContext().getSharedPreferences("preferences_file", MODE_PRIVATE)
                .edit()
                .putBoolean("tile_added", false)
                .apply();
        AdManager.getInstance(getApplicationContext()).recordToggle(1006, false);
    }
}
