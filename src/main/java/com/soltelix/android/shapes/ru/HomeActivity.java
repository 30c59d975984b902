/*
 * Runs the main menu screen. It sets a background by screen size, wires the play and preferences
 * buttons, and puts the back key and the store link behind repeated presses. Each creation adds
 * one to a run count in default shared preferences. Each resume shows at most one prompt: a
 * one-time new-app proposal if it applies, otherwise a one-time rating request based on run count
 * and days since the first recorded run. Activation is started only when ACTIVATION_REQUIRED is
 * true.
 */
package com.soltelix.android.shapes.ru;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private BackButtonManager mBackButtonManager;
    private SharedPreferences mPreferences;

    private static final boolean ACTIVATION_REQUIRED = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        findViewById(R.id.home_bg).setBackgroundResource(getResource(R.drawable.bg_480x320, R.drawable.bg_800x480, R.drawable.bg_854x480));

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Two extra back presses within the hint interval are needed before the screen finishes.
        mBackButtonManager = new BackButtonManager(this, 2, R.string.child_lock_back_button_hint);

        registerListener(R.id.play_button, MainActivity.class);
        registerListener(R.id.preferences_button, PreferencesActivity.class);

        // The store search opens only after repeated taps, handled by ExternalLinkOnClickListener.
        findViewById(R.id.more_button).setOnClickListener(new ExternalLinkOnClickListener(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
            }
        }));

        // Runs in onCreate, so every creation of this activity counts as a run.
        increaseRunCount();

        if (ACTIVATION_REQUIRED && !mPreferences.getBoolean(ActivationActivity.ACTIVATED_KEY, false)) {
            startActivity(new Intent(this, ActivationActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rating check runs only when the proposal was not shown, which keeps it to one dialog
        // per resume.
        if (!checkForDotsProposal()) {
            checkForRatingRequest();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending hint toast so it does not stay over the next screen.
        mBackButtonManager.hideHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = mBackButtonManager.onBackButtonPressed();
            // Back presses are always consumed here; the screen finishes itself only when the
            // manager reports the press as unhandled.
            if (!handled) {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void checkForRatingRequest() {
        // The conditions short-circuit, so the first-run time is first stored on a resume where
        // the flag is still unset. The flag is written before the dialog is shown, so the request
        // appears at most once even if it is dismissed.
        if (!mPreferences.getBoolean("ratingRequestShown", false) && getDaysCountSinceFirstRun() > 3 && getRunCount() > 5) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("ratingRequestShown", true);
            editor.commit();
            showRatingRequestDialog();
        }
    }

    private void increaseRunCount() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("runCount", getRunCount() + 1);
        editor.commit();
    }

    /**
     * Returns whole days since the stored first-run time, rounded down. If no time is stored yet,
     * it stores the current time and returns 0. For example, 3.9 elapsed days give 3, which does
     * not pass the greater-than-3 test.
     */
    public long getDaysCountSinceFirstRun() {
        long days = 0;
        long firstRunTimestamp = mPreferences.getLong("firstRunTimestamp", 0);
        if (firstRunTimestamp == 0) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong("firstRunTimestamp", new Date().getTime());
            editor.commit();
        } else {
            days = (new Date().getTime() - firstRunTimestamp) / DateUtils.DAY_IN_MILLIS;
        }
        return days;
    }

    private void showRatingRequestDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soltelix.android.shapes.ru")));
            }
        };
        new AlertDialog.Builder(this)
            .setTitle(R.string.like_this_app)
            .setMessage(getString(R.string.please_rate))
            .setPositiveButton(getString(R.string.rate_it), listener)
            .setNegativeButton(R.string.no_thanks, null)
            .show();
    }

    private int getRunCount() {
        return mPreferences.getInt("runCount", 0);
    }

    /**
     * The listener captures cls, so each tap starts a new instance of that activity.
     */
    private void registerListener(int id, final Class<? extends Activity> cls) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, cls));
            }
        });
    }

    /**
     * Uses the same repeated-press scheme as BackButtonManager, with a three-second window and a
     * fixed count. The tap that shows the hint sets the counter to 0. The action runs once the
     * counter reaches 2, that is, on the third tap within three seconds of the hint, and on every
     * later tap in that window.
     */
    private class ExternalLinkOnClickListener implements View.OnClickListener {

        private static final long HINT_INTERVAL_MILLIS = 3000;

        private Runnable mAction;

        private long mLastHintTimestamp;
        private int mClickCounter;

        public ExternalLinkOnClickListener(Runnable action) {
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - mLastHintTimestamp > HINT_INTERVAL_MILLIS) {

                showHint();

                mLastHintTimestamp = now;
                mClickCounter = 0;
            } else {
                mClickCounter++;
            }

            if (mClickCounter >= 2) {
                mAction.run();
            }
        }

        private void showHint() {
            View view = getLayoutInflater().inflate(R.layout.child_lock_hint, null);
            TextView text = (TextView)view.findViewById(R.id.text);
            text.setText(R.string.child_lock_button_hint);
            // Uses the application context and keeps no reference, so onPause cannot cancel this
            // toast.
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        }

    }

    private boolean checkForDotsProposal() {
        // show dots proposal dialog if not shown yet and dots is not installed
        boolean shown = false;

        // isInstalled runs only while the flag is unset, so installed packages are not scanned on
        // every resume after the prompt.
        if (!mPreferences.getBoolean("dots_ru_proposal_was_shown", false) && !isInstalled("zok.android.dots.ru")) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, 2012);
            c.set(Calendar.MONTH, 1);
            c.set(Calendar.DAY_OF_MONTH, 20);
            // Requires more than one run and a current time before a fixed cutoff. After the
            // cutoff the prompt never appears and the flag stays unset.
            if (getRunCount() > 1 && new Date().before(c.getTime())) {
                new AlertDialog.Builder(this)
                    .setTitle("Новое приложение!")
                    .setMessage("Мы выпустили новое приложение \"Соедини Точки\". Это русская версия нашего популярно приложения \"Kids Connect the Dots\".")
                    .setPositiveButton("Скачать демо версию!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zok.android.dots.ru")));
                        }
                    })
                    .setNegativeButton("Отмена", null)
                    .show();

                // Recorded as soon as the dialog is shown, whichever button is then pressed.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("dots_ru_proposal_was_shown", true);
                editor.commit();

                shown = true;
            }
        }

        return shown;
    }

    private boolean isInstalled(String packageName) {
        boolean found = false;
        if (packageName != null) {
            // Scans every installed application in turn; a null package name returns false without
            // scanning.
            List<ApplicationInfo> infos = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : infos) {
                if (packageName.equals(info.packageName)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

}
