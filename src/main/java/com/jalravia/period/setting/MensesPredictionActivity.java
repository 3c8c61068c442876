/*
 * Lets the user set the bleeding-day length either as a fixed number of days (average type 4) or
 * as one of four averages picked from the R.array.average_types list, then saves it on done.
 * onCreate picks a layout, binds views, reads settings into fields and wires listeners in
 * setupViews. Handlers write the average type to AppSettings at once, so leaving without saving
 * calls saveDefaultType to put back the type read in loadData. periodLength, modified and
 * lastChangeTime are shared by the listeners and dialogs. Saving goes through saveLength, which
 * validates and may pass through a warning dialog before saveLengthAndExit or finish.
 */
package com.jalravia.period.setting;

import android.content.Context;
import android.content.DialogInterface;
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
import com.dralavia.periodcalendar.common.ErrorCodes;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.notification.NotificationHelper;

import java.lang.ref.WeakReference;

public class MensesPredictionActivity extends BaseSettingActivity {

    /**
     * Average type read in loadData and written back by saveDefaultType when the page is left
     * without saving, undoing type changes the handlers already stored.
     */
    private int defaultAverageType = 1;
    /**
     * Index into the average_types list, not a stored type; the initial 3 preselects the entry
     * that maps to type 1.
     */
    private int dialogSelection = 3;

    private EditText lengthInput;
    private TextView unitText;
    private Button increaseButton;
    private Button decreaseButton;

    private CheckBox cycleCheckBox;
    private RelativeLayout cycleLayout;
    private ImageView cycleTip;

    private TextView averageTypeText;
    private LinearLayout averageInfoLayout;

    /**
     * Length in days shown in lengthInput; kept in step by the buttons, the text watcher and the
     * dialogs.
     */
    private int periodLength;
    /**
     * Upper bound for a fixed length; saveLength rejects anything above it with
     * showLengthWrongDialog.
     */
    private int maxLength;
    /**
     * Set by any edit, button press or type change; decides whether back or home asks to save
     * first.
     */
    private boolean modified = false;
    /**
     * Time of the last OK in the average dialog; afterTextChanged ignores edits within 2000 ms of
     * it.
     */
    private long lastChangeTime  = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Right-to-left locales get a mirrored layout with the same view ids.
        if (AppSettings.isRtl(locale)) {
            setContentView(R.layout.npc_ldrtl_setting_menses_length);
        } else {
            setContentView(R.layout.npc_setting_menses_length);
        }
        // bindViews must run first because setupViews dereferences every view field it assigns.
        bindViews();
        loadData();
        setupViews();
        PeriodLogger.getInstance().enter(this, "PeriodSetting    ");
    }

    public void bindViews(){
        lengthInput = (EditText)findViewById(R.id.data);
        unitText = (TextView)findViewById(R.id.data_unit);
        increaseButton = (Button)findViewById(R.id.data_up);
        decreaseButton = (Button)findViewById(R.id.data_down);
        cycleCheckBox = (CheckBox)findViewById(R.id.checkbox_cycle);
        cycleLayout = (RelativeLayout)findViewById(R.id.cycle_layout);
        cycleTip = (ImageView)findViewById(R.id.cycle_tip);
        averageTypeText = (TextView)findViewById(R.id.average_type);
        averageInfoLayout = (LinearLayout)findViewById(R.id.average_info_layout);
    }

    public void loadData(){
        // The shown length is one more than getMensesLength returns, e.g. 4 is shown as 5; the
        // same +1 is applied wherever the value is re-read.
        periodLength = AppSettings.dateUtils.getMensesLength(this) + 1;
        defaultAverageType = AppSettings.getAverageType(this);
        maxLength = AppSettings.dateUtils.getMaxMensesLength(this, new PeriodCompat());
    }

    public void setupViews(){
        setToolbarTitle(getString(R.string.period_length));
        lengthInput.setText(String.valueOf(periodLength));
        lengthInput.setSelection(String.valueOf(periodLength).length());
        unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
        int averageType = AppSettings.getAverageType(this);
        // Any type other than 4 means an average is in use, so the box is checked and the length
        // re-read for it.
        if (averageType != 4) {
            cycleCheckBox.setChecked(true);
            periodLength = AppSettings.dateUtils.getMensesLength(this) + 1;
            lengthInput.setText(periodLength + "");
            lengthInput.setSelection(String.valueOf(periodLength).length());
            unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
            averageTypeText.setVisibility(View.VISIBLE);
            // Stored type to array index: 0→0, 1→3, 2→2, 3→1, the same mapping showAverageDialog
            // uses and the inverse of its OK handler; e.g. type 3 shows entry 1.
            switch (averageType) {
                case 0:
                    averageTypeText.setText(getResources().getStringArray(R.array.average_types)[0]);
                    break;
                case 1:
                    averageTypeText.setText(getResources().getStringArray(R.array.average_types)[3]);
                    break;
                case 2:
                    averageTypeText.setText(getResources().getStringArray(R.array.average_types)[2]);
                    break;
                case 3:
                    averageTypeText.setText(getResources().getStringArray(R.array.average_types)[1]);
                    break;
                default:
                    break;
            }
        } else {
            cycleCheckBox.setChecked(false);
            averageTypeText.setVisibility(View.GONE);
        }

        // The + button stops at 99; any press, even at the cap, switches to a fixed length by
        // storing type 4 right away.
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (periodLength < 99) {
                    periodLength = periodLength + 1;
                    lengthInput.setText(String.valueOf(periodLength));
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                }
                if (cycleCheckBox.isChecked()) {
                    cycleCheckBox.setChecked(false);
                    averageTypeText.setVisibility(View.GONE);
                    AppSettings.setAverageType(MensesPredictionActivity.this, 4);
                }
                modified = true;
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The − button stops at 1, and like + it drops average mode and stores type 4.
                if (periodLength > 1) {
                    periodLength = periodLength - 1;
                    lengthInput.setText(String.valueOf(periodLength));
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                }
                if (cycleCheckBox.isChecked()) {
                    cycleCheckBox.setChecked(false);
                    averageTypeText.setVisibility(View.GONE);
                    AppSettings.setAverageType(MensesPredictionActivity.this, 4);
                }
                modified = true;
            }
        });

        // Input is capped at three characters, so typed values can reach 999, above the 99 cap of
        // the + button; saveLength checks them against maxLength.
        lengthInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                3)});
        lengthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Empty text leaves periodLength as it was; text that does not parse resets it to
                // 4, and that setText re-enters this watcher with "4".
                try {
                    String in = arg0.toString();
                    if (!in.equals("")) {
                        periodLength = Integer.parseInt(in);
                    }
                } catch (NumberFormatException e) {
                    periodLength = 4;
                    lengthInput.setText(String.valueOf(periodLength));
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                    AnalyticsHelper.getInstance().reportError(MensesPredictionActivity.this, "MensesPredictionActivity", 1, e, "");
                    e.printStackTrace();
                }
                // Every text change, including the ones setText makes inside this class, sets
                // modified.
                modified = true;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // 输入框内容改变后取消平均值选中（选择平均值后2秒内除外）
                if (System.currentTimeMillis() - lastChangeTime > 2000){
                    if (cycleCheckBox.isChecked()) {
                        cycleCheckBox.setChecked(false);
                        averageTypeText.setVisibility(View.GONE);
                        AppSettings.setAverageType(MensesPredictionActivity.this, 4);
                    }
                }
            }
        });

        if (AppSettings.getAverageType(this) != 4) {
            cycleCheckBox.setChecked(true);
        } else {
            cycleCheckBox.setChecked(false);
        }

        cycleTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        // When checked, a tap stores type 4 and rebuilds the views so the average label hides;
        // when unchecked it only opens the chooser, and nothing changes until OK.
        cycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cycleCheckBox.isChecked()) {
                    cycleCheckBox.setChecked(false);
                    AppSettings.setAverageType(MensesPredictionActivity.this, 4);
                    setupViews();
                    modified = true;
                } else {
                    showAverageDialog();
                }
            }
        });

        averageInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAverageDialog();
            }
        });
    }

    /*
    ===================================================================================================================
    ===================================== Average Cycle Dialog  ===============================================
    ===================================================================================================================
     */
    private void showAverageDialog(){
        /**
         * 自定义选择平均值
         */
        switch (AppSettings.getAverageType(this)) {
            // Stored type to list index; type 4 falls to default and keeps the previous
            // dialogSelection, so the first opening preselects index 3.
            case 0:
                //1个月
                dialogSelection = 0;
                break;
            case 1:
                //智能
                dialogSelection = 3;
                break;
            case 2:
                //6个月
                dialogSelection = 2;
                break;
            case 3:
                //3个月
                dialogSelection = 1;
                break;
            default:
                break;
        }
        // Any exception while building or showing is reported with code 2 and no dialog appears.
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.cycle_dialog_title));
            builder.setSingleChoiceItems(R.array.average_types, dialogSelection,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // A tap only records the index; nothing is stored until OK.
                            dialogSelection = arg1;
                        }
                    });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Stamped before the setText calls below so afterTextChanged keeps the average
                    // checked.
                    lastChangeTime = System.currentTimeMillis();
                    // Index back to stored type: 0→0, 1→3, 2→2, 3→1, e.g. the "3个月" entry at index
                    // 1 stores type 3.
                    switch (dialogSelection) {
                        case 0:
                            AppSettings.setAverageType(MensesPredictionActivity.this, 0);
                            break;
                        case 1:
                            AppSettings.setAverageType(MensesPredictionActivity.this, 3);
                            break;
                        case 2:
                            AppSettings.setAverageType(MensesPredictionActivity.this, 2);
                            break;
                        case 3:
                            AppSettings.setAverageType(MensesPredictionActivity.this, 1);
                            break;
                        default:
                            break;
                    }

                    // Re-read after the new type is stored so the field shows what AppSettings now
                    // returns, again plus one.
                    periodLength = AppSettings.dateUtils.getMensesLength(MensesPredictionActivity.this) + 1;
                    lengthInput.setText(periodLength + "");
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));

                    if (dialogSelection == 0) {
                        AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, pageName, "调整平均值", "1个月", null);
                    } else if (dialogSelection == 3) {
                        AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, pageName, "调整平均值", "智能", null);
                    } else if (dialogSelection == 2) {
                        AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, pageName, "调整平均值", "6个月", null);
                    } else if (dialogSelection == 1) {
                        AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, pageName, "调整平均值", "3个月", null);
                    }
                    // Checked only after the type is stored; the listeners added in setupViews can
                    // still fire on later edits.
                    cycleCheckBox.setChecked(true);

                    // Only the first entry of periods is touched, and only when it is not a
                    // pregnancy (isPredicted). A negative stored length stays negative, e.g.
                    // periodLength 5 gives -4.
                    if (AppSettings.periods.size() > 0 && !AppSettings.periods.get(0).isPredicted()) {
                        // The same re-read is repeated here before adjusting and saving the first
                        // period entry.
                        periodLength = AppSettings.dateUtils.getMensesLength(MensesPredictionActivity.this) + 1;
                        lengthInput.setText(String.valueOf(periodLength));
                        lengthInput.setSelection(String.valueOf(periodLength).length());
                        unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                        if (AppSettings.periods.get(0).getPeriodLength(true) < 0) {
                            AppSettings.periods.get(0).setCycleLength(-periodLength + 1);
                        }
                        AppSettings.dateUtils.savePeriod(MensesPredictionActivity.this, AppSettings.periods.get(0));
                    }
                    // Rebuilds label text and checkbox state from the type just stored.
                    setupViews();
                    modified = true;
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Clears dialogShowing on cancel, while the negative button has no handler.
                    dialogShowing = false;
                }
            });
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 2, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Type 4 validates the typed value and may show a dialog; any other type logs the averaged
     * length and finishes without writing a length.
     */
    private void saveLength() {
        int avaType = AppSettings.getAverageType(this);
        if (avaType == 4) {
            // Empty input shows a toast and keeps the page open.
            if (lengthInput.getText().toString().equals("")) {
                ToastUtils.show(new WeakReference<>(this), getString(R.string.number_invalid), "显示toast/长度设置页/流血日长度输入有误");
                return;
            }
            // If parsing fails, tmp stays 0, so the next check rejects it with the same toast.
            int tmp = 0;
            try {
                tmp = Integer.parseInt(lengthInput.getText().toString());
            } catch (NumberFormatException e) {
                AnalyticsHelper.getInstance().reportError(this, "MensesPredictionActivity", 0, e, "");
                e.printStackTrace();
            }
            if (tmp <= 0) {
                ToastUtils.show(new WeakReference<>(this), getString(R.string.number_invalid), "显示toast/长度设置页/流血日长度输入有误");
                return;
            }
            // E.g. with maxLength 15: 20 shows the error dialog, 12 asks for confirmation, 6 saves
            // at once.
            if (tmp > maxLength) {
                showLengthWrongDialog();
            } else {
                if (tmp >= 10) {
                    showLongLengthDialog(tmp);
                } else {
                    saveLengthAndExit(tmp);
                    AnalyticsHelper.getInstance().sendEvent(this, pageName, "保存-固定值", tmp + "", null);
                }
            }
        } else {
            AnalyticsHelper.getInstance().sendEvent(this, pageName, "保存-平均值", avaType + "", null);
            // The logged length is the average value plus one, matching what the field shows.
            int length = AppSettings.dateUtils.getMensesLength(this) + 1;
            PeriodLogger.getInstance().setPeriodLength(this, length, true, avaType);
            finish();
        }
    }

    /**
     * Restores the type read on entry and refreshes the notification cache, since handlers may
     * have stored another type.
     */
    private void saveDefaultType() {
        AppSettings.setAverageType(this, defaultAverageType);
        NotificationHelper.getInstance().updatePeriodCache(this, true);
    }

    /**
     * Both OK and cancel reset the field to 4 and keep the page open, so the user must press done
     * again.
     */
    private void showLengthWrongDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.cycle_length_wrong));
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    periodLength = 4;
                    lengthInput.setText(String.valueOf(periodLength));
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    periodLength = 4;
                    lengthInput.setText(String.valueOf(periodLength));
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHelpDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.set_average_cycle_help));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 4, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation of a length of 10 days or more: Continue saves tmp and exits, Change
     * resets the field to 4.
     */
    private void showLongLengthDialog(final int tmp) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            // The tip string gets tmp underlined through Html, and newlines become <br> so
            // fromHtml keeps the line breaks.
            String string = getString(CycleFormatter.pickTextRes(MensesPredictionActivity.this, tmp, R.string.menses_long_tip_1, R.string.menses_long_tip, R.string.menses_long_tip_2), "<u>" + tmp + "</u>");
            ErrorCodes errorCodes = ErrorCodes.getInstance();
            // The code shown, sent to analytics and logged is the sum of the two ErrorCodes
            // fields.
            String errorText = "<br><br>" + getString(R.string.error_code) + " : <font color='red'>" + (errorCodes.primaryCode + errorCodes.secondaryCode) + "</font>";
            final int code = errorCodes.primaryCode + errorCodes.secondaryCode;
            builder.setMessage(Html.fromHtml(string.replace("\n", "<br>") + errorText));
            builder.setNegativeButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveLengthAndExit(tmp);
                    AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, "ErrorCode点击", code + "", "continue", null);
                }
            });
            builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    periodLength = 4;
                    lengthInput.setText(String.valueOf(periodLength));
                    lengthInput.setSelection(String.valueOf(periodLength).length());
                    unitText.setText(CycleFormatter.getDayUnit(periodLength, MensesPredictionActivity.this));
                    AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, "ErrorCode点击", code + "", "Change", null);
                }
            });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", errorCodes.primaryCode + errorCodes.secondaryCode + "", "", null);
            PeriodLogger.getInstance().writeEntry(this, errorCodes.primaryCode + errorCodes.secondaryCode + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the keyboard, stores tmp as the fixed length, adjusts the first period entry,
     * refreshes the notification cache, logs and finishes.
     */
    private void saveLengthAndExit(int tmp) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lengthInput.getWindowToken(), 0);

        AppSettings.markLengthChanged(this);
        AppSettings.setMensesLength(this, tmp);

        // Only a first entry with a negative length is changed: its cycle length becomes -tmp + 1,
        // e.g. tmp 7 gives -6.
        if (AppSettings.periods.size() > 0 && AppSettings.periods.get(0).getPeriodLength(true) < 0) {
            AppSettings.periods.get(0).setCycleLength(-tmp + 1);
            AppSettings.dateUtils.savePeriod(this, AppSettings.periods.get(0));
        }

        NotificationHelper.getInstance().updatePeriodCache(this, true);

        int avaType = AppSettings.getAverageType(MensesPredictionActivity.this);
        // Logs the periodLength field, not tmp; they match when the field text was parsed by the
        // watcher.
        PeriodLogger.getInstance().setPeriodLength(this, periodLength, false, avaType);

        finish();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done runs the full save path; home asks to save if anything changed, otherwise restores the
     * entry type and leaves.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                saveLength();
                return true;
            case android.R.id.home:
                if (modified) {
                    showSaveChangesDialog();
                } else {
                    saveDefaultType();
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Save runs saveLength, which may show another dialog or a toast and stay on the page; cancel
     * restores the entry type and finishes.
     */
    private void showSaveChangesDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.save_changes));
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface onClickListener, int which) {
                    AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, pageName, "SaveChangesDialog", "save", null);
                    saveLength();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface onClickListener, int which) {
                    AnalyticsHelper.getInstance().sendEvent(MensesPredictionActivity.this, pageName, "SaveChangesDialog", "cancel", null);
                    saveDefaultType();
                    finish();
                }
            });
            builder.create();
            builder.show();

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "PeriodPredictionActivity", 4, e, "");
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back mirrors the home button and always consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (modified) {
                showSaveChangesDialog();
            }else{
                saveDefaultType();
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setPageName() {
        pageName = "设置流血日长度页面";
    }

}
