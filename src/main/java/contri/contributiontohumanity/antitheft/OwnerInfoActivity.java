/*
 * Loads the stored owner name and contact into two text fields; Save writes both back to the same
 * preferences file OwnerActivity reads, records the save with AdManager, returns RESULT_OK and
 * closes the screen.
 */
package contri.contributiontohumanity.antitheft;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the owner's name and alternate contact number that OwnerActivity shows when the alarm
 * goes off.
 */
public class OwnerInfoActivity extends AppCompatActivity {

    private AdManager tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_info);
        tracker = AdManager.getInstance(this);

        // Held final because the save listener writes through this same object; apply() updates
        // the in-memory values at once and writes to disk in the background.
        final SharedPreferences preferences = getSharedPreferences("preferences_file", MODE_PRIVATE);
        final EditText nameText = findViewById(R.id.owner_name);
        final EditText contactText = findViewById(R.id.owner_contact);
        nameText.setText(preferences.getString("owner_name", ""));
        contactText.setText(preferences.getString("owner_contact", ""));

        findViewById(R.id.save).setOnClickListener(v -> {
            preferences.edit()
                    .putString("owner_name", nameText.getText().toString())
                    .putString("owner_contact", contactText.getText().toString())
                    .apply();
            // AdManager counts the saves for its interstitial.
            tracker.recordClick(R.id.save, null);
            // RESULT_OK lets the screen that started this one for a result tell a save from a back
            // press, which leaves the default cancelled result.
            setResult(RESULT_OK);
            finish();
        });
    }
}
