/*
 * Dialog for choosing the average cycle length with up and down buttons. onCreate finds the views,
 * loads a starting value computed from stored periods and wires the buttons; the value lives in
 * the cycleLength field shared by every listener. Set accepts 21 to 36 straight away and sends
 * anything else through a warning with an error code, whose Continue applies the value anyway and
 * whose Change resets it to 28. Applying saves the setting, updates the latest recorded period and
 * closes the dialog.
 */
package com.jalravia.period.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.List;

/**
 * 设置周期长度对话框
 * 弹窗方式设置周期长度
 */
public class CycleLengthDialog extends Dialog {
    private Context context;

    // title
    private TextView title;

    // data
    private TextView dataText;
    private TextView dataUnitText;
    private Button dataUpButton;
    private Button dataDownButton;

    // cycleLength
    private int cycleLength;

    // set
    private Button setButton;

    public CycleLengthDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.npc_dialog_set_cycle_length);

        initViews();
        // Must run before bindListeners, which shows cycleLength in the text fields.
        loadCycleLength();
        bindListeners();
    }

    private void initViews() {
        this.title = findViewById(R.id.title);

        this.dataText = findViewById(R.id.data);
        this.dataUnitText = findViewById(R.id.data_unit);
        this.dataUpButton = findViewById(R.id.data_up);
        this.dataDownButton = findViewById(R.id.data_down);

        this.setButton = findViewById(R.id.set);
    }

    private void loadCycleLength() {
        // The suggestion setting is reset with 0 first, and the starting value then comes from
        // calcCycleLength with a new, empty PeriodCompat.
        AppSettings.resetCycleLengthSuggestion(context, 0);
        cycleLength = AppSettings.periodHelper.calcCycleLength(context, new PeriodCompat());
    }

    private void bindListeners() {
        title.setText(context.getString(R.string.your_cycle_length));

        // data
        dataText.setText(String.valueOf(cycleLength));
        // Number and unit label are always updated together; every button below repeats both
        // calls.
        dataUnitText.setText(CycleFormatter.formatCycleLength(cycleLength, context));

        dataUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up stops at 250 and down stops at 1, so the value stays within 1..250 however
                // often they are pressed.
                if (cycleLength < 250) {
                    cycleLength++;
                    dataText.setText(String.valueOf(cycleLength));
                    dataUnitText.setText(CycleFormatter.formatCycleLength(cycleLength, context));
                }
            }
        });

        dataDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cycleLength > 1) {
                    cycleLength--;
                    dataText.setText(String.valueOf(cycleLength));
                    dataUnitText.setText(CycleFormatter.formatCycleLength(cycleLength, context));
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds are exclusive: 21 to 36 are applied directly, while 20 or 37 open
                // the warning.
                if (cycleLength > 20 && cycleLength < 37) {
                    applyCycleLength(cycleLength);
                } else {
                    showShortCycleWarning(cycleLength);
                }
            }
        });
    }

    /**
     * 显示周期短预警对话框 (cycleLength <= 20 or cycleLength >= 37)
     */
    private void showShortCycleWarning(final int days) {
        try {
            AppAlertDialogBuilder builder2 = new AppAlertDialogBuilder(context);
            // The tip resource is chosen from days by selectShortTip, and the value is underlined
            // before being passed as its format argument.
            String content2 = context.getString(
                    CycleFormatter.selectShortTip(context, days, R.string.cycle_short_tip_1, R.string.cycle_short_tip, R.string.cycle_short_tip_2),
                    "<u>" + days + "</u>"
            );
            AppConfig config = AppConfig.getInstance();
            // The same error code, base plus offset from AppConfig, is shown in red, sent with
            // each button's analytics event and written to the log.
            String errorCode2 = "<br><br>"
                    + context.getString(R.string.error_code)
                    + " : <font color='red'>" + (config.errorCodeBase + config.errorCodeOffset) + "</font>";
            // Html.fromHtml ignores plain newlines, so they become <br> before the error code
            // markup is appended.
            builder2.setMessage(Html.fromHtml(content2.replace("\n", "<br>") + errorCode2));
            builder2.setNegativeButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Continue keeps the out-of-range value and saves it exactly as if it had
                    // passed the check.
                    applyCycleLength(days);
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                            "" + (config.errorCodeBase + config.errorCodeOffset), "Continue", null);
                }
            });
            builder2.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Change saves nothing; it puts 28 back into the picker so the user can press
                    // Set again.
                    cycleLength = 28;
                    dataText.setText(String.valueOf(cycleLength));
                    dataUnitText.setText(CycleFormatter.formatCycleLength(cycleLength, context));
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                            "" + (config.errorCodeBase + config.errorCodeOffset), "Change", null);
                }
            });
            builder2.create();
            builder2.show();
            // Recorded as soon as the warning is shown, before any button is pressed, with the
            // rejected day count as the label.
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode",
                    "" + (config.errorCodeBase + config.errorCodeOffset), "" + days, null);
            PeriodLogger.getInstance().logError(context, config.errorCodeBase + config.errorCodeOffset + " input period length " + days);
        } catch (Exception exception) {
            // Any exception while building or showing the warning is reported and swallowed, so
            // nothing is saved on that path.
            AnalyticsHelper.getInstance().reportError(context, "CalendarActivity", 11, exception, "");
            exception.printStackTrace();
        }
    }

    private void applyCycleLength(int days) {
        AppSettings.setCycleLength(context, days);
        AppSettings.saveCycleSettings(context);

        // Only a first entry that is a recorded, not predicted, period gets its length
        // recalculated and saved; an empty list skips this step.
        List<PeriodCompat> periodList = AppSettings.periodList;
        if (periodList.size() > 0 && !periodList.get(0).isPredicted()) {
            periodList.get(0).setPeriodLength(AppSettings.periodHelper.calcCycleLength(context, periodList.get(0)));
            AppSettings.periodHelper.saveCycle(context, periodList.get(0));
        }
        try {
            // Dismiss failures are only printed, so the settings saved above are kept even if
            // closing throws.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //记录打点，弹框错误数据
        if (days <= 10) {
            // Values of 10 or less can only arrive through the warning's Continue, since the
            // direct path needs 21 or more.
            AnalyticsHelper.getInstance().sendEvent(context, "周期过短分析", "周期长度设置对话框", "" + days, null);
        }
    }

}
