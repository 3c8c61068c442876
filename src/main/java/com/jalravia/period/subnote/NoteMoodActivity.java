/*
 * Shows a vertical list for picking the moods of one day's note and writes the choice back when
 * the screen is left. onCreate reads the serialized Cell from the intent, wraps it in a NoteCell
 * and builds row descriptors keyed by "type" for MoodAdapter, which receives the same NoteCell.
 * The back arrow, the done item and the hardware back key all end in saveAndExit. It stores the
 * selected ids in the note's remark, updates the note in the database, bumps per-mood usage counts
 * and returns the note id.
 */
package com.jalravia.period.subnote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.MoodAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCell;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteMoodActivity extends BaseSettingActivity {
    /**
     * Row descriptors for the adapter: each map has a "type" of 1, 2, 3 or 4, and each type 3 row
     * also carries "line", its zero-based row index.
     */
    private ArrayList<HashMap<String, Integer>> moodItems;
    private RecyclerView recyclerView;
    private MoodAdapter adapter;
    /**
     * The same instance goes to MoodAdapter, and saveAndExit later reads noteIds, hashed and
     * allIds from it, so whatever the adapter changes there is what gets saved.
     */
    private NoteCell model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_entry_mood);
        // The order matters: initRecyclerView creates the view, initMoodItems creates the adapter,
        // and initAdapter needs both.
        initRecyclerView();
        initMoodItems();
        initAdapter();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.mood_recycler_view);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager)recyclerViewLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setItemAnimator(null);
    }

    public void initMoodItems() {
        Cell c = (Cell) getIntent().getSerializableExtra("cell");
        model = new NoteCell(this, c);

        moodItems = new ArrayList<>();

        HashMap<String, Integer> data;

        data = new HashMap<>();
        data.put("type", 1);
        moodItems.add(data);

        data = new HashMap<>();
        data.put("type", 2);
        moodItems.add(data);

        // three moods per row
        int count = model.unusedIds.size() / 3 + (model.unusedIds.size() % 3 == 0 ? 0 : 1);
        // The row count is the ceiling of unusedIds.size() / 3: 7 ids give 2 + 1 = 3 rows, 6 give
        // 2, and 0 give none, which leaves only the type 1, 2 and 4 rows.
        for (int i = 0; i < count; i++) {
            data = new HashMap<>();
            data.put("type", 3);
            data.put("line", i);
            moodItems.add(data);
        }

        data = new HashMap<>();
        data.put("type", 4);
        moodItems.add(data);

        adapter = new MoodAdapter(this, moodItems, model);
    }

    public void initAdapter() {
        setToolbarTitle(getString(R.string.add_mood_title));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsHelper.getInstance().sendEvent(this, "保存", "actionbar—back", pageName, null);
                saveAndExit();
                return true;
            case R.id.menu_done:
                AnalyticsHelper.getInstance().sendEvent(this, "保存", "actionbar—done", pageName, null);
                saveAndExit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ids are joined with a trailing comma, so noteIds [3, 7] give "3,7,", or "#3,7," when hashed
     * is set; an empty selection gives "" or "#". The same text becomes the "mood" extra and the
     * note's remark before the database update.
     */
    private void saveAndExit() {
        Intent data = new Intent();
        String value = "";

        for (int i = 0; i < model.noteIds.size(); i++) {
            value += model.noteIds.get(i) + ",";
        }
        if (model.hashed)
            value = "#" + value;

        String idsWell = "";
        for (int i = 0; i < model.allIds.size(); i++) {
            idsWell += model.allIds.get(i) + ",";
        }
        // The full id order is stored in the same comma-joined form, for example "1,2,3,".
        AppSettings.setMoodIds(this, idsWell);

        data.putExtra("mood", value);
        model.cell.getNote().setRemark(value);
        AppSettings.DateUtils.updateNote(this, AppSettings.database, model.cell.getNote());
        saveMoodHistory();
        data.putExtra("_id", model.cell.getNote().getId());
        setResult(RESULT_OK, data);
        finish();
    }

    // counts how often each selected mood has been used
    private void saveMoodHistory() {
        // The "" + prefix turns a null setting into "null", which, like any text not starting with
        // "[", starts a fresh array. Example: stored [{"index":3,"value":2}] with noteIds [3, 5]
        // becomes [{"index":3,"value":3},{"index":5,"value":1}].
        try {
            String data = "" + AppSettings.getMoodHistory(this);

            JSONArray jsonArray;
            if (data.startsWith("[")) {
                jsonArray = new JSONArray(data);

                for (int i = 0; i < model.noteIds.size(); i++) {
                    boolean added = false;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        if (object.getInt("index") == model.noteIds.get(i)) {
                            object.put("value", object.getInt("value") + 1);
                            jsonArray.put(j, object);
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        JSONObject object = new JSONObject();
                        object.put("index", model.noteIds.get(i));
                        object.put("value", 1);
                        jsonArray.put(object);
                    }
                }
            } else {
                jsonArray = new JSONArray();
                for (int i = 0; i < model.noteIds.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("index", model.noteIds.get(i));
                    object.put("value", 1);
                    jsonArray.put(object);
                }
            }
            if (jsonArray != null)
                AppSettings.setMoodHistory(this, jsonArray.toString());
        } catch (Exception e) {
            // A JSON or parse failure is reported and swallowed, so the stored history stays
            // unchanged and saveAndExit still saves the note and finishes.
            AnalyticsHelper.getInstance().reportError(this, NoteMoodActivity.class.getSimpleName(), 0, e, "");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AnalyticsHelper.getInstance().sendEvent(this, "保存", "key-back", pageName, null);
                // Returns true after saving, so the key counts as handled here.
                saveAndExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
        // This label is sent with every analytics event from this screen.
        pageName = "添加心情页面";
    }
}
