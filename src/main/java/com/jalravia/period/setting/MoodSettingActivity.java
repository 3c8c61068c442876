/*
 * Shows the mood entries from MoodImageMap as a list the user can customize. onCreate binds the
 * ListView, loads the map, then builds the adapter from the map and its keys. Home and back both
 * just finish the page.
 */
package com.jalravia.period.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.CustomizeSympListAdapter;
import com.jalravia.period.view.MoodImageMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MoodSettingActivity extends BaseSettingActivity {

    /**
     * Keyed by integer id; the LinkedHashMap keeps insertion order, which setupList uses as the
     * row order.
     */
    private LinkedHashMap<Integer, HashMap<String, Integer>> symptomMap;

    private ListView symptomList;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_appearance_sypm);

        bindViews();
        loadSymptoms();
        setupList();
    }

    public void bindViews(){
        symptomList = (ListView)findViewById(R.id.symp_list);
    }

    public void loadSymptoms(){
        symptomMap = new MoodImageMap(this).getMoodMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishPage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupList(){
        setToolbarTitle(getString(R.string.notelist_mood));
        // Copies every key in map order into trueVector, so the adapter sees all entries in the
        // order MoodImageMap built them.
        Iterator<Integer> ite = symptomMap.keySet().iterator();
        ArrayList<Integer> trueVector = new ArrayList<>();
        while (ite.hasNext()) {
            int key = ite.next();
            trueVector.add(key);
        }
        CustomizeSympListAdapter adapter = new CustomizeSympListAdapter(this, symptomMap, trueVector, 1);
        symptomList.setAdapter(adapter);
    }

    public void finishPage() {
        finish();
    }

    /**
     * Back is consumed and closes the page with no save prompt.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setPageName() {
        pageName = "心情设置页面";
    }
}
