package pro.hita.socialSnitch;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the Facebook login button, whose logout SettingsFragment hears, above the settings.
 */
public class SettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_settings holds the login button and the fragment with id settingsFragment.
        setContentView(R.layout.activity_settings);
    }
}
