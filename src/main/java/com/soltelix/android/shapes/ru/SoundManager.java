/*
 * Loads every raw resource into one SoundPool the first time it is asked for, then plays sounds by
 * resource name. getInstance keeps a single instance built from the application context, so it
 * does not hold on to an activity. playSound expects a name that exists in R.raw.
 */
package com.soltelix.android.shapes.ru;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    private static SoundManager sInstance;

    /**
     * At most four streams play at once. The field is package-private so that tests can inspect
     * the pool.
     */
    SoundPool mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private Map<String, Integer> mSounds = new HashMap<String, Integer>();

    private SoundManager(Context context) {
        // SoundPool loads in the background: every sound is loaded up front so that it is ready when played
        for (Field field : R.raw.class.getFields()) {
            try {
                mSounds.put(field.getName(), mSoundPool.load(context, field.getInt(null), 1));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SoundManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void playSound(String name) {
        // Plays at full volume on both channels, with no loop and at normal rate.
        mSoundPool.play(mSounds.get(name), 1, 1, 0, 0, 1);
    }

}
