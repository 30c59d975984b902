/*
 * Exercises MainActivity and Piece through real touch events sent to DrawView. The private fields
 * of DrawView and Piece are read by reflection to find where each part is and where it must go.
 * Sounds are checked on the shadow of the shared SoundManager pool, and vibration on the shadow
 * Vibrator. Most tests rely on the defaults from R.xml.preferences switching on borders,
 * vibration, words, voice and praise.
 */
package com.soltelix.android.shapes.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application mApp;
    private SharedPreferences mPreferences;
    private ShadowSoundPool mSounds;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);
        // SoundManager is a singleton, so clearPlayed makes each test start with no sound recorded
        // as played.
        mSounds = shadowOf(SoundManager.getInstance(mApp).mSoundPool);
        mSounds.clearPlayed();
    }

    @Test
    public void placingEveryPartShowsThePictureWithItsWordVoiceAndPraise() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawView drawView = (DrawView)activity.findViewById(R.id.draw_view);
        assertEquals(R.drawable.clock_layout, outline(activity));
        // The clock has four parts, clock_part_1 to clock_part_4.
        assertEquals(4, pieces(drawView).size());

        // Dropped exactly on its place, the part snaps. DrawView then takes it off the list of
        // loose pieces, plays click1 and vibrates for 50 ms.
        drag(drawView, pieces(drawView).get(0), 0, 0);
        assertTrue(mSounds.wasResourcePlayed(R.raw.click1));
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());
        assertEquals(3, pieces(drawView).size());
        assertEquals(R.drawable.clock_layout, outline(activity));

        while (!pieces(drawView).isEmpty()) {
            drag(drawView, pieces(drawView).get(0), 0, 0);
        }
        assertEquals(R.drawable.clock, outline(activity));
        assertEquals(activity.getString(R.string.clock), title(activity));
        assertTrue(mSounds.wasResourcePlayed(R.raw.clock));
        assertTrue(praised());
    }

    @Test
    public void aPartDroppedFarFromItsPlaceStaysLooseAndCanBeTakenAgain() throws Exception {
        DrawView drawView = (DrawView)Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.draw_view);
        Object piece = pieces(drawView).get(0);

        // 100 px off on both axes is beyond even the easy snap distance of 25, so the part stays
        // loose and no click is played.
        drag(drawView, piece, 100, 100);
        assertTrue(pieces(drawView).contains(piece));
        assertFalse(mSounds.wasResourcePlayed(R.raw.click1));

        drag(drawView, piece, 0, 0);
        assertFalse(pieces(drawView).contains(piece));
        assertTrue(mSounds.wasResourcePlayed(R.raw.click1));
    }

    @Test
    public void easyPositioningWidensTheSnapDistance() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The snap distance is static, so it is set here explicitly to keep the test independent
        // of earlier ones.
        Piece.setEasyPositioning(false);
        Piece piece = new Piece(bitmap, new Point(160, 10), new Point(10, 10));
        // (10,10) moved by (170,-20) ends at (180,-10), which is 20 off on both axes and so beyond
        // 10.
        piece.move(170, -20);
        assertFalse(piece.isFixed());
        // Now at (170,0), 10 off on both axes; the limit is inclusive, so the piece snaps.
        piece.move(-10, 10);
        assertTrue(piece.isFixed());

        Piece.setEasyPositioning(true);
        piece = new Piece(bitmap, new Point(160, 10), new Point(10, 10));
        // With the easy distance of 25, the same 20-pixel offset already snaps.
        piece.move(170, -20);
        assertTrue(piece.isFixed());
        piece.move(100, 100);
        // A fixed piece ignores moves, so it stays at (160,10), and its 60 by 40 box contains
        // (165,15).
        assertTrue(piece.contains(165, 15, 0));
    }

    @Test
    public void eachSettingTakesEffectInTheNextPuzzle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawView drawView = (DrawView)activity.findViewById(R.id.draw_view);
        // The settings change after the first puzzle is shown, so they take effect only from the
        // next puzzle on.
        mPreferences.edit().putBoolean("sound_on_appearing", false).putBoolean("vibrate_on_drag_start", false)
            .putBoolean("vibrate_on_match", false).putBoolean("display_borders", false)
            .putBoolean("display_words", false).commit();
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(R.drawable.matreshka_outline, outline(activity));

        while (!pieces(drawView).isEmpty()) {
            drag(drawView, pieces(drawView).get(0), 0, 0);
        }
        assertEquals(R.drawable.matreshka, outline(activity));
        // No vibration at all: neither on drag start nor on match.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        assertEquals("", title(activity));
        assertFalse(mSounds.wasResourcePlayed(R.raw.matreshka));
        assertFalse(praised());

        // With words on and voice off, the word is shown but not spoken.
        mPreferences.edit().putBoolean("display_words", true).putBoolean("voice_for_display_words", false).commit();
        activity.findViewById(R.id.next_button).performClick();
        while (!pieces(drawView).isEmpty()) {
            drag(drawView, pieces(drawView).get(0), 0, 0);
        }
        assertEquals(activity.getString(R.string.hedgehog), title(activity));
        assertFalse(mSounds.wasResourcePlayed(R.raw.hedgehog));
    }

    @Test
    public void prevAndNextGoRoundThePuzzlesOfTheCategoriesSwitchedOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.prev_button).performClick();
        // From index 0, prev wraps round to the last puzzle, nine.
        assertEquals(R.drawable.nine_layout, outline(activity));
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(R.drawable.clock_layout, outline(activity));

        mPreferences.edit().putBoolean("OTHER", false).putBoolean("NUMBERS", false).commit();
        // With OTHER and NUMBERS off, next from clock skips matreshka and stops at hedgehog. prev
        // then skips matreshka, clock and, after wrapping, all ten numbers, and reaches pentagon.
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(R.drawable.hedgehog_layout, outline(activity));
        activity.findViewById(R.id.prev_button).performClick();
        assertEquals(R.drawable.pentagon_layout, outline(activity));

        for (Category category : Category.values()) {
            mPreferences.edit().putBoolean(category.name(), false).commit();
        }
        // With every category off, getPuzzles falls back to all puzzles, so next from pentagon
        // gives the following entry, zero.
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(R.drawable.zero_layout, outline(activity));
    }

    private static void drag(DrawView drawView, Object piece, int dx, int dy) throws Exception {
        // a finger on the part's middle, then on its place (moved by dx, dy)
        Point from = new Point(field(piece, "mX", Integer.class) + 30, field(piece, "mY", Integer.class) + 20);
        Point destination = field(piece, "mDestination", Point.class);
        long time = SystemClock.uptimeMillis();
        touch(drawView, time, android.view.MotionEvent.ACTION_DOWN, from.x, from.y);
        // The finger ends where the part's middle would be if the part sat at its destination
        // shifted by dx and dy. All three events share one down time, so they form a single
        // gesture.
        touch(drawView, time, android.view.MotionEvent.ACTION_MOVE, destination.x + dx + 30, destination.y + dy + 20);
        touch(drawView, time, android.view.MotionEvent.ACTION_UP, destination.x + dx + 30, destination.y + dy + 20);
    }

    private static void touch(DrawView drawView, long downTime, int action, int x, int y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        drawView.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<?> pieces(DrawView drawView) throws Exception {
        // A copy, so this snapshot does not change when DrawView updates its own list.
        return new ArrayList<Object>(field(drawView, "mPieces", List.class));
    }

    private static <T> T field(Object object, String name, Class<T> type) throws Exception {
        // getDeclaredField sees only the fields declared by the object's own class. An int field
        // comes back boxed, which is why Integer.class is used for it.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(object));
    }

    private Vibrator vibrator() {
        return (Vibrator)mApp.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private boolean praised() {
        // Covers the same correct1 to correct12 names that MainActivity picks from.
        for (int i = 1; i <= 12; i++) {
            if (mSounds.wasResourcePlayed(mApp.getResources().getIdentifier("correct" + i, "raw", mApp.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    private static int outline(MainActivity activity) {
        return shadowOf(((ImageView)activity.findViewById(R.id.outline)).getDrawable()).getCreatedFromResId();
    }

    private static String title(MainActivity activity) {
        return ((TextView)activity.findViewById(R.id.title)).getText().toString();
    }

}
