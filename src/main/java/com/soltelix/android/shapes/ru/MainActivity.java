/*
 * Runs the shape puzzle game, where each puzzle is a name whose drawables, word string and voice
 * sound are all looked up by that name. showPuzzle moves mIndex through PUZZLES, skipping puzzles
 * whose category is off, then reads the settings and hands DrawView one PieceData per numbered
 * part drawable. onTaskCompleted is the TaskListener callback registered with DrawView: it swaps
 * the outline for the full picture and plays the word and praise. mIndex is the only state the two
 * paths share, and only showPuzzle changes it. Settings are read again for each puzzle, so a
 * change takes effect with the next one.
 */
package com.soltelix.android.shapes.ru;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends BaseActivity implements TaskListener {

    // the outline's place in the main layout, in DrawView pixels
    private static final int OUTLINE_X = 160;

    private static final int OUTLINE_Y = 10;

    /**
     * Cell size of the grid that part destinations are laid out on: part k goes to column k %
     * PARTS_PER_ROW and row k / PARTS_PER_ROW, measured from the outline's corner.
     */
    private static final int PART_WIDTH = 60;

    private static final int PART_HEIGHT = 40;

    private static final int PARTS_PER_ROW = 2;

    /**
     * Praise sounds are named correct1 to correct12 in R.raw; onTaskCompleted picks one of them at
     * random.
     */
    private static final int PRAISE_COUNT = 12;

    // the order of difficulty
    private static final String[] PUZZLES = {
        "clock", "matreshka", "hedgehog", "goat", "plane", "lizard", "apple", "car", "cow", "grape",
        "pyramid", "lemon", "mouse", "dolphin", "bird", "ring", "tree", "pig", "bell", "banana",
        "bus", "chicken", "beachball", "steamboat", "penguin", "cherry", "chick", "birthdaycake", "concretemixer", "tiger",
        "fox", "helicopter", "swan", "palette", "lion", "backpack", "sheep", "squirrel", "house", "fish",
        "snake", "helix", "kitten", "puppy", "tractor", "horse", "truck", "sea_horse", "mushroom", "ship",
        "circle", "square", "triangle", "trapezoid", "oval", "rectangle", "rhombus", "hexagon", "pentagon",
        "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
    };

    /**
     * Each category's enum name is also its boolean preference key, so the preference ANIMALS
     * switches Category.ANIMALS. EnumMap iterates in enum declaration order.
     */
    private static final Map<Category, List<String>> CATEGORIES = new EnumMap<Category, List<String>>(Category.class);

    static {
        CATEGORIES.put(Category.ANIMALS, Arrays.asList("hedgehog", "goat", "lizard", "cow", "mouse", "dolphin", "bird", "pig",
            "chicken", "penguin", "chick", "tiger", "fox", "swan", "lion", "sheep", "squirrel", "fish", "snake", "helix",
            "kitten", "puppy", "horse", "sea_horse"));
        CATEGORIES.put(Category.FOOD, Arrays.asList("apple", "grape", "lemon", "banana", "cherry", "birthdaycake", "mushroom"));
        CATEGORIES.put(Category.TRANSPORT, Arrays.asList("plane", "car", "bus", "steamboat", "concretemixer", "helicopter",
            "tractor", "truck", "ship"));
        CATEGORIES.put(Category.FIGURES, Arrays.asList("circle", "square", "triangle", "trapezoid", "oval", "rectangle",
            "rhombus", "hexagon", "pentagon"));
        CATEGORIES.put(Category.NUMBERS, Arrays.asList("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"));
        CATEGORIES.put(Category.OTHER, Arrays.asList("clock", "matreshka", "pyramid", "ring", "tree", "bell", "beachball",
            "palette", "backpack", "house"));
    }

    private SharedPreferences mPreferences;
    private DrawView mDrawView;
    private ImageView mOutline;
    private TextView mTitle;
    /**
     * Starts at -1 so that showPuzzle(1) in onCreate lands on index 0.
     */
    private int mIndex = -1;
    private Random mRandom = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.root).setBackgroundResource(getResource(R.drawable.main_480x320, R.drawable.main_800x480, R.drawable.main_854x480));

        // With readAgain false, the defaults are written only if they were never applied before,
        // so the user's choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mOutline = (ImageView)findViewById(R.id.outline);
        mTitle = (TextView)findViewById(R.id.title);
        mDrawView = (DrawView)findViewById(R.id.draw_view);
        // Registered before the first showPuzzle, so completing the first puzzle already reaches
        // this activity.
        mDrawView.setTaskListener(this);

        findViewById(R.id.prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPuzzle(-1);
            }
        });
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPuzzle(1);
            }
        });

        showPuzzle(1);
    }

    /**
     * Goes round the puzzles in the step's direction to the next one of the categories switched on, and shows it.
     */
    private void showPuzzle(int step) {
        List<String> puzzles = getPuzzles();
        do {
            // Adding PUZZLES.length keeps the left side non-negative, because Java's % keeps the
            // dividend's sign. From index 0 with step -1 this gives (0 - 1 + 69) % 69 = 68, the
            // last puzzle. The loop always ends, since getPuzzles never returns an empty list and
            // holds only names taken from PUZZLES.
            mIndex = (mIndex + step + PUZZLES.length) % PUZZLES.length;
        } while (!puzzles.contains(PUZZLES[mIndex]));
        String puzzle = PUZZLES[mIndex];

        mOutline.setImageResource(getIdentifier(puzzle + (isOn("display_borders") ? "_layout" : "_outline"), "drawable"));
        // Clears the word left over from the last completed puzzle.
        mTitle.setText("");
        mDrawView.setVibrationOnDragStartEnabled(isOn("vibrate_on_drag_start"));
        mDrawView.setVibrationOnMatchEnabled(isOn("vibrate_on_match"));
        // The setting is static, so it applies to every Piece, including pieces already on the
        // board.
        Piece.setEasyPositioning(isOn("easy_positioning"));

        List<PieceData> data = new ArrayList<PieceData>();
        // Parts are looked up as name_part_1, name_part_2 and so on. getIdentifier returns 0 at
        // the first missing number, so parts must be numbered without gaps, and a name with no
        // _part_1 gives an empty board.
        for (int k = 0, id; (id = getIdentifier(puzzle + "_part_" + (k + 1), "drawable")) != 0; k++) {
            // For four parts the destinations are (160,10), (220,10), (160,50) and (220,50); for
            // example k = 3 is column 1, row 1.
            data.add(new PieceData(id, new Point(OUTLINE_X + PART_WIDTH * (k % PARTS_PER_ROW), OUTLINE_Y + PART_HEIGHT * (k / PARTS_PER_ROW))));
        }
        mDrawView.reset(data);
    }

    private List<String> getPuzzles() {
        List<String> result = new ArrayList<String>();
        for (String puzzle : PUZZLES) {
            for (Map.Entry<Category, List<String>> category : CATEGORIES.entrySet()) {
                // Walks PUZZLES rather than the categories, so the result keeps PUZZLES' order. A
                // name listed in two switched-on categories would be added twice, which is
                // harmless because showPuzzle only tests membership.
                if (category.getValue().contains(puzzle) && isOn(category.getKey().name())) {
                    result.add(puzzle);
                }
            }
        }

        // all categories switched off: all puzzles are used
        return result.isEmpty() ? Arrays.asList(PUZZLES) : result;
    }

    private boolean isOn(String key) {
        // A key missing from the preferences counts as off.
        return mPreferences.getBoolean(key, false);
    }

    private int getIdentifier(String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onTaskCompleted() {
        String puzzle = PUZZLES[mIndex];
        SoundManager soundManager = SoundManager.getInstance(this);
        mOutline.setImageResource(getIdentifier(puzzle, "drawable"));
        // An empty list leaves no loose parts, so the full picture set just above stands alone.
        mDrawView.reset(Collections.<PieceData>emptyList());
        if (isOn("display_words")) {
            mTitle.setText(getIdentifier(puzzle, "string"));
            if (isOn("voice_for_display_words")) {
                soundManager.playSound(puzzle);
            }
        }
        if (isOn("sound_on_appearing")) {
            // nextInt(12) gives 0 to 11, so the sound played is one of correct1 to correct12.
            soundManager.playSound("correct" + (mRandom.nextInt(PRAISE_COUNT) + 1));
        }
    }

}
