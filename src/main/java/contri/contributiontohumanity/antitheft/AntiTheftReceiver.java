/*
 * Handles three broadcast actions: one starts the anti-theft service in the foreground, one stops
 * it and one brings up the main screen. Stopping is refused while the device is locked. In that
 * case the user gets a toast, and if the stored "is_alarm_blown" flag is set, the owner screen
 * opens instead. Actions that match none of the three are ignored.
 */
package contri.contributiontohumanity.antitheft;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Class to receive broadcasts to start or stop the anti-theft service or open the app
 */
public class AntiTheftReceiver extends BroadcastReceiver {

    /**
     * Compares strings with the literal on the left, so an intent with a null action falls through
     * every branch without an exception.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_start".equals(intent.getAction())) {
            //Start the background anti-theft service
            androidx.core.content.ContextCompat.startForegroundService(context, new Intent(context, AntiTheftService.class));

        } else if ("action_stop".equals(intent.getAction())) {
            //Stop the background anti-theft service
            if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                    .isDeviceLocked()) {
                // While the keyguard reports the device locked, the service is never stopped from
                // here.
                Toast.makeText(context, "Unlock phone to turn off Anti theft.",
                        Toast.LENGTH_LONG).show();
                //Open the owner screen if the alarm has gone off
                boolean isAlarmBlown = context.getSharedPreferences("preferences_file", Context.MODE_PRIVATE)
                        .getBoolean("is_alarm_blown", false);
                if (isAlarmBlown) {
                    Intent ownerIntent = new Intent(context, OwnerActivity.class);
                    // A receiver has no activity context, so NEW_TASK is needed to start an
                    // activity from it.
                    ownerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(ownerIntent);
                }
                // Returns before stopService, so the service keeps running while the device is
                // locked.
                return;
            }
            Intent stopAntiTheftIntent = new Intent(context, AntiTheftService.class);
            context.stopService(stopAntiTheftIntent);

        } else if ("action_open_app".equals(intent.getAction())) {
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // SINGLE_TOP reuses a MainActivity already on top of its task instead of stacking a
            // second copy.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(mainActivityIntent);
        }
    }
}
