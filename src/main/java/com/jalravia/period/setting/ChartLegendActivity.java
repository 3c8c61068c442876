/*
 * Shows a fixed chart legend layout under a toolbar title. It keeps no state, and both the toolbar
 * home button and the back key finish the activity through closePage.
 */
package com.jalravia.period.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;

public class ChartLegendActivity extends BaseSettingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_chart_legend);
        initViews();
        setupContent();
        bindListeners();
    }

    @Override
    public void setPageName() {
        pageName = "图表图标说明页面";
    }


    public void initViews() {
    }

    public void bindListeners() {
        setToolbarTitle(getString(R.string.legend_title));
    }

    public void setupContent() {

    }

    private void closePage() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; any other menu item falls through to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            closePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
