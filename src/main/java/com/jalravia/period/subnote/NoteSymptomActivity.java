/*
 * Shows the symptom picker for one day's note and, on leaving, writes the chosen symptom values
 * and the cervical fluid fields back to it. onCreate reads the serialized Cell, wraps it in
 * CellSymptomState and builds a flat list of row descriptors for SymptomAdapter: a leading type 3
 * row, then a type 1 header and type 2 id rows for each non-empty group. The back arrow, the done
 * item and the back key all call saveAndExit. It copies noteValues into the note and uses
 * updateCycleSymptom to keep lastCMInput aimed at a group that still has a value. It then stores
 * the note and returns its changed fields.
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
import com.jalravia.period.adapter.SymptomAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.CellSymptomState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NoteSymptomActivity extends BaseSettingActivity {
    /**
     * Passed to SymptomAdapter and read back by saveAndExit, which takes noteValues, allIds and
     * the wrapped cell's note from it.
     */
    private CellSymptomState model;
    private ArrayList<HashMap<String, Integer>> symptomItems;
    private RecyclerView recyclerView;
    private SymptomAdapter adapter;
    /**
     * Set by loadCell; initAdapter wraps it in the model, and the lastCMSympInput result extra is
     * read through this field's note.
     */
    private Cell cell;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_entry_symptom);
        initRecyclerView();
        // loadCell must run before initAdapter, which hands cell to CellSymptomState, and
        // initRecyclerView must run before the adapter is attached.
        loadCell();
        initAdapter();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.symp_recycler_view);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager)recyclerViewLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setItemAnimator(null);
    }

    public void loadCell() {
        cell = (Cell) getIntent().getSerializableExtra("cell");
    }

    public void initAdapter() {
        setToolbarTitle(getString(R.string.add_symptom_title));
        model = new CellSymptomState(this, cell);

        symptomItems = new ArrayList<>();

        HashMap<String, Integer> data;

        // The single type 3 row is always first, even when every group below is empty.
        data = new HashMap<>();
        data.put("type", 3);
        symptomItems.add(data);

        // Every group follows one pattern: a type 1 header with a string resource id under
        // "title", added only on the first pass, then one type 2 row per id. An empty group adds
        // nothing, not even its header. With two recent ids the list starts: type 3, header
        // (recent), type 2, type 2.
        for (int i = 0; i < model.shownIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.recent);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.shownIds.get(i));
            symptomItems.add(data);
        }

        // The fixed groups come after the recent ones in this order, each header title stored as
        // an Integer resource id.
        for (int i = 0; i < model.typeOneIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.symp_body_head);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.typeOneIds.get(i));
            symptomItems.add(data);
        }

        for (int i = 0; i < model.typeTwoIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.symp_body_body);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.typeTwoIds.get(i));
            symptomItems.add(data);
        }

        for (int i = 0; i < model.typeThreeIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.symp_body_cervix);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.typeThreeIds.get(i));
            symptomItems.add(data);
        }

        for (int i = 0; i < model.typeFourIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.symp_body_fluid);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.typeFourIds.get(i));
            symptomItems.add(data);
        }

        for (int i = 0; i < model.typeFiveIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.symp_body_abdomen);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.typeFiveIds.get(i));
            symptomItems.add(data);
        }

        for (int i = 0; i < model.typeSixIds.size(); i++) {
            if (i == 0) {
                data = new HashMap<>();
                data.put("type", 1);
                data.put("title", R.string.symp_body_mental);
                symptomItems.add(data);
            }

            data = new HashMap<>();
            data.put("type", 2);
            data.put("id", model.typeSixIds.get(i));
            symptomItems.add(data);
        }

        // The adapter gets the same model instance that saveAndExit reads, so its edits to the
        // model are what get saved.
        adapter = new SymptomAdapter(this, symptomItems, model);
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
     * The steps run in a fixed order: update the recent list, copy noteValues into the note, clear
     * the fluid groups that have no entry, store the id order, and only then write the note and
     * return the result.
     */
    public void saveAndExit() {
        // moves the "5," entry to the front of the stored list
        AppSettings.setRecentSymptoms(this, "5," + AppSettings.getRecentSymptoms(this).replace("5,", ""));

        // Collects every noteValues entry as "id:value#" in the map's iteration order; for example
        // entries 51 to 2 and 12 to 1 give "51:2#12:1#" or "12:1#51:2#".
        String symptomValue = "";
        // There is one flag for each fluid group, 51 to 55; a group whose flag stays false is
        // cleared after the loop.
        boolean hasCMInput = false;
        boolean hasCMSympInput = false;
        boolean hasCIInput = false;
        boolean hasCSInput = false;
        boolean hasSSInput = false;
        String s;

        Set set = model.noteValues.keySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            // Ids other than 51 to 55 only add to symptomValue.
            int id = (int) i.next();
            int value = model.noteValues.get(id);

            switch (id) {
                // Ids 51 to 55 map to groups 1 to 5. The note's CervicalFluidN takes the value,
                // and if lastCMInput already points at group N, both last-input strings become
                // "N:value": lastCMInput "2:1" with id 52 and value 3 becomes "2:3". A pointer at
                // another group stays as it is.
                case 51:
                    model.cell.getNote().setCervicalFluid1(value);
                    if (model.cell.getNote().getLastCMInput().startsWith("1:")) {
                        model.cell.getNote().setLastCMInput("1:" + value);
                        model.cell.getNote().setLastCMSympInput("1:" + value);
                    }
                    hasCMInput = true;
                    break;
                case 52:
                    model.cell.getNote().setCervicalFluid2(value);
                    if (model.cell.getNote().getLastCMInput().startsWith("2:")) {
                        model.cell.getNote().setLastCMInput("2:" + value);
                        model.cell.getNote().setLastCMSympInput("2:" + value);
                    }
                    hasCMSympInput = true;
                    break;
                case 53:
                    model.cell.getNote().setCervicalFluid3(value);
                    if (model.cell.getNote().getLastCMInput().startsWith("3:")) {
                        model.cell.getNote().setLastCMInput("3:" + value);
                        model.cell.getNote().setLastCMSympInput("3:" + value);
                    }
                    hasCIInput = true;
                    break;
                case 54:
                    model.cell.getNote().setCervicalFluid4(value);
                    if (model.cell.getNote().getLastCMInput().startsWith("4:")) {
                        model.cell.getNote().setLastCMInput("4:" + value);
                        model.cell.getNote().setLastCMSympInput("4:" + value);
                    }
                    hasCSInput = true;
                    break;
                case 55:
                    model.cell.getNote().setCervicalFluid5(value);
                    if (model.cell.getNote().getLastCMInput().startsWith("5:")) {
                        model.cell.getNote().setLastCMInput("5:" + value);
                        model.cell.getNote().setLastCMSympInput("5:" + value);
                    }
                    hasSSInput = true;
                    break;
            }
            s = id + ":" + value + "#";
            symptomValue += s;
        }

        // Each missing group is zeroed before updateCycleSymptom runs, so the fallback cannot pick
        // that group. Groups are handled from 1 to 5: if groups 1 and 2 are both missing and
        // lastCMInput was "1:2", the first call may move it to "2:x". The next block then zeroes
        // group 2 and recomputes again.
        if (!hasCMInput) {
            model.cell.getNote().setCervicalFluid1(0);
            if (model.cell.getNote().getLastCMInput().startsWith("1:"))
                updateCycleSymptom();
        }

        if (!hasCMSympInput) {
            model.cell.getNote().setCervicalFluid2(0);
            if (model.cell.getNote().getLastCMInput().startsWith("2:"))
                updateCycleSymptom();
        }

        if (!hasCIInput) {
            model.cell.getNote().setCervicalFluid3(0);
            if (model.cell.getNote().getLastCMInput().startsWith("3:"))
                updateCycleSymptom();
        }

        if (!hasCSInput) {
            model.cell.getNote().setCervicalFluid4(0);
            if (model.cell.getNote().getLastCMInput().startsWith("4:"))
                updateCycleSymptom();
        }

        if (!hasSSInput) {
            model.cell.getNote().setCervicalFluid5(0);
            if (model.cell.getNote().getLastCMInput().startsWith("5:"))
                updateCycleSymptom();
        }

        // allIds is stored with a trailing comma, so [12, 51] gives "12,51,".
        String idsWell = "";
        for (int i = 0; i < model.allIds.size(); i++) {
            idsWell += model.allIds.get(i) + ",";
        }
        AppSettings.setSymptomIds(this, idsWell);

        Intent data = new Intent();
        // category must hold the "id:value#" text before updateNote writes the note; the same text
        // is returned as "symptom".
        model.cell.getNote().setCategory(symptomValue);
        AppSettings.DateUtils.updateNote(this, AppSettings.database, model.cell.getNote());

        data.putExtra("cervicalFluid", model.cell.getNote().getCervicalFluid());
        data.putExtra("lastCMInput", model.cell.getNote().getLastCMInput());
        data.putExtra("lastCMSympInput", cell.getNote().getLastCMSympInput());
        data.putExtra("date", model.cell.getNote().getDate());
        data.putExtra("_id", model.cell.getNote().getId());
        data.putExtra("symptom", symptomValue);
        setResult(RESULT_OK, data);
        finish();
    }

    // falls back to the first group that still has a value set
    private void updateCycleSymptom() {
        // Clearing lastCMSympInput first means the branches for groups 6 to 8, which set only
        // lastCMInput, leave it at "0:0". Groups 1 to 5 are checked in order for values 1 to 4,
        // then cervical position (6), texture (7) and cervix (8); any other value counts as unset.
        // Example: fluid1 0, fluid2 0, fluid3 2 give "3:2" for both; only position 3 gives "6:3"
        // and "0:0".
        model.cell.getNote().setLastCMSympInput("0:0");
        if (model.cell.getNote().getCervicalFluid1() == 1) {
            model.cell.getNote().setLastCMInput("1:1");
            model.cell.getNote().setLastCMSympInput("1:1");
        } else if (model.cell.getNote().getCervicalFluid1() == 2) {
            model.cell.getNote().setLastCMInput("1:2");
            model.cell.getNote().setLastCMSympInput("1:2");
        } else if (model.cell.getNote().getCervicalFluid1() == 3) {
            model.cell.getNote().setLastCMInput("1:3");
            model.cell.getNote().setLastCMSympInput("1:3");
        } else if (model.cell.getNote().getCervicalFluid1() == 4) {
            model.cell.getNote().setLastCMInput("1:4");
            model.cell.getNote().setLastCMSympInput("1:4");
        } else if (model.cell.getNote().getCervicalFluid2() == 1) {
            model.cell.getNote().setLastCMInput("2:1");
            model.cell.getNote().setLastCMSympInput("2:1");
        } else if (model.cell.getNote().getCervicalFluid2() == 2) {
            model.cell.getNote().setLastCMInput("2:2");
            model.cell.getNote().setLastCMSympInput("2:2");
        } else if (model.cell.getNote().getCervicalFluid2() == 3) {
            model.cell.getNote().setLastCMInput("2:3");
            model.cell.getNote().setLastCMSympInput("2:3");
        } else if (model.cell.getNote().getCervicalFluid2() == 4) {
            model.cell.getNote().setLastCMInput("2:4");
            model.cell.getNote().setLastCMSympInput("2:4");
        } else if (model.cell.getNote().getCervicalFluid3() == 1) {
            model.cell.getNote().setLastCMInput("3:1");
            model.cell.getNote().setLastCMSympInput("3:1");
        } else if (model.cell.getNote().getCervicalFluid3() == 2) {
            model.cell.getNote().setLastCMInput("3:2");
            model.cell.getNote().setLastCMSympInput("3:2");
        } else if (model.cell.getNote().getCervicalFluid3() == 3) {
            model.cell.getNote().setLastCMInput("3:3");
            model.cell.getNote().setLastCMSympInput("3:3");
        } else if (model.cell.getNote().getCervicalFluid3() == 4) {
            model.cell.getNote().setLastCMInput("3:4");
            model.cell.getNote().setLastCMSympInput("3:4");
        } else if (model.cell.getNote().getCervicalFluid4() == 1) {
            model.cell.getNote().setLastCMInput("4:1");
            model.cell.getNote().setLastCMSympInput("4:1");
        } else if (model.cell.getNote().getCervicalFluid4() == 2) {
            model.cell.getNote().setLastCMInput("4:2");
            model.cell.getNote().setLastCMSympInput("4:2");
        } else if (model.cell.getNote().getCervicalFluid4() == 3) {
            model.cell.getNote().setLastCMInput("4:3");
            model.cell.getNote().setLastCMSympInput("4:3");
        } else if (model.cell.getNote().getCervicalFluid4() == 4) {
            model.cell.getNote().setLastCMInput("4:4");
            model.cell.getNote().setLastCMSympInput("4:4");
        } else if (model.cell.getNote().getCervicalFluid5() == 1) {
            model.cell.getNote().setLastCMInput("5:1");
            model.cell.getNote().setLastCMSympInput("5:1");
        } else if (model.cell.getNote().getCervicalFluid5() == 2) {
            model.cell.getNote().setLastCMInput("5:2");
            model.cell.getNote().setLastCMSympInput("5:2");
        } else if (model.cell.getNote().getCervicalFluid5() == 3) {
            model.cell.getNote().setLastCMInput("5:3");
            model.cell.getNote().setLastCMSympInput("5:3");
        } else if (model.cell.getNote().getCervicalFluid5() == 4) {
            model.cell.getNote().setLastCMInput("5:4");
            model.cell.getNote().setLastCMSympInput("5:4");
        } else if (model.cell.getNote().getCervicalPosition() == 1) {
            model.cell.getNote().setLastCMInput("6:1");
        } else if (model.cell.getNote().getCervicalPosition() == 2) {
            model.cell.getNote().setLastCMInput("6:2");
        } else if (model.cell.getNote().getCervicalPosition() == 3) {
            model.cell.getNote().setLastCMInput("6:3");
        } else if (model.cell.getNote().getCervicalPosition() == 4) {
            model.cell.getNote().setLastCMInput("6:4");
        } else if (model.cell.getNote().getCervicalTexture() == 1) {
            model.cell.getNote().setLastCMInput("7:1");
        } else if (model.cell.getNote().getCervicalTexture() == 2) {
            model.cell.getNote().setLastCMInput("7:2");
        } else if (model.cell.getNote().getCervicalTexture() == 3) {
            model.cell.getNote().setLastCMInput("7:3");
        } else if (model.cell.getNote().getCervicalTexture() == 4) {
            model.cell.getNote().setLastCMInput("7:4");
        } else if (model.cell.getNote().getCervix() == 1) {
            model.cell.getNote().setLastCMInput("8:1");
        } else if (model.cell.getNote().getCervix() == 2) {
            model.cell.getNote().setLastCMInput("8:2");
        } else if (model.cell.getNote().getCervix() == 3) {
            model.cell.getNote().setLastCMInput("8:3");
        } else if (model.cell.getNote().getCervix() == 4) {
            model.cell.getNote().setLastCMInput("8:4");
        } else {
            model.cell.getNote().setLastCMInput("0:0");
            model.cell.getNote().setLastCMSympInput("0:0");
        }
    }

    @Override
    public void onDestroy() {
        // Only requests a garbage collection; no field is cleared here.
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
        pageName = "添加症状页面";
    }
}
