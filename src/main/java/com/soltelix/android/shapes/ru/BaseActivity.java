/*
 * Base class for the app's screens. It forces landscape before the superclass creates the activity
 * and swallows the search key. On older platforms it gives the window the keyguard type.
 * Subclasses can pick one of three resource IDs by the display's longest side.
 */
package com.soltelix.android.shapes.ru;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

public class BaseActivity extends Activity {

    private static final int FWVGA_HEIGHT = 569;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the activity starts in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        // The window type is changed only below Ice Cream Sandwich; newer versions keep the
        // default type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        }
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected int getResource(int hvgaId, int wvgaId, int fwvgaId) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the larger dimension so the choice is the same in either orientation. For 854x480
        // the value is 854, which is above 480 and not equal to FWVGA_HEIGHT, so wvgaId is
        // returned. Exactly 569 returns fwvgaId, and 480 or less returns hvgaId.
        int longestSize = Math.max(metrics.heightPixels, metrics.widthPixels);
        if (longestSize == FWVGA_HEIGHT) {
            return fwvgaId;
        } else {
            return longestSize > 480 ? wvgaId : hvgaId;
        }
    }

}
