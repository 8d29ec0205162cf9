package contri.contributiontohumanity.antitheft;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown over the lock screen when the alarm goes off: the owner's details, a button to call the
 * owner and one to unlock, which stops the alarm.
 */
public class OwnerActivity extends AppCompatActivity {

    private AdManager tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_owner);
        tracker = AdManager.getInstance(this);

        SharedPreferences preferences = getSharedPreferences("preferences_file", MODE_PRIVATE);
        final String contact = preferences.getString("owner_contact", "");
        ((TextView) findViewById(R.id.owner_name)).setText(preferences.getString("owner_name", ""));
        ((TextView) findViewById(R.id.owner_contact)).setText(contact);

        findViewById(R.id.call_button).setOnClickListener(v -> {
            tracker.recordClick(R.id.call_button, null);
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact, null)));
        });
        findViewById(R.id.unlock_click).setOnClickListener(v -> {
            tracker.recordClick(R.id.unlock_click, null);
            // The system shows the unlock prompt; unlocking stops the alarm in AntiTheftService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
                        .requestDismissKeyguard(this, null);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        });
    }
}
