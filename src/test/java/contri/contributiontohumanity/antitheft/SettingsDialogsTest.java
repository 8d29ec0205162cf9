/*
 * Exercises MainActivity's settings rows. A row click opens an AlertDialog, the helpers change its
 * NumberPicker or list as a user would, and select presses the positive button and then advances.
 * After that the test reads the stored preference, the row's description and the activity's
 * mediaPlayer. Tone and volume previews hang off the picker's change listener, so turn must call
 * that listener for them to play.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SettingsDialogsTest extends AppTestBase {

    /** Opens the row's dialog and turns its picker to value, as a user's scroll does. */
    private AlertDialog pick(MainActivity activity, int row, int value) {
        activity.findViewById(row).performClick();
        return turn((AlertDialog) ShadowDialog.getLatestDialog(), value);
    }

    /**
     * NumberPicker.setValue does not notify its listener. So the old value is kept and the
     * listener taken from the shadow is called by hand with old and new. With no listener set,
     * only the value changes.
     */
    private AlertDialog turn(AlertDialog dialog, int value) {
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        if (listener != null) listener.onValueChange(picker, old, value);
        return dialog;
    }

    private void select(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
    }

    @Test
    public void pickersStoreTheirValueUpdateTheRowAndPreviewTheTone() {
        MainActivity activity = launch();
        // Activation time 12 is stored unchanged and described in seconds.
        select(pick(activity, R.id.activation_time_layout, 12));
        assertEquals(12, preferences.getInt("activation_time", 0));
        assertEquals("Alarm will ring after 12 seconds",
                text(activity.findViewById(R.id.activation_time_layout), R.id.description));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Opening the volume dialog at 12 starts a preview. Keeping that player lets the test see
        // that turning to 10 ended it (state END) and started a new one.
        AlertDialog volume = pick(activity, R.id.alarm_volume_layout, 12);
        MediaPlayer firstPreview = activity.mediaPlayer;
        turn(volume, 10);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPreview).getState());
        // Picker value 10 sets the music stream to getStreamMaxVolume / 2 (integer division), the
        // level the row later reports as 50%.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With no tone chosen yet, the volume preview plays sound_9.
        assertEquals(R.raw.sound_9, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        select(volume);
        assertEquals(10, preferences.getInt("alarm_volume", 0));
        assertEquals("Alarm will ring at 50% volume",
                text(activity.findViewById(R.id.alarm_volume_layout), R.id.description));
        // Pressing the positive button stops the preview as well as storing the value.
        assertFalse(activity.mediaPlayer.isPlaying());

        // Tone index 2 previews sound_7 and is stored as 2 but shown as "Tone 3", so the stored
        // index counts from zero and the label from one.
        AlertDialog tone = pick(activity, R.id.alarm_tone_layout, 2);
        assertEquals(R.raw.sound_7, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        select(tone);
        assertEquals(2, preferences.getInt("alarm_tone", 0));
        assertEquals("Tone 3", text(activity.findViewById(R.id.alarm_tone_layout), R.id.description));
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void alarmModeAsksForTheCameraForFlashAndDropsFlashOnDenial() {
        MainActivity activity = launch();
        activity.findViewById(R.id.alarm_mode_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        // performItemClick on items 0 and 2 toggles Ring off and Flash on. The dialog is then
        // dismissed, not confirmed, and the choices are still stored.
        for (int option : new int[] {0, 2}) { // Ring off, Flash on
            options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        }
        dialog.dismiss();
        advance(10);
        assertFalse(preferences.getBoolean("alarm_mode_ring", true));
        assertTrue(preferences.getBoolean("alarm_mode_flash", false));
        assertEquals("Vibrate and Flash", text(activity.findViewById(R.id.alarm_mode_layout), R.id.description));
        // Turning Flash on requests the camera with request code 1, the code the result below must
        // carry.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial clears alarm_mode_flash, redraws the row as "Vibrate only" and shows a toast.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(preferences.getBoolean("alarm_mode_flash", true));
        assertEquals("Vibrate only", text(activity.findViewById(R.id.alarm_mode_layout), R.id.description));
        assertTrue(ShadowToast.showedToast("Flashlight needs Camera Permission"));
    }
}
