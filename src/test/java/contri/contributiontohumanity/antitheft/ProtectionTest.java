/*
 * Drives AntiTheftService end to end with Robolectric shadows for sensors, camera, audio, keyguard
 * and toasts. The main switch starts and stops the service only when the keyguard is secure; each
 * of the four modes, once armed on a locked phone, runs a toast countdown and then the alarm,
 * which unlocking stops while restoring volume, torch and preferences. Further tests cover a call
 * holding the alarm, a repeated detection, a service restarted with the alarm still flagged,
 * notification text as modes change and a destroyed service ignoring events.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

public class ProtectionTest extends AppTestBase {
    private AudioManager audio;
    private SensorManager sensors;
    private ShadowCameraManager camera;

    @Before
    public void choose() {
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at 3 so a test can check that ending the alarm puts it back
        // after the alarm changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        camera = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        // One camera with id 0 and the camera permission let the flash mode turn the torch on.
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Three seconds, Tone 3 at 50 %, flash too, and no mode on unless a test turns it on.
        preferences.edit().putInt("activation_time", 3).putInt("alarm_tone", 2)
                .putInt("alarm_volume", 10).putBoolean("alarm_mode_flash", true)
                .putBoolean("pocket_theft", false).commit();
    }

    private String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void mainSwitchStartsAndStopsTheServiceWithASecureLock() {
        preferences.edit().putBoolean("pocket_theft", true).commit();
        keyguard.setIsDeviceSecure(true);
        MainActivity activity = launch();
        activity.findViewById(R.id.main_switch).performClick();

        // The switch only records a start request; the test builds the service from that intent
        // and runs onStartCommand itself, since Robolectric does not start services.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<AntiTheftService> service =
                Robolectric.buildService(AntiTheftService.class, started).create().startCommand(0, 1);
        // After 100 ms of looper time the service has posted its foreground notification and set
        // anti_theft_active, which MainActivity shows in its status text.
        advance(100);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Phone is protected", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pocket theft protection active.", text(notification));
        assertEquals("Turn off", notification.actions[0].title);
        assertTrue(preferences.getBoolean("anti_theft_active", false));
        assertEquals("Device is protected",
                ((TextView) activity.findViewById(R.id.security_status)).getText().toString());

        activity.findViewById(R.id.main_switch).performClick();
        assertEquals(AntiTheftService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop request is only recorded too, so destroy() is called by hand; afterwards the
        // flag clears and the status text reverts.
        service.destroy();
        advance(100);
        assertFalse(preferences.getBoolean("anti_theft_active", false));
        assertEquals("Device is not protected",
                ((TextView) activity.findViewById(R.id.security_status)).getText().toString());
    }

    @Test
    public void mainSwitchWithoutASecureLockOpensTheSecuritySettings() {
        preferences.edit().putBoolean("pocket_theft", true).commit();
        launch().findViewById(R.id.main_switch).performClick();

        assertTrue(ShadowToast.showedToast("Phone is not secured. Set Pattern/Pin/Biometric lock to activate antitheft mode"));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, nextActivity().getAction());
        // Without a secure keyguard the service is never asked to start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Turns on one mode, starts the service, then locks the phone and allows 200 ms for the
     * service to see the lock before a test sends a trigger.
     */
    private AntiTheftService startLocked(String mode) {
        preferences.edit().putBoolean(mode, true).commit();
        AntiTheftService service =
                Robolectric.buildService(AntiTheftService.class).create().startCommand(0, 1).get();
        keyguard.setIsDeviceLocked(true);
        advance(200);
        return service;
    }

    /** The countdown's toasts for three seconds, then the alarm, which unlocking stops. */
    private void assertCountdownThenAlarm(AntiTheftService service) {
        // Waits for the 2 second toast; 2.5 s later the 1 second toast has shown while the alarm
        // flag is still off, and 0.7 s more sets it.
        advanceUntil(() -> ShadowToast.showedToast("Unlock or alarm will ring in 2 seconds"));
        advance(2500);
        assertTrue(ShadowToast.showedToast("Unlock or alarm will ring in 1 seconds"));
        assertFalse(preferences.getBoolean("is_alarm_blown", false));
        advance(700);

        assertTrue(preferences.getBoolean("is_alarm_blown", false));
        // Tone index 2 plays R.raw.sound_7, a volume setting of 10 puts the music stream at half
        // its maximum, and the vibrator runs for 300 ms.
        assertEquals(R.raw.sound_7, shadowOf(service.mediaPlayer).getSourceResId());
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The alarm opens OwnerActivity, while the torch turns on later, so it is polled.
        assertEquals(OwnerActivity.class.getName(), nextActivity().getComponent().getClassName());
        advanceUntil(() -> camera.getTorchMode("0"));

        // Unlocking ends the alarm: the flag clears, the player is released to null, the torch
        // goes off and the music volume returns to 3.
        keyguard.setIsDeviceLocked(false);
        advance(200);
        assertFalse(preferences.getBoolean("is_alarm_blown", true));
        assertNull(service.mediaPlayer);
        assertFalse(camera.getTorchMode("0"));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void sense(Sensor sensor, float... values) {
        // Builds a SensorEvent with the given values and delivers it to every listener registered
        // for that sensor, the service included.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private void removeSim() {
        // A SIM_STATE_CHANGED broadcast whose ss extra is ABSENT stands for a removed SIM card.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
    }

    @Test
    public void pocketTheftArmsWhenNearThenRingsWhenTakenOut() {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        AntiTheftService service = startLocked("pocket_theft");
        // A proximity reading of 0 counts as near and arms pocket mode; 5 then counts as taken out
        // and starts the countdown.
        sense(proximity, 0f);
        advanceUntil(() -> ShadowToast.showedToast("Pocket theft detection active"));
        sense(proximity, 5f);
        assertCountdownThenAlarm(service);
    }

    @Test
    public void chargingTheftArmsWhenPluggedThenRingsWhenUnplugged() {
        AntiTheftService service = startLocked("charging_theft");
        // A charging status arms the mode; a later discharging status acts as the unplug that
        // starts the countdown.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        advanceUntil(() -> ShadowToast.showedToast("Charging theft detection active"));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertCountdownThenAlarm(service);
    }

    @Test
    public void pickupTheftArmsWhenStillThenRingsWhenMoved() {
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);
        AntiTheftService service = startLocked("motion_theft");
        // Small readings on all three axes count as lying still and arm pickup mode; 3 on one axis
        // counts as movement.
        sense(motion, 0.1f, 0.1f, 0.1f);
        advanceUntil(() -> ShadowToast.showedToast("Motion theft detection active"));
        sense(motion, 3f, 0f, 0f);
        assertCountdownThenAlarm(service);
    }

    @Test
    public void simTheftRingsWhenTheSimIsRemovedWhileLocked() {
        // SIM mode needs no arming step: removing the SIM on a locked phone starts the countdown
        // directly.
        AntiTheftService service = startLocked("sim_theft");
        removeSim();
        assertCountdownThenAlarm(service);
    }

    @Test
    public void aCallDuringTheCountdownHoldsTheAlarmUntilItEnds() {
        AntiTheftService service = startLocked("sim_theft");
        removeSim();
        // The call begins 0.5 s into the countdown; 5 s later, well past the 3 s countdown,
        // neither a player nor an owner screen has appeared.
        advance(500);
        audio.setMode(AudioManager.MODE_IN_CALL);
        advance(5000);
        assertNull(service.mediaPlayer);
        assertNull(nextActivity());

        audio.setMode(AudioManager.MODE_NORMAL);
        // Ending the call releases the held alarm within 300 ms.
        advance(300);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(OwnerActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A call pauses the alarm and the owner unlocks; the next theft rings once, not twice.
        audio.setMode(AudioManager.MODE_IN_CALL);
        advance(300);
        // Unlocking while a call pauses the alarm stops it; after relocking and another SIM
        // removal exactly one owner screen start must be queued, so the stopped alarm must not
        // come back when the call ends.
        keyguard.setIsDeviceLocked(false);
        advance(200);
        audio.setMode(AudioManager.MODE_NORMAL);
        keyguard.setIsDeviceLocked(true);
        advance(200);
        removeSim();
        advance(4000);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(OwnerActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(nextActivity());
    }

    @Test
    public void aSecondDetectionRestartsTheCountdownInsteadOfShorteningIt() {
        startLocked("sim_theft");
        removeSim();
        // The second removal at 1 s restarts the 3 s countdown, so at 3.5 s there is still no
        // alarm, although the first countdown alone would have rung at 3 s.
        advance(1000);
        removeSim();
        advance(2500);
        assertFalse(preferences.getBoolean("is_alarm_blown", false));
        advanceUntil(() -> preferences.getBoolean("is_alarm_blown", false));
    }

    @Test
    public void anAlarmLeftOnStopsWhenTheServiceComesBackUnlocked() {
        // The service starts with is_alarm_blown already set, as after a restart mid-alarm; it
        // reopens OwnerActivity at once and, the keyguard being unlocked, clears the flag and
        // restores volume 3.
        preferences.edit().putBoolean("sim_theft", true).putBoolean("is_alarm_blown", true).commit();
        Robolectric.buildService(AntiTheftService.class).create().startCommand(0, 1);
        assertEquals(OwnerActivity.class.getName(), nextActivity().getComponent().getClassName());
        advance(200);
        assertFalse(preferences.getBoolean("is_alarm_blown", true));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void modeChangesUpdateTheNotificationAndTheLastOneOffStopsTheService() {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        preferences.edit().putBoolean("pocket_theft", true).commit();
        MainActivity activity = launch();
        AntiTheftService service =
                Robolectric.buildService(AntiTheftService.class).create().startCommand(0, 1).get();
        // Notification id 1000 is the service's foreground notification; its text names the modes
        // that are on, joined with and.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        activity.findViewById(R.id.charging_switch).performClick();
        advance(100);
        assertEquals("Pocket and Charging theft protection active.",
                text(shadowOf(notifications).getNotification(1000)));
        // The proximity listener is checked while pocket mode is still on, before the next tap
        // turns it off.
        assertTrue(shadowOf(sensors).hasListener(service, proximity));
        activity.findViewById(R.id.pocket_switch).performClick();
        advance(100);
        assertEquals("Charging theft protection active.",
                text(shadowOf(notifications).getNotification(1000)));
        // The service keeps running while one mode is on and stops itself once the last one is
        // turned off.
        assertFalse(shadowOf(service).isStoppedBySelf());
        activity.findViewById(R.id.charging_switch).performClick();
        advance(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStoppedServiceWatchesNoMore() {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        preferences.edit().putBoolean("pocket_theft", true).commit();
        ServiceController<AntiTheftService> service =
                Robolectric.buildService(AntiTheftService.class).create().startCommand(0, 1);
        // The near reading is sent before destroy; locking afterwards and waiting 3 s must bring
        // no arming toast, so destroy leaves nothing listening or scheduled.
        sense(proximity, 0f);
        service.destroy();

        keyguard.setIsDeviceLocked(true);
        advance(3000);
        assertFalse(ShadowToast.showedToast("Pocket theft detection active"));
    }
}
