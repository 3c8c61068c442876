/*
 * Builds the settings list each time the screen resumes, and opens the screen that a tapped row
 * names. loadItems appends to two parallel lists: items feeds the adapter and targets feeds the
 * click handler, so a row's position in one list is its position in the other. onItemClick reads
 * targets at the tapped position and starts that activity. Title rows and the placeholder row
 * store a null target, so tapping them does nothing.
 */
package com.jalravia.period.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.NpcSettingListAdapter;
import com.jalravia.period.database.AppSettings;

import java.util.ArrayList;

/**
 * The settings: 20 rows of NpcSettingListAdapter, three section titles and the rows that open
 * each settings screen. The developer options row shows only in debug mode; otherwise its place
 * is an empty title row.
 */
public class SettingsActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Row data for the adapter; entry n here belongs with entry n of targets, and every add goes
     * to both lists to keep them aligned.
     */
    private final ArrayList<DayInfo> items = new ArrayList<>();
    /** The screen each row opens, null for title rows. */
    private final ArrayList<Class<?>> targets = new ArrayList<>();
    private NpcSettingListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting);
        setToolbarTitle(getString(R.string.hub_title));
        listView = (ListView) findViewById(R.id.setting_list);
        adapter = new NpcSettingListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than once in onCreate lets the gift badge and the debug-mode row
        // follow settings changed on other screens.
        loadItems();
    }

    private void loadItems() {
        // Both lists are emptied first; without this, every resume would append another full set
        // of rows.
        items.clear();
        targets.clear();
        addTitle(getString(R.string.hub_section_cycle));
        addItem(getString(R.string.cycle_length), PeriodPredictionActivity.class);
        addItem(getString(R.string.period_length), MensesPredictionActivity.class);
        addItem(getString(R.string.pregnancy), PregnancyActivity.class);
        addItem(getString(R.string.cycle_reminder_title), ReminderActivity.class);
        addItem(getString(R.string.hub_calendar_options), CalendarSettingActivity.class);
        addItem(getString(R.string.hub_symptoms_moods), SymptomAndMoodActivity.class);
        addItem(getString(R.string.set_units), UnitActivity.class);
        addItem(getString(R.string.hub_theme_colors), ColorActivity.class);
        addTitle(getString(R.string.hub_section_data));
        addItem(getString(R.string.set_backup), BackupActivity.class);
        addItem(getString(R.string.account), AccountActivity.class);
        addItem(getString(R.string.unlock_set_unlock_pin_title), SetPinActivity.class);
        addItem(getString(R.string.password), SetPwdActivity.class);
        addTitle(getString(R.string.hub_section_more));
        addItem(getString(R.string.set_forum), ForumActivity.class);
        addItem(getString(R.string.community), CommunityActivity.class);
        // A gift box not opened yet carries the "new" badge (level 0).
        addItem(getString(R.string.hub_gift), GiftActivity.class).setLevel(AppSettings.getGiftStatus() == 0 ? 0 : 1);
        addItem(getString(R.string.help_us_localization), LocalizationActivity.class);
        if (AppSettings.isDebugMode(this)) {
            addItem(getString(R.string.set_developer_options), DeveloperOptionsActivity.class);
        } else {
            // The placeholder still adds a null target, so the two lists stay the same length and
            // later positions do not shift.
            DayInfo empty = new DayInfo();
            empty.setCount(7);
            items.add(empty);
            targets.add(null);
        }
        // The rows were rebuilt, so the adapter is told to redraw.
        adapter.notifyDataSetChanged();
    }

    private void addTitle(String title) {
        DayInfo info = new DayInfo();
        // Count 5 is what this activity uses for a title row, against 0 for a screen row and 7 for
        // the placeholder.
        info.setCount(5);
        info.setTitle(title);
        items.add(info);
        targets.add(null);
    }

    /**
     * Returns the new row so a caller can set more on it, as the gift row does with its level.
     */
    private DayInfo addItem(String title, Class<?> target) {
        DayInfo info = new DayInfo();
        info.setCount(0);
        info.setTitle(title);
        info.setEnabled(true);
        items.add(info);
        targets.add(target);
        return info;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the list view over items, so it indexes targets correctly only while
        // both lists have equal length.
        Class<?> target = targets.get(position);
        if (target != null) {
            // BackupActivity reads its "type" extra (0: no chooser opens), as its other callers give it.
            startActivity(new Intent(this, target).putExtra("type", 0));
        }
    }

    @Override
    public void setPageName() {
        pageName = "设置页面";
    }
}
