/*
 * Covers both owner screens: MainActivity's owner info row starts OwnerInfoActivity for a result
 * with request code 1000, whose save stores both fields, counts the save and finishes;
 * OwnerActivity shows the stored details with the window flagged to show over the lock screen and
 * dials the stored number.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class OwnerTest extends AppTestBase {

    @Test
    public void theOwnerInfoRowOpensAScreenThatSavesTheOwnerAndCountsTheSave() {
        MainActivity main = launch();
        main.findViewById(R.id.owner_info_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        OwnerInfoActivity info =
                Robolectric.buildActivity(OwnerInfoActivity.class, started.intent).setup().get();
        ((EditText) info.findViewById(R.id.owner_name)).setText("Ada Lovelace");
        ((EditText) info.findViewById(R.id.owner_contact)).setText("5550100");
        info.findViewById(R.id.save).performClick();

        assertEquals("Ada Lovelace", preferences.getString("owner_name", null));
        assertEquals("5550100", preferences.getString("owner_contact", null));
        // The save counter lives in the same preferences under CLICK_SAVE_OWNER_INFO; one save
        // makes it 1.
        assertEquals(1, preferences.getInt("CLICK_SAVE_OWNER_INFO", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());
        // A fresh instance reloads the contact, proving the save reached the preferences and not
        // just the old screen's fields.
        info = Robolectric.buildActivity(OwnerInfoActivity.class).setup().get();
        assertEquals("5550100", text(info.getWindow().getDecorView(), R.id.owner_contact));
    }

    @Test
    public void theOwnerScreenShowsOverTheLockScreenWhatWasSavedAndDialsIt() {
        preferences.edit().putString("owner_name", "Ada Lovelace")
                .putString("owner_contact", "5550100").commit();
        OwnerActivity owner = Robolectric.buildActivity(OwnerActivity.class).setup().get();
        assertEquals("Ada Lovelace", text(owner.getWindow().getDecorView(), R.id.owner_name));
        assertEquals("5550100", text(owner.getWindow().getDecorView(), R.id.owner_contact));
        // A bitmask test: nonzero only when FLAG_SHOW_WHEN_LOCKED is among the window's flags.
        assertNotEquals(0, owner.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        owner.findViewById(R.id.call_button).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Uri.fromParts with the tel scheme gives tel: followed by the stored number.
        assertEquals("tel:5550100", dial.getDataString());
    }
}
