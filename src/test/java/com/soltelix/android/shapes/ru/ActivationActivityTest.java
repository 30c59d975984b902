/*
 * Checks two things about ActivationActivity: it shows the device's ANDROID_ID, and a wrong key
 * brings up the invalid-key dialog without marking the app activated.
 */
package com.soltelix.android.shapes.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    @Test
    public void showsDeviceIdAndRejectsWrongOrEmptyKey() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the id it shows is a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "some id");
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertEquals("some id", ((TextView)activity.findViewById(R.id.device_id)).getText().toString());

        AlertDialog previous = null;
        // Each key must bring up a new dialog. assertNotSame against the previous dialog proves
        // the second click did not just leave the first dialog on screen.
        for (String key : new String[] {"12345", ""}) {
            ((TextView)activity.findViewById(R.id.key)).setText(key);
            activity.findViewById(R.id.activate_button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(previous, dialog);
            assertEquals(app.getString(R.string.invalid_key_message), shadowOf(dialog).getMessage().toString());
            // The activation flag must not be written at all, not merely set to false.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(ActivationActivity.ACTIVATED_KEY));
            previous = dialog;
        }
    }

}
