package info.prilevan.network;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the port, check period and scan range preferences; every value is stored as a string.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
