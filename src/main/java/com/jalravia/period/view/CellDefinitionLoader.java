/*
 * Builds the symptom table once per instance. The constructor adds 29 fixed definitions in id
 * order (1-24, then 51-55), and applyRetypes then overwrites the "type" of any id listed in the
 * user's saved retype JSON. The LinkedHashMap keeps insertion order, so callers iterating it see
 * symptoms in that order. Every getter returns this same map instance, so a change made through
 * one getter is seen through all of them.
 */
package com.jalravia.period.view;

import android.content.Context;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The symptom definitions: symptom id to a map with "name" (string resource), "img" (drawable
 * resource) and "type" (the body part it is listed under: 1 head, 2 body, 3 cervix, 4 cervical
 * fluid, 5 abdomen, 6 mental; the user's choice from the settings wins). Notes store symptoms as "id:level#". Id 24 holds the flow level
 * and ids 51-55 the cervical mucus levels (dry, sticky, creamy, watery, egg white).
 */
public class CellDefinitionLoader {

    /**
     * Keyed by symptom id; each value is its own HashMap, so retyping one id never changes another
     * id that shares the same icon.
     */
    private final LinkedHashMap<Integer, HashMap<String, Integer>> definitions = new LinkedHashMap<>();

    public CellDefinitionLoader(Context context) {
        add(1, R.string.symptom_headache, R.drawable.symp_icon_head, 1);
        add(2, R.string.symptom_dizziness, R.drawable.symp_icon_head, 1);
        add(3, R.string.symptom_acne, R.drawable.symp_icon_head, 1);
        add(4, R.string.symptom_nausea, R.drawable.symp_icon_head, 1);
        add(5, R.string.symptom_tender_breasts, R.drawable.symp_icon_body, 2);
        add(6, R.string.symptom_backache, R.drawable.symp_icon_body, 2);
        add(7, R.string.symptom_fatigue, R.drawable.symp_icon_body, 2);
        add(8, R.string.symptom_cravings, R.drawable.symp_icon_body, 2);
        add(9, R.string.symptom_insomnia, R.drawable.symp_icon_body, 2);
        add(10, R.string.symptom_hot_flashes, R.drawable.symp_icon_body, 2);
        add(11, R.string.symptom_joint_pain, R.drawable.symp_icon_body, 2);
        add(12, R.string.symptom_spotting, R.drawable.npc_icon_spotting, 3);
        add(13, R.string.symptom_itching, R.drawable.symp_icon_vaginal, 3);
        add(14, R.string.symptom_vaginal_dryness, R.drawable.symp_icon_vaginal, 3);
        add(15, R.string.symptom_cramps, R.drawable.symp_icon_abdomen, 5);
        add(16, R.string.symptom_bloating, R.drawable.symp_icon_abdomen, 5);
        add(17, R.string.symptom_constipation, R.drawable.symp_icon_abdomen, 5);
        add(18, R.string.symptom_diarrhea, R.drawable.symp_icon_abdomen, 5);
        add(19, R.string.symptom_ovulation_pain, R.drawable.symp_icon_abdomen, 5);
        add(20, R.string.symptom_mood_swings, R.drawable.symp_icon_mental, 6);
        add(21, R.string.symptom_anxiety, R.drawable.symp_icon_mental, 6);
        add(22, R.string.symptom_irritability, R.drawable.symp_icon_mental, 6);
        add(23, R.string.symptom_low_libido, R.drawable.symp_icon_mental, 6);
        add(24, R.string.symptom_flow, R.drawable.npc_entry_flow_on_2, 3);
        add(51, R.string.symp_dry, R.drawable.npc_icon_chart_cm_d, 4);
        add(52, R.string.symp_sticky, R.drawable.npc_icon_chart_cm_s, 4);
        add(53, R.string.symp_creamy, R.drawable.npc_icon_chart_cm_c, 4);
        add(54, R.string.symp_watery, R.drawable.npc_icon_chart_cm_w, 4);
        add(55, R.string.symp_egg_white, R.drawable.npc_icon_chart_cm_e, 4);
        // Runs after all defaults are added, since only ids already in the map can be retyped.
        applyRetypes(AppSettings.getSymptomRetypeList(context));
    }

    /** The body parts the user chose, {"symp_retype_list":[{"id":type}]}, replace the defaults. */
    private void applyRetypes(String json) {
        if (json == null || json.equals("")) {
            return;
        }
        try {
            // Example: {"symp_retype_list":[{"12":2}]} moves id 12 from type 3 to type 2. One
            // entry may carry several ids.
            JSONArray array = new JSONObject(json).getJSONArray("symp_retype_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    HashMap<String, Integer> map = definitions.get(Integer.valueOf(key));
                    // Ids not in the table are skipped.
                    if (map != null) {
                        map.put("type", item.getInt(key));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as a missing array or a non-integer value, stops the loop;
            // retypes applied before it stay in place.
            e.printStackTrace();
        }
    }

    private void add(int id, int name, int img, int type) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("name", name);
        map.put("img", img);
        map.put("type", type);
        // A repeated id replaces the earlier definition but keeps the first one's place in the
        // order.
        definitions.put(id, map);
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> getSymptomMap() {
        return definitions;
    }

    // The same definitions, under the names the callers use.

    public LinkedHashMap<Integer, HashMap<String, Integer>> getSymptomList() {
        return definitions;
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> load() {
        return definitions;
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> loadDefinitions() {
        return definitions;
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> loadSymptomMap() {
        return definitions;
    }

    public LinkedHashMap<Integer, HashMap<String, Integer>> loadColorMap() {
        return definitions;
    }
}
