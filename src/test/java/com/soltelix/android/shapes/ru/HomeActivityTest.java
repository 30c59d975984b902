/*
 * Drives HomeActivity under Robolectric with a controllable clock. It checks the launch
 * bookkeeping, the child locks on the More and Back buttons, and the rating request. Each test
 * builds the activity with setup(), which runs it through create, start and resume. Results are
 * read from the default SharedPreferences, the shadow toasts and dialogs, and the intents the
 * activity started. Time rules are tested by advancing ShadowSystemClock between actions, either
 * just past a limit or exactly on it.
 */
package com.soltelix.android.shapes.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

// The app's own classes are instrumented so that their System.currentTimeMillis() follows Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soltelix.android.shapes.ru")
public class HomeActivityTest {

    private Application mApp;
    private SharedPreferences mPreferences;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Robolectric's clock starts at 100 ms, a real one is far from 0: the child locks compare with 0 at first
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    @Test
    public void homeScreenOpensGameAndPreferencesAndCountsRuns() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.home_bg).getBackground());
        // since Android 4.0 a window's type can't change once it is added
        assertNotEquals(WindowManager.LayoutParams.TYPE_KEYGUARD, activity.getWindow().getAttributes().type);
        // runCount goes up on every creation of the activity: 1 here, and 2 after the second build
        // below.
        assertEquals(1, mPreferences.getInt("runCount", 0));
        // not activated, yet no activation is asked for: ACTIVATION_REQUIRED is false
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.play_button).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.preferences_button).performClick();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(2, mPreferences.getInt("runCount", 0));
    }

    @Test
    public void moreGamesOpensMarketOnlyAfterThreeTapsWithinThreeSeconds() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taps 3001 ms apart each start a new sequence, so every tap shows the hint toast and none
        // of them opens anything.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.more_button).performClick();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertNull(shadowOf(activity).getNextStartedActivity());
            ShadowSystemClock.advanceBy(Duration.ofMillis(3001));
        }
        assertEquals(mApp.getString(R.string.child_lock_button_hint), hintText(ShadowToast.getLatestToast()));

        // Taps at 0, 1500 and 3000 ms: the third lands exactly on the three-second limit and still
        // counts. Only the first of these taps shows a toast, which brings the count to 4.
        activity.findViewById(R.id.more_button).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.findViewById(R.id.more_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.findViewById(R.id.more_button).performClick();
        assertEquals(4, ShadowToast.shownToastCount());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Example Studio", intent.getDataString());
    }

    @Test
    public void backFinishesOnThirdPressWithinFiveSecondsAndSearchIsSwallowed() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // onKeyDown returns true for Search, so the activity takes the key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));

        pressBack(activity);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(mApp.getString(R.string.child_lock_back_button_hint), hintText(toast));
        // a press more than 5 s later starts over with a new hint
        ShadowSystemClock.advanceBy(Duration.ofMillis(5001));
        // This press starts a new sequence. Presses at 0, 2500 and 5000 ms from here finish the
        // activity, the last one exactly on the five-second limit.
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        pressBack(activity);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // Only the first press of a sequence shows a hint, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());

        toast = ShadowToast.getLatestToast();
        assertFalse(shadowOf(toast).isCancelled());
        // Pausing must cancel the hint that is still on screen.
        controller.pause();
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void ratingRequestIsShownOnceAfterFiveRunsAndThreeDays() {
        // Five runs, with the first run four days and a minute ago, are enough for the request to
        // appear.
        arrange(5, 4);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The flag is stored as soon as the dialog shows, before any button is pressed.
        assertTrue(mPreferences.getBoolean("ratingRequestShown", false));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the test looks for the started intent.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.soltelix.android.shapes.ru", intent.getDataString());

        // While the flag is set, a later launch shows no new dialog: the latest dialog is still
        // the first one.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the flag makes the request appear again, so the negative button can be tested.
        mPreferences.edit().putBoolean("ratingRequestShown", false).commit();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noDialogWithTooFewRunsOrDaysNorDotsProposalAfterItsDate() {
        // runCount > 1 in both cases, so the expired dots proposal would show if its date check failed
        int[][] runsAndDays = {{4, 10}, {10, 3}};
        // In {4, 10} the run count is one short. In {10, 3}, three days and a minute are still too
        // few, while four days and a minute were enough in the rating test.
        for (int[] arrangement : runsAndDays) {
            arrange(arrangement[0], arrangement[1]);
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(mPreferences.getBoolean("ratingRequestShown", false));
        }
    }

    private static void pressBack(HomeActivity activity) {
        // Checked before each press, so an activity that finishes one press too early fails the
        // test.
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    // the first run was the given number of whole days (and a minute) ago
    private void arrange(int runCount, int daysSinceFirstRun) {
        // commit writes synchronously, so the values are in place before the activity is built and
        // reads them.
        mPreferences.edit()
            .putInt("runCount", runCount)
            .putLong("firstRunTimestamp", new Date().getTime() - daysSinceFirstRun * DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS)
            .commit();
    }

    private static String hintText(Toast toast) {
        // The hint toasts use a custom view whose text is held in the R.id.text TextView.
        return ((TextView)toast.getView().findViewById(R.id.text)).getText().toString();
    }

}
