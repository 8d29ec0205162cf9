/*
 * Runs the about screen, which offers a button to email the developer, a version label and, in
 * some cases, an update button. onCreate builds the screen. It gets the shared AdManager before it
 * attaches any click handler, because each handler records its click through that tracker before
 * it launches the next screen. The update button is shown only when the tracker reports what's-new
 * content; it opens the app's store listing.
 */
package contri.contributiontohumanity.antitheft;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {

    /**
     * Assigned in onCreate before either listener is attached, so the click handlers never see it
     * null.
     */
    private AdManager tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tracker = AdManager.getInstance(this);

        findViewById(R.id.contact_developer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.recordClick(R.id.contact_developer, null);
                //Create the intent to open the email app
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses.
                intent.setData(Uri.fromParts("mailto", "feedback@developer.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "Enter your feedback");
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        TextView versionTextView = findViewById(R.id.version_text);
        // The label is the localized "version" string followed by the fixed text " 1.2".
        versionTextView.setText(getResources().getString(R.string.version) + " 1.2");

        Button updateButton = findViewById(R.id.update_button);
        // GONE rather than INVISIBLE, so a hidden button takes up no layout space.
        if (tracker.getWhatIsNew() == null) {
            updateButton.setVisibility(View.GONE);
        } else {
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setOnClickListener(v -> {
                // Records the click under the fixed id 1007, tagged as coming from this screen.
                tracker.recordClick(1007, "FROM_ABOUT");
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent updateIntent = new Intent(Intent.ACTION_VIEW, uri);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(updateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            });
        }
    }
}
