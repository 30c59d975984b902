/*
 * Shows the device's Android ID and checks a typed key against a value computed from that ID. A
 * match commits an activated flag to default shared preferences and shows a success dialog whose
 * OK button closes the activity. A mismatch only shows an error dialog and leaves the screen open.
 * The expected key is recomputed on every click and never stored.
 */
package com.soltelix.android.shapes.ru;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

public class ActivationActivity extends Activity implements View.OnClickListener {

    /**
     * Added once to the per-character sum at the end of getExpectedKey.
     */
    private static final int SALT = 1234567;

    private static final int MULTIPLIER = 3;

    public static final String ACTIVATED_KEY = "_activated";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation);
        ((TextView)findViewById(R.id.device_id)).setText(getDeviceID());
        findViewById(R.id.activate_button).setOnClickListener(this);
    }

    private String getDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView)findViewById(R.id.key)).getText().toString();
        // Compared as exact strings, so surrounding spaces or extra leading zeros in the typed
        // text make the key fail.
        if (key.equals(getExpectedKey())) {
            // The flag is committed before the dialog appears, so leaving while the dialog is
            // still open keeps the activation.
            upgrade();
            showConfirmationDialog();
        } else {
            new AlertDialog.Builder(ActivationActivity.this)
                .setMessage(R.string.invalid_key_message)
                .setPositiveButton("OK", null)
                .show();
        }
    }

    private void showConfirmationDialog() {
        new AlertDialog.Builder(ActivationActivity.this)
        .setMessage(R.string.successfully_upgraded_message)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivationActivity.this.finish();
            }
        })
        .show();
    }

    private void upgrade() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ACTIVATED_KEY, true);
        editor.commit();
    }

    private String getExpectedKey() {
        int result = 0;
        String deviceId = getDeviceID();
        // Each character's char code is cubed and multiplied by its index and MULTIPLIER, so index
        // 0 always adds nothing. For "ab": 0 + 1*3*98*98*98 = 2823576, plus SALT gives "4058143".
        // The sum is int arithmetic and wraps on overflow, so the key can come out negative.
        for (int i = 0; i < deviceId.length(); i++) {
            int digit = deviceId.charAt(i);
            result = result + i * MULTIPLIER * digit * digit * digit;
        }

        return result + SALT + "";
    }

}
