/*
 * Shows the settings screen built from R.xml.preferences; MainActivity reads the same keys from
 * the default SharedPreferences.
 */
package com.soltelix.android.shapes.ru;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
