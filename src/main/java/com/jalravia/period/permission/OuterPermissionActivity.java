/*
 * Shows an explanation screen around a settings intent passed in the "intent" extra, whose own
 * "layout_id" extra picks the layout inflated into the stub. The setup button launches that intent
 * and closes the screen. The back key records in AppState and AutoCheckStore that the request was
 * made, then closes. When remote config holds a JSON object keyed by the device language, that
 * entry's btn_setup text replaces the button label.
 */
package com.jalravia.period.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.RemoteConfig;

import java.util.Locale;

import org.json.JSONObject;

public class OuterPermissionActivity extends Activity {

    /**
     * Read from the "intent" extra; when absent it stays null, and then no content view is set at
     * all.
     */
    Intent targetIntent;
    private boolean isCreatePill;
    private int layoutId = -1;
    private View.OnClickListener clickListener = new SetupClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetIntent = getIntent().getParcelableExtra("intent");
        isCreatePill = getIntent().getBooleanExtra("isCreatePill", false);

        if (targetIntent != null) {
            // Both the nested intent and its layout_id are required before anything is shown.
            layoutId = targetIntent.getIntExtra("layout_id", -1);
            if (layoutId != -1) {
                setContentView(R.layout.activity_permission);
                ViewStub ivStub = (ViewStub) findViewById(R.id.stub_import);
                ivStub.setLayoutResource(layoutId);
                ivStub.inflate();
                findViewById(R.id.btn_setup).setOnClickListener(clickListener);

                try {
                    String json = RemoteConfig.getPermissionText(this);
                    // The device language code selects an entry in the remote JSON; any parse or
                    // lookup failure is printed and the layout's own button text is kept.
                    String lan = "";
                    Locale locale = getResources().getConfiguration().locale;
                    if (locale != null) {
                        lan = locale.getLanguage();
                    }
                    if (!(json == null || json.equals(""))) {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has(lan)) {
                            JSONObject object = jsonObject.getJSONObject(lan);
                            ((Button) findViewById(R.id.btn_setup)).setText(object.optString("btn_setup"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppState.getInstance().permissionRequested = true;
            AutoCheckStore.getInstance().setShowHuaweiDialog(this, true);
            // Stores grant value 0 when opened for pill creation and 1 otherwise; PermissionHelper
            // stores 1 or 2 once all of its items are opened.
            if (isCreatePill) {
                AutoCheckStore.getInstance().setGrantPermission(this, 0);
            } else {
                AutoCheckStore.getInstance().setGrantPermission(this, 1);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    class SetupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The target is launched and the screen closes even if starting it throws.
            if (view.getId() == R.id.btn_setup) {
                try {
                    startActivity(targetIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (view.getId() == R.id.close) {
                finish();
            }
        }
    }
}
