/*
 * Robolectric tests of the About screen and the update notice: the version label, the mail chooser
 * behind the contact button, and an update dialog on the main screen plus a visible About update
 * button when the remote config serves version code 5, but neither at the default version 4.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AboutAndUpdateTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its views exist before a test
     * reads them.
     */
    private About about() {
        return Robolectric.buildActivity(About.class).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndMailsTheDeveloper() {
        About about = about();
        assertEquals("Version 1.2", text(about.getWindow().getDecorView(), R.id.version_text));
        about.findViewById(R.id.contact_developer).performClick();
        // The contact button wraps the mail intent in a chooser, so the SENDTO intent is read back
        // from the chooser's EXTRA_INTENT.
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void anUpdateAboveVersionFourIsAnnouncedOnTheMainScreenAndInAbout() throws Exception {
        serveRemoteConfig("{\"version_update\": {\"version_code\": 5, \"what_is_new\": \"Louder tones\"}}");
        // Creating the AdManager starts the remote config fetch; 10 ms of main-looper time lets it
        // finish and activate before MainActivity launches and looks for an update.
        AdManager.getInstance(app);
        advance(10);
        launch();
        // getLatestDialog returns the most recently shown dialog; its title is read through the
        // appcompat alertTitle id because it is an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New update available",
                text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals("Louder tones", text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertEquals(View.VISIBLE, about().findViewById(R.id.update_button).getVisibility());
    }

    @Test
    public void noUpdateIsAnnouncedAtVersionFour() {
        AdManager.getInstance(app);
        advance(10); // remote_config.json serves version 4
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, about().findViewById(R.id.update_button).getVisibility());
    }
}
