/*
 * Lets the user set the cycle length either as a fixed number of days or as an average over recent
 * periods, plus a separate smart-prediction flag. onCreate picks a layout, binds the views,
 * snapshots the stored settings in readSettings and then builds the screen and its listeners in
 * refreshViews. Most controls write AppSettings and the newest period as soon as they are used.
 * Leaving therefore goes one of two ways: saveCycleLength keeps those writes, or saveAverageMode
 * restores the snapshot first. hasChanges decides whether back or home asks which way to go, and
 * lastEditTime stops programmatic text updates from switching the page into fixed mode.
 */
package com.jalravia.period.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.notification.NotificationHelper;

import java.lang.ref.WeakReference;

public class PeriodPredictionActivity extends BaseSettingActivity {
    /**
     * Average type read at page open, which saveAverageMode writes back; the initial 1 is always
     * overwritten in readSettings before use.
     */
    private int averageMode = 1;
    private Button decreaseButton;
    private CheckBox periodCheckBox;
    private TextView unitText;
    /**
     * Value of the "from" intent extra (0 when absent); when it is 1, exitPage opens MainActivity
     * before finishing.
     */
    private int fromSource;
    /**
     * Smart-prediction flag read at page open, restored by saveAverageMode when the page is left
     * without saving.
     */
    private boolean smartPrediction = true;
    private EditText cycleInput;
    private Button increaseButton;
    private ImageView periodTip;
    private ImageView cycleTip;
    private TextView averageTypeText;
    private LinearLayout averageInfoLayout;
    /**
     * Set by every control and by every text change in the input once its watcher is attached;
     * while false, back and home leave without asking.
     */
    private boolean hasChanges = false;
    /**
     * Time in milliseconds of the last smart-prediction toggle or average-dialog confirmation;
     * afterTextChanged ignores text changes made within 2000 ms of it.
     */
    private long lastEditTime = 0;
    private RelativeLayout cycleLayout;
    private CheckBox cycleCheckBox;
    private RelativeLayout periodLayout;
    /**
     * Index into R.array.average_types that is selected in the average dialog; it keeps its last
     * value when the stored type has no list entry, such as type 4.
     */
    private int dialogChoice = 3;
    /**
     * Value shown in the input: it starts from the stored fixed length (28 if none) and is
     * replaced by the computed average whenever the average type is not 4.
     */
    private int cycleLength;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Right-to-left locales get a mirrored layout; both layouts must hold the same view ids
        // that bindViews looks up.
        if (AppSettings.isRtl(this.locale)) {
            setContentView(R.layout.npc_ldrtl_setting_cycle_length);
        } else {
            setContentView(R.layout.npc_setting_cycle_length);
        }
        // Views must be bound and the settings read before refreshViews, which fills the views
        // from cycleLength and the stored average type.
        bindViews();
        readSettings();
        refreshViews();
        PeriodLogger.getInstance().enter(this, "CycleSetting     ");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Done saves; home behaves exactly like the back key in onKeyDown.
        if (itemId != R.id.menu_done) {
            if (itemId == android.R.id.home) {
                if (this.hasChanges) {
                    confirmSaveChanges();
                } else {
                    saveAverageMode();
                    exitPage();
                }
                return true;
            }
        } else {
            saveCycleLength();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Average type 4 means a fixed length, and only that path validates the input; types 0 to 3
     * keep what the controls already wrote and only log the computed average before leaving.
     */
    private void saveCycleLength() {
        int averageType = AppSettings.getAverageType(this);
        if (averageType == 4) {
            int i = 0;
            // Empty input, text that fails to parse (leaving i at 0) and zero all end with the
            // same toast and keep the page open; the input filter allows at most three digits, so
            // i never exceeds 999.
            if (this.cycleInput.getText().toString().equals("")) {
                ToastUtils.show(new WeakReference(this), getString(R.string.number_invalid), "显示toast/周期输入页/长度输入有误");
                return;
            }
            try {
                i = Integer.parseInt(this.cycleInput.getText().toString());
            } catch (NumberFormatException e) {
                AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 0, e, "");
                e.printStackTrace();
            }
            if (i <= 0) {
                ToastUtils.show(new WeakReference(this), getString(R.string.number_invalid), "显示toast/周期输入页/长度输入有误");
                return;
            }
            // Worked range: 20 and 37 open the confirmation dialog, while 21 and 36 save directly
            // and log the value as a fixed save.
            this.cycleLength = i;
            // lengths outside 21..36 need confirmation first
            if (this.cycleLength <= 20 || this.cycleLength >= 37) {
                showShortCycleDialog(this.cycleLength);
            } else {
                saveFixedCycle();
                AnalyticsHelper.getInstance().sendEvent(this, this.pageName, "保存-固定值", this.cycleLength + "", null);
            }
        } else {
            AnalyticsHelper.getInstance().sendEvent(this, this.pageName, "保存-平均值", averageType + "", null);
            // A blank PeriodCompat is passed, so the average is computed without the newest
            // period's own data; nothing is stored here because the average type is already
            // persisted.
            int average = AppSettings.dateUtils.calcCycleLength(this, new PeriodCompat());
            PeriodLogger.getInstance().setCycleLength(this, average, true, AppSettings.isSmartPrediction(this), averageType);
            exitPage();
        }
    }

    /**
     * Stores the fixed length, then updates the newest period and leaves the page; it is reached
     * from the direct save path and from the Continue button of the short-cycle dialog.
     */
    private void saveFixedCycle() {
        // These three settings writes come before the newest period is recomputed from them below.
        AppSettings.setCycleFixed(this, true);
        AppSettings.setCycleLength(this, this.cycleLength);
        AppSettings.applyCycleChange(this);
        // A newest period that is a pregnancy (isPredicted) keeps its stored cycle length. With no
        // periods, only the settings change.
        if (AppSettings.periods.size() > 0 && !AppSettings.periods.get(0).isPredicted()) {
            // The value calcCycleLength gives for the newest period itself is passed to
            // setPeriodLength and then written to the database.
            int average = AppSettings.dateUtils.calcCycleLength(this, AppSettings.periods.get(0));
            AppSettings.periods.get(0).setPeriodLength(average);
            AppSettings.db.updatePeriod(this, AppSettings.periods.get(0));
        }
        // Logged as not averaged, with smart prediction off and average type 0, whatever those
        // settings hold.
        PeriodLogger.getInstance().setCycleLength(this, this.cycleLength, false, false, 0);
        exitPage();
    }

    /**
     * Puts back the average type and smart-prediction flag read in readSettings. The controls on
     * this page write AppSettings as soon as they are used, so this step discards those writes
     * when the page is left without saving. The newest period is then recomputed from the restored
     * values unless it is a pregnancy.
     */
    private void saveAverageMode() {
        // Runs on every exit without saving, including when nothing was touched, so it must not
        // depend on hasChanges.
        AppSettings.setAverageType(this, this.averageMode);
        if (this.smartPrediction) {
            AppSettings.setSmartPrediction(this, 1);
        } else {
            AppSettings.setSmartPrediction(this, 0);
        }
        if (AppSettings.periods.size() > 0 && !AppSettings.periods.get(0).isPredicted()) {
            int average = AppSettings.dateUtils.calcCycleLength(this, AppSettings.periods.get(0));
            AppSettings.periods.get(0).setPeriodLength(average);
            AppSettings.db.updatePeriod(this, AppSettings.periods.get(0));
            // Only this recomputation path refreshes the notification cache; the others on this
            // page change the period without calling it.
            NotificationHelper.getInstance().updatePeriodCache(this, true);
        }
    }

    /**
     * Hides the soft keyboard attached to the input's window before leaving; "input_method" is the
     * input method service name from the platform.
     */
    private void exitPage() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.cycleInput.getWindowToken(), 0);
        // Finishing alone would return to whatever screen opened this page; when it was opened
        // with from=1, the main screen is started first.
        if (this.fromSource == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Finds every control by id; each later method assumes these lookups succeeded, so a layout
     * missing an id fails on first use.
     */
    public void bindViews() {
        this.cycleInput = (EditText) findViewById(R.id.data);
        this.increaseButton = (Button) findViewById(R.id.data_up);
        this.decreaseButton = (Button) findViewById(R.id.data_down);
        this.unitText = (TextView) findViewById(R.id.data_unit);
        this.cycleCheckBox = (CheckBox) findViewById(R.id.checkbox_cycle);
        this.periodCheckBox = (CheckBox) findViewById(R.id.checkbox_period);
        this.cycleLayout = (RelativeLayout) findViewById(R.id.cycle_layout);
        this.periodLayout = (RelativeLayout) findViewById(R.id.period_layout);
        this.periodTip = (ImageView) findViewById(R.id.period_tip);
        this.cycleTip = (ImageView) findViewById(R.id.cycle_tip);
        this.averageTypeText = (TextView) findViewById(R.id.average_type);
        this.averageInfoLayout = (LinearLayout) findViewById(R.id.average_info_layout);
    }

    /**
     * Called from onCreate and again after the smart toggle, after a switch to fixed mode and
     * after the average dialog; each call rewrites the texts and registers every listener again.
     */
    public void refreshViews() {
        setToolbarTitle(getString(R.string.cycle_length));
        // On the first call from onCreate the text watcher is not yet attached, so these setText
        // calls leave hasChanges false.
        this.cycleInput.setText(String.valueOf(this.cycleLength));
        this.cycleInput.setSelection(String.valueOf(this.cycleLength).length());
        this.unitText.setText(CycleFormatter.formatDays(this.cycleLength, this));
        int averageType = AppSettings.getAverageType(this);
        if (averageType != 4) {
            this.cycleCheckBox.setChecked(true);
            // In average mode the displayed value always comes from the current settings,
            // replacing the stored fixed length read in readSettings.
            this.cycleLength = AppSettings.dateUtils.calcCycleLength(this, new PeriodCompat());
            this.cycleInput.setText("" + this.cycleLength);
            this.cycleInput.setSelection(String.valueOf(this.cycleLength).length());
            this.unitText.setText(CycleFormatter.formatDays(this.cycleLength, this));
            this.averageTypeText.setVisibility(View.VISIBLE);
            // Stored types 1 and 3 map to list entries 3 and 1, while 0 and 2 map to themselves;
            // this matches the mapping in showAverageDialog. A type outside 0 to 3 leaves the
            // label visible with its previous text.
            switch (averageType) {
                case 0:
                    this.averageTypeText.setText(getResources().getStringArray(R.array.average_types)[0]);
                    break;
                case 1:
                    this.averageTypeText.setText(getResources().getStringArray(R.array.average_types)[3]);
                    break;
                case 2:
                    this.averageTypeText.setText(getResources().getStringArray(R.array.average_types)[2]);
                    break;
                case 3:
                    this.averageTypeText.setText(getResources().getStringArray(R.array.average_types)[1]);
                    break;
            }
        } else {
            this.cycleCheckBox.setChecked(false);
            this.averageTypeText.setVisibility(View.GONE);
        }
        if (AppSettings.isSmartPrediction(this)) {
            this.periodCheckBox.setChecked(true);
        } else {
            this.periodCheckBox.setChecked(false);
        }
        this.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capped at 250, so the button never goes past it, but typing can still reach 999;
                // at the cap the click still switches to fixed mode and marks a change.
                if (PeriodPredictionActivity.this.cycleLength < 250) {
                    PeriodPredictionActivity.this.cycleLength = PeriodPredictionActivity.this.cycleLength + 1;
                    PeriodPredictionActivity.this.cycleInput.setText(String.valueOf(PeriodPredictionActivity.this.cycleLength));
                    PeriodPredictionActivity.this.cycleInput.setSelection(String.valueOf(PeriodPredictionActivity.this.cycleLength).length());
                    PeriodPredictionActivity.this.unitText.setText(CycleFormatter.formatDays(PeriodPredictionActivity.this.cycleLength, PeriodPredictionActivity.this));
                }
                // Any step on the buttons turns average mode off and stores type 4 immediately, so
                // the value now counts as a fixed length.
                if (PeriodPredictionActivity.this.cycleCheckBox.isChecked()) {
                    PeriodPredictionActivity.this.cycleCheckBox.setChecked(false);
                    PeriodPredictionActivity.this.averageTypeText.setVisibility(View.GONE);
                    AppSettings.setAverageType(PeriodPredictionActivity.this, 4);
                }
                PeriodPredictionActivity.this.hasChanges = true;
            }
        });
        this.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floor is 1, which keeps the value positive for saveCycleLength's check.
                if (PeriodPredictionActivity.this.cycleLength > 1) {
                    PeriodPredictionActivity.this.cycleLength = PeriodPredictionActivity.this.cycleLength - 1;
                    PeriodPredictionActivity.this.cycleInput.setText(String.valueOf(PeriodPredictionActivity.this.cycleLength));
                    PeriodPredictionActivity.this.cycleInput.setSelection(String.valueOf(PeriodPredictionActivity.this.cycleLength).length());
                    PeriodPredictionActivity.this.unitText.setText(CycleFormatter.formatDays(PeriodPredictionActivity.this.cycleLength, PeriodPredictionActivity.this));
                }
                if (PeriodPredictionActivity.this.cycleCheckBox.isChecked()) {
                    PeriodPredictionActivity.this.cycleCheckBox.setChecked(false);
                    PeriodPredictionActivity.this.averageTypeText.setVisibility(View.GONE);
                    AppSettings.setAverageType(PeriodPredictionActivity.this, 4);
                }
                PeriodPredictionActivity.this.hasChanges = true;
            }
        });
        this.periodTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeriodPredictionActivity.this.showIgnoreNotice();
            }
        });
        this.cycleTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeriodPredictionActivity.this.showAverageHelp();
            }
        });
        this.periodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before anything else so that the text rewritten by refreshViews below falls
                // inside the 2000 ms window and leaves average mode on.
                PeriodPredictionActivity.this.lastEditTime = System.currentTimeMillis();
                if (PeriodPredictionActivity.this.periodCheckBox.isChecked()) {
                    PeriodPredictionActivity.this.periodCheckBox.setChecked(false);
                    AppSettings.setSmartPrediction(PeriodPredictionActivity.this, 0);
                } else {
                    PeriodPredictionActivity.this.periodCheckBox.setChecked(true);
                    AppSettings.setSmartPrediction(PeriodPredictionActivity.this, 1);
                }
                // The newest period is recomputed at once with the new flag, unless a pregnancy.
                // refreshViews runs only in that case.
                if (AppSettings.periods.size() > 0 && !AppSettings.periods.get(0).isPredicted()) {
                    // The average for a blank PeriodCompat is written into the newest period, not
                    // a value computed from that period.
                    int average = AppSettings.dateUtils.calcCycleLength(PeriodPredictionActivity.this, new PeriodCompat());
                    AppSettings.periods.get(0).setPeriodLength(average);
                    AppSettings.db.updatePeriod(PeriodPredictionActivity.this, AppSettings.periods.get(0));
                    PeriodPredictionActivity.this.refreshViews();
                }
                PeriodPredictionActivity.this.hasChanges = true;
            }
        });
        this.cycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click in average mode switches to fixed mode, starting the fixed value from
                // the average that was shown, for example 29 stays 29. A click in fixed mode opens
                // the dialog to pick an average instead.
                if (PeriodPredictionActivity.this.cycleCheckBox.isChecked()) {
                    PeriodPredictionActivity.this.cycleCheckBox.setChecked(false);
                    // The checkbox is cleared before the text changes, so afterTextChanged sees
                    // fixed mode and does nothing even though lastEditTime is not refreshed here.
                    AppSettings.setAverageType(PeriodPredictionActivity.this, 4);
                    PeriodPredictionActivity.this.cycleLength = AppSettings.dateUtils.calcCycleLength(PeriodPredictionActivity.this, new PeriodCompat());
                    PeriodPredictionActivity.this.cycleInput.setText("" + PeriodPredictionActivity.this.cycleLength);
                    PeriodPredictionActivity.this.refreshViews();
                    PeriodPredictionActivity.this.hasChanges = true;
                    return;
                }
                PeriodPredictionActivity.this.showAverageDialog();
            }
        });
        // Three characters keeps typed values at or below 999, which is what saveCycleLength
        // relies on.
        this.cycleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.cycleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text keeps the previous cycleLength, so deleting every digit and pressing
                // a step button continues from the old value.
                try {
                    String text = charSequence.toString();
                    if (!text.equals("")) {
                        PeriodPredictionActivity.this.cycleLength = Integer.parseInt(text);
                    }
                } catch (NumberFormatException e) {
                    // Text that does not parse, such as a pasted letter, resets the value to 28;
                    // the setText re-enters this watcher with "28", which then parses.
                    PeriodPredictionActivity.this.cycleLength = 28;
                    PeriodPredictionActivity.this.cycleInput.setText(String.valueOf(PeriodPredictionActivity.this.cycleLength));
                    PeriodPredictionActivity.this.cycleInput.setSelection(String.valueOf(PeriodPredictionActivity.this.cycleLength).length());
                    PeriodPredictionActivity.this.unitText.setText(CycleFormatter.formatDays(PeriodPredictionActivity.this.cycleLength, PeriodPredictionActivity.this));
                    AnalyticsHelper.getInstance().reportError(PeriodPredictionActivity.this, "PeriodPredictionActivity", 0, e, "");
                    e.printStackTrace();
                }
                // Also true for programmatic updates from the buttons and dialogs once the watcher
                // is attached, so those count as unsaved changes too.
                PeriodPredictionActivity.this.hasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // programmatic updates shortly after a settings change keep the average mode
                if (System.currentTimeMillis() - PeriodPredictionActivity.this.lastEditTime > 2000 && PeriodPredictionActivity.this.cycleCheckBox.isChecked()) {
                    PeriodPredictionActivity.this.cycleCheckBox.setChecked(false);
                    PeriodPredictionActivity.this.averageTypeText.setVisibility(View.GONE);
                    AppSettings.setAverageType(PeriodPredictionActivity.this, 4);
                }
            }
        });
        // The label row opens the same average picker as a click on the cycle row in fixed mode.
        this.averageInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeriodPredictionActivity.this.showAverageDialog();
            }
        });
    }

    /**
     * Turns the stored type into the list index that is preselected (0 to 0, 1 to 3, 2 to 2, 3 to
     * 1); type 4 matches no case and leaves dialogChoice as it was.
     */
    private void showAverageDialog() {
        switch (AppSettings.getAverageType(this)) {
            case 0:
                this.dialogChoice = 0;
                break;
            case 1:
                this.dialogChoice = 3;
                break;
            case 2:
                this.dialogChoice = 2;
                break;
            case 3:
                this.dialogChoice = 1;
                break;
        }
        try {
            AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            appAlertDialogBuilder.setTitle(getString(R.string.cycle_dialog_title));
            // A tap only records the index; nothing is stored until the positive button is
            // pressed.
            appAlertDialogBuilder.setSingleChoiceItems(R.array.average_types, this.dialogChoice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    PeriodPredictionActivity.this.dialogChoice = which;
                }
            });
            appAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Refreshed first because the setText calls below and in refreshViews run with
                    // the checkbox checked, and without this window afterTextChanged would switch
                    // straight back to fixed mode.
                    PeriodPredictionActivity.this.lastEditTime = System.currentTimeMillis();
                    // Reverse of the mapping above: list index 1 stores type 3 and index 3 stores
                    // type 1, for example.
                    switch (PeriodPredictionActivity.this.dialogChoice) {
                        case 0:
                            AppSettings.setAverageType(PeriodPredictionActivity.this, 0);
                            break;
                        case 1:
                            AppSettings.setAverageType(PeriodPredictionActivity.this, 3);
                            break;
                        case 2:
                            AppSettings.setAverageType(PeriodPredictionActivity.this, 2);
                            break;
                        case 3:
                            AppSettings.setAverageType(PeriodPredictionActivity.this, 1);
                            break;
                    }
                    // Recomputed after the new type is stored, then shown in the input and unit
                    // label.
                    PeriodPredictionActivity.this.cycleLength = AppSettings.dateUtils.calcCycleLength(PeriodPredictionActivity.this, new PeriodCompat());
                    PeriodPredictionActivity.this.cycleInput.setText("" + PeriodPredictionActivity.this.cycleLength);
                    PeriodPredictionActivity.this.cycleInput.setSelection(String.valueOf(PeriodPredictionActivity.this.cycleLength).length());
                    PeriodPredictionActivity.this.unitText.setText(CycleFormatter.formatDays(PeriodPredictionActivity.this.cycleLength, PeriodPredictionActivity.this));
                    if (PeriodPredictionActivity.this.dialogChoice == 0) {
                        AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, PeriodPredictionActivity.this.pageName, "调整平均值", "1个月", null);
                    } else if (PeriodPredictionActivity.this.dialogChoice == 3) {
                        AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, PeriodPredictionActivity.this.pageName, "调整平均值", "智能", null);
                    } else if (PeriodPredictionActivity.this.dialogChoice == 2) {
                        AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, PeriodPredictionActivity.this.pageName, "调整平均值", "6个月", null);
                    } else if (PeriodPredictionActivity.this.dialogChoice == 1) {
                        AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, PeriodPredictionActivity.this.pageName, "调整平均值", "3个月", null);
                    }
                    PeriodPredictionActivity.this.cycleCheckBox.setChecked(true);
                    // The newest period takes the freshly computed average unless a pregnancy.
                    if (AppSettings.periods.size() > 0 && !AppSettings.periods.get(0).isPredicted()) {
                        // Unlike the other recomputations, the value just computed from a blank
                        // PeriodCompat is stored without calling calcCycleLength again.
                        AppSettings.periods.get(0).setPeriodLength(PeriodPredictionActivity.this.cycleLength);
                        AppSettings.db.updatePeriod(PeriodPredictionActivity.this, AppSettings.periods.get(0));
                    }
                    PeriodPredictionActivity.this.refreshViews();
                    PeriodPredictionActivity.this.hasChanges = true;
                }
            });
            // A null listener lets the negative button only close the dialog, leaving settings
            // untouched.
            appAlertDialogBuilder.setNegativeButton(R.string.cancel, null);
            appAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Clears the dialogShowing flag inherited from the base activity when the
                    // dialog is cancelled.
                    PeriodPredictionActivity.this.dialogShowing = false;
                }
            });
            appAlertDialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 2, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Snapshot of the state at page open; saveAverageMode writes averageMode and smartPrediction
     * back when the user leaves without saving.
     */
    public void readSettings() {
        this.fromSource = getIntent().getIntExtra("from", 0);
        this.cycleLength = AppSettings.getCycleLength(this, 28);
        this.averageMode = AppSettings.getAverageType(this);
        this.smartPrediction = AppSettings.isSmartPrediction(this);
    }

    /**
     * Asks for confirmation of an unusual fixed length i; nothing is stored until the user picks
     * Continue.
     */
    private void showShortCycleDialog(int i) {
        try {
            AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            // CycleFormatter picks one of three messages based on i, and the value is inserted
            // underlined.
            String string = getString(CycleFormatter.pickStringRes(this, i, R.string.cycle_short_tip_1, R.string.cycle_short_tip, R.string.cycle_short_tip_2), "<u>" + i + "</u>");
            final AppConfig config = AppConfig.getInstance();
            // Newlines become <br> because the message is rendered as HTML; the shown error code
            // is the sum of two AppConfig fields.
            appAlertDialogBuilder.setMessage(Html.fromHtml(string.replace("\n", "<br>") + ("<br><br>" + getString(R.string.error_code) + " : <font color='red'>" + (config.codeBase + config.codeOffset) + "</font>")));
            final int errorCode = config.codeBase + config.codeOffset;
            // Continue stores the value as entered and leaves the page through saveFixedCycle.
            appAlertDialogBuilder.setNegativeButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    PeriodPredictionActivity.this.saveFixedCycle();
                    AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, "ErrorCode点击", errorCode + "", "continue", null);
                }
            });
            appAlertDialogBuilder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Change stores nothing: it resets the input to 28 and keeps the page open for
                    // another try.
                    PeriodPredictionActivity.this.cycleLength = 28;
                    PeriodPredictionActivity.this.cycleInput.setText(String.valueOf(PeriodPredictionActivity.this.cycleLength));
                    PeriodPredictionActivity.this.cycleInput.setSelection(String.valueOf(PeriodPredictionActivity.this.cycleLength).length());
                    PeriodPredictionActivity.this.unitText.setText(CycleFormatter.formatDays(PeriodPredictionActivity.this.cycleLength, PeriodPredictionActivity.this));
                    AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, "ErrorCode点击", errorCode + "", "Change", null);
                }
            });
            appAlertDialogBuilder.create();
            appAlertDialogBuilder.show();
            // The error code is reported when the dialog is shown, and again with the user's
            // choice when a button is pressed.
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", errorCode + "", "", null);
            PeriodLogger.getInstance().writeEntry(this, errorCode + "");
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 2, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Information dialog for the smart-prediction tip icon; it changes no settings.
     */
    private void showIgnoreNotice() {
        try {
            AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            appAlertDialogBuilder.setMessage(getString(R.string.set_average_ignore_notice) + "\n\n" + getString(R.string.set_irregular_periods_help));
            appAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            appAlertDialogBuilder.create();
            appAlertDialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 3, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Information dialog for the average tip icon; it changes no settings.
     */
    private void showAverageHelp() {
        try {
            AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            appAlertDialogBuilder.setMessage(getString(R.string.set_average_cycle_help));
            appAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            appAlertDialogBuilder.create();
            appAlertDialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 4, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Shown on back or home when hasChanges is true; Save runs the same path as the done button.
     */
    private void confirmSaveChanges() {
        try {
            AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            appAlertDialogBuilder.setMessage(getString(R.string.save_changes));
            appAlertDialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, PeriodPredictionActivity.this.pageName, "SaveChangesDialog", "save", null);
                    // This may not leave the page: invalid input shows a toast and an unusual
                    // length opens the short-cycle dialog.
                    PeriodPredictionActivity.this.saveCycleLength();
                }
            });
            appAlertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    AnalyticsHelper.getInstance().sendEvent(PeriodPredictionActivity.this, PeriodPredictionActivity.this.pageName, "SaveChangesDialog", "cancel", null);
                    // Cancel discards the immediate writes by restoring the snapshot, then leaves.
                    PeriodPredictionActivity.this.saveAverageMode();
                    PeriodPredictionActivity.this.exitPage();
                }
            });
            appAlertDialogBuilder.create();
            appAlertDialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 4, e, "");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the platform's back key; other keys take the default handling.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (this.hasChanges) {
            confirmSaveChanges();
        } else {
            saveAverageMode();
            exitPage();
        }
        // Back is always consumed, so the page is only left through exitPage.
        return true;
    }

    @Override
    public void setPageName() {
        // Sent as the page name with the analytics events above.
        this.pageName = "经期预测设置页面";
    }
}
