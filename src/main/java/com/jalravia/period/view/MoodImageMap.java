/*
 * Builds a table of 43 moods with ids 1 to 43 by pairing NAMES and IMAGES entry by entry in the
 * constructor. The LinkedHashMap keeps id order. All three getters return this one map instance,
 * so a change made through one is seen through the others.
 */
package com.jalravia.period.view;

import android.content.Context;

import com.period.tracker.pinkpad.calendar.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The mood definitions: mood id to a map with "name" (string resource) and "img" (drawable
 * resource). Notes store moods as "id,id,"; the old single values 0-4 stand for ids 23, 2, 43,
 * 27 and 13.
 */
public class MoodImageMap {

    /**
     * Index i is mood id i + 1, so the order here fixes every stored id; inserting a name in the
     * middle would shift all later ids.
     */
    private static final int[] NAMES = {R.string.mood_happy, R.string.mood_calm,
            R.string.mood_excited, R.string.mood_loved, R.string.mood_confident,
            R.string.mood_energetic, R.string.mood_relaxed, R.string.mood_grateful,
            R.string.mood_playful, R.string.mood_hopeful, R.string.mood_proud,
            R.string.mood_content, R.string.mood_sad, R.string.mood_lonely, R.string.mood_bored,
            R.string.mood_tired, R.string.mood_sleepy, R.string.mood_lazy, R.string.mood_confused,
            R.string.mood_nervous, R.string.mood_anxious, R.string.mood_stressed,
            R.string.mood_angry, R.string.mood_irritated, R.string.mood_frustrated,
            R.string.mood_jealous, R.string.mood_moody, R.string.mood_emotional,
            R.string.mood_sensitive, R.string.mood_worried, R.string.mood_scared,
            R.string.mood_guilty, R.string.mood_embarrassed, R.string.mood_depressed,
            R.string.mood_hopeless, R.string.mood_apathetic, R.string.mood_dreamy,
            R.string.mood_romantic, R.string.mood_flirty, R.string.mood_motivated,
            R.string.mood_focused, R.string.mood_silly, R.string.mood_normal};

    /** The icon of each mood in NAMES' order (id = index + 1), one colour per kind of mood. */
    private static final int[] IMAGES = {R.drawable.mood_icon_good, R.drawable.mood_icon_calm,
            R.drawable.mood_icon_good, R.drawable.mood_icon_good, R.drawable.mood_icon_good,
            R.drawable.mood_icon_good, R.drawable.mood_icon_calm, R.drawable.mood_icon_good,
            R.drawable.mood_icon_good, R.drawable.mood_icon_good, R.drawable.mood_icon_good,
            R.drawable.mood_icon_calm, R.drawable.mood_icon_low, R.drawable.mood_icon_low,
            R.drawable.mood_icon_low, R.drawable.mood_icon_low, R.drawable.mood_icon_low,
            R.drawable.mood_icon_low, R.drawable.mood_icon_anxious, R.drawable.mood_icon_anxious,
            R.drawable.mood_icon_anxious, R.drawable.mood_icon_anxious, R.drawable.mood_icon_angry,
            R.drawable.mood_icon_angry, R.drawable.mood_icon_angry, R.drawable.mood_icon_angry,
            R.drawable.mood_icon_anxious, R.drawable.mood_icon_anxious,
            R.drawable.mood_icon_anxious, R.drawable.mood_icon_anxious,
            R.drawable.mood_icon_anxious, R.drawable.mood_icon_anxious,
            R.drawable.mood_icon_anxious, R.drawable.mood_icon_low, R.drawable.mood_icon_low,
            R.drawable.mood_icon_low, R.drawable.mood_icon_calm, R.drawable.mood_icon_good,
            R.drawable.mood_icon_good, R.drawable.mood_icon_good, R.drawable.mood_icon_good,
            R.drawable.mood_icon_good, R.drawable.mood_icon_calm};

    /**
     * Each id gets its own HashMap, so changing one entry leaves the others untouched.
     */
    private final LinkedHashMap<Integer, HashMap<String, Integer>> moods = new LinkedHashMap<>();

    public MoodImageMap(Context context) {
        // The loop runs over NAMES and indexes IMAGES with the same i, so both arrays must keep
        // the same length and order; a name added without its icon would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < NAMES.length; i++) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("name", NAMES[i]);
            map.put("img", IMAGES[i]);
            // Example: i = 22 stores id 23 with mood_angry and mood_icon_angry.
            moods.put(i + 1, map);
        }
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> getMoodMap() {
        return moods;
    }

    // The same definitions, under the names the callers use.

    public LinkedHashMap<Integer, HashMap<String, Integer>> getIconMap() {
        return moods;
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> getImageMap() {
        return moods;
    }
}
