/*
 * Edits one day's body temperature, shown in the saved unit (0 for Celsius, otherwise Fahrenheit)
 * with the unit letter after the number. onCreate binds the views, loads the passed Cell and
 * writes its note amount into the field, then wires the touch, unit, clear and done handlers. The
 * note amount and the last-temperature setting hold Celsius: displayTemperature converts to
 * Fahrenheit for display, and saveTemperature converts back before storing. Done, the toolbar home
 * button and the back key all go through saveTemperature, which finishes only when the text parses
 * and is zero or lies inside the current unit's range.
 */
package com.jalravia.period.subnote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.model.Cell;
import com.jalravia.period.theme.ThemeColors;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NoteTempActivity extends BaseSettingActivity {

    /**
     * Inclusive Celsius bounds checked by saveTemperature; any nonzero value outside them opens
     * the invalid-input dialog instead of saving.
     */
    private final int maxCelsius = 50;                     //摄氏度上限
    private final int minCelsius = 30;
    /**
     * Inclusive Fahrenheit bounds for the same check; they match the Celsius ones, since 30 × 9 /
     * 5 + 32 = 86 and 50 × 9 / 5 + 32 = 122.
     */
    private final int maxFahrenheit = 122;                 //华氏度上限
    private final int minFahrenheit = 86;

    private EditText temp;                                  //体温数值控件
    private RelativeLayout tempC_layout, tempF_layout;
    private TextView tempC, tempF;                          //温度单位
    private TextView tag_clear, tag_done;

    /**
     * Read from the "cell" extra; its note is updated in place and saved, and its date, amount and
     * id go back in the result intent.
     */
    private Cell cell;                                      //当前日期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_entry_temp);
        // The views must be bound before loadCell writes the stored temperature into the text
        // field.
        initViews();
        loadCell();
        setupListeners();
    }

    public void initViews(){
        temp = (EditText) findViewById(R.id.temp);
        tempC_layout = (RelativeLayout) findViewById(R.id.temp_unit_C_layout);
        tempC = (TextView) findViewById(R.id.temp_unit_C);
        tempF_layout = (RelativeLayout) findViewById(R.id.temp_unit_F_layout);
        tempF = (TextView) findViewById(R.id.temp_unit_F);
        tag_clear = (TextView) findViewById(R.id.clear);
        tag_clear.setTextColor(ThemeColors.getThemeColor(this));
        tag_done = (TextView) findViewById(R.id.done);
        tag_done.setTextColor(ThemeColors.getThemeColor(this));
    }

    public void loadCell(){
        // Cast without a null check, so callers must pass a Cell under "cell".
        cell = (Cell) getIntent().getSerializableExtra("cell");
        displayTemperature();
    }

    public void setupListeners(){
        setToolbarTitle(getString(R.string.notelist_temp));
        temp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Strips the unit letter so the field can be edited as a bare number, e.g. "36.5C"
                // becomes "36.5" and "37.00C" becomes "37.0". Returning false below lets the
                // EditText handle the touch as usual.
                temp.requestFocus();

                //移除后面的字母C或F
                if (temp.getText() != null) {
                    String tmp = temp.getText().toString().trim().replace(getString(R.string.F), "").replace(getString(R.string.C), "");
                    if (!tmp.equals("") && !tmp.equals(".")) {

                        try {
                            Double d = Double.parseDouble(tmp);
                            // A zero reading, such as the "0.0C" written by clear, empties the
                            // field so typing starts fresh.
                            if (d == 0) {
                                temp.setText("");
                            } else {
                                temp.setText(String.valueOf(d));
                            }
                            // Puts the cursor after the last digit once the text has been
                            // rewritten.
                            temp.setSelection(temp.getText().toString().length());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }


                //强制显示键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(temp, 0);
                return false;
            }
        });

        // Highlights the stored unit's toggle on opening; displayTemperature has already formatted
        // the text for that unit.
        updateUnitViews(AppSettings.getTemperatureUnit(this));


        tempC_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both toggles pass fromInput true, so the shown value is converted into the new
                // unit.
                switchUnit(0, true);
            }
        });

        tempF_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchUnit(1, true);
            }
        });

        tag_clear.setText(getString(R.string.clear).toUpperCase());
        tag_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.clearFocus();
                // Writes zero with the current unit letter; saving zero skips the range check and
                // stores 0 as the amount.
                temp.setText("0.0" + (AppSettings.getTemperatureUnit(NoteTempActivity.this) == 0 ? getString(R.string.C) : getString(R.string.F)));
            }
        });

        tag_done.setText(getString(R.string.done).toUpperCase());
        tag_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemperature();
            }
        });
    }

    //返回输入框温度显示
    private void displayTemperature(){
        // Fills the field from the note's Celsius amount. If the note has no reading the last
        // saved temperature is used, and with neither a default of "37.00C" or "98.60F" is shown.
        temp.clearFocus();

        double a = cell.getNote().getAmount();
        double veryLast = AppSettings.getLastTemperature(this);
        if (a <= 0.0 && veryLast > 0.0) {
            a = veryLast;
        }

        if (a > 0) {
            if (AppSettings.getTemperatureUnit(this) == 0) {    //是摄氏度，即直接显示
                BigDecimal value = new BigDecimal(a).setScale(2, RoundingMode.HALF_UP);
                // String.valueOf would print "37.0", so this value is written out to keep two
                // decimals; other values show as valueOf gives them, e.g. 36.5 as "36.5".
                if(value.doubleValue() == 37.0){
                    temp.setText(37 + ".00" + getString(R.string.C));
                }else {
                    temp.setText(String.valueOf(value.doubleValue()) + getString(R.string.C));
                }
            } else {                                                       //是华氏度，算出结果四舍五入展示
                BigDecimal cT = new BigDecimal(a);
                // Celsius to Fahrenheit at five decimals, e.g. 37 × 9 = 333, / 5 = 66.60000, + 32
                // = 98.60000, then rounded to 98.60 below.
                BigDecimal fT = cT.multiply(new BigDecimal(9)).divide(new BigDecimal(5), 5, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(32.0));
                BigDecimal value = fT.setScale(2, RoundingMode.HALF_UP);
                // As in the Celsius branch, 98.6 would print as "98.6", so it is written out as
                // "98.60".
                if(value.doubleValue() == 98.60){
                    temp.setText(98 + ".60" + getString(R.string.F));
                }else {
                    temp.setText(String.valueOf(value.doubleValue()) + getString(R.string.F));
                }

            }
        }else{
            if(AppSettings.getTemperatureUnit(this) == 0) {
                temp.setText(37 + ".00" + getString(R.string.C));
            }else {
                temp.setText(98 + ".60" + getString(R.string.F));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button saves like done; on invalid input the activity stays
                // open behind the dialog.
                saveTemperature();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //确定保存温度
    private void saveTemperature(){

        // Hides the keyboard first so it does not cover the dialog or linger after the screen
        // closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(temp.getWindowToken(), 0);

        //移除后面的字母C或F
        String tmp = temp.getText().toString().trim().replace(getString(R.string.F), "").replace(getString(R.string.C), "");

        try {
            // An empty or lone-dot field counts as zero, which clears the stored reading rather
            // than failing to parse.
            if (tmp.equals("") || tmp.equals(".")) {
                tmp = "0";
            }
            double result = Double.parseDouble(tmp);
            BigDecimal value = new BigDecimal(result);

            // Zero bypasses both range checks and is stored as zero in either unit.
            if (result != 0) {
                if (AppSettings.getTemperatureUnit(this) == 0) {
                    if (result < minCelsius || result > maxCelsius) {
                        //提示输入错误
                        showInvalidDialog();
                        return;
                    }

                } else {
                    //提示输入错误
                    if (result < minFahrenheit || result > maxFahrenheit) {
                        showInvalidDialog();
                        return;
                    }
                    // Fahrenheit input is stored in Celsius, e.g. 100.4 − 32 = 68.4, × 5 = 342, /
                    // 9 ≈ 38.00000; Celsius input is stored as parsed, without rounding.
                    value = value.add(new BigDecimal(-32)).multiply(new BigDecimal(5)).divide(new BigDecimal(9), 5, BigDecimal.ROUND_HALF_UP);
                }
            }

            //保存新温度到数据库中
            AppSettings.setLastTemperature(this, value.floatValue());
            cell.getNote().setAmount(value.doubleValue());
            AppSettings.dateUtils.saveNote(this, AppSettings.passwordStore, cell.getNote());
        } catch (NumberFormatException e) {
            // Only a parse failure lands here; it is reported to analytics and the same
            // invalid-input dialog is shown.
            AnalyticsHelper.getInstance().reportError(this, "NoteTempActivity", 2, e, "");
            e.printStackTrace();
            showInvalidDialog();
            return;
        }

        // Reached only after a successful save; every early return above leaves the activity open.
        finishWithResult();
    }

    private void finishWithResult(){
        // Moves item "4," to the front of the recent-items list, e.g. "2,4,7," becomes "4,2,7,";
        // replace removes every "4," found first.
        AppSettings.setRecentNoteItems(this, "4," + AppSettings.getRecentNoteItems(this).replace("4,", ""));
        Intent intent = new Intent();
        intent.putExtra("date", cell.getNote().getDate());
        // Returns the stored Celsius amount, not the text shown in the field.
        intent.putExtra("temp", cell.getNote().getAmount());
        intent.putExtra("_id", cell.getNote().getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showInvalidDialog(){
        // OK reopens the unit picker with fromInput false, so the typed number is kept and read in
        // whichever unit is chosen; cancel resets the field to zero.
        temp.clearFocus();
        AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
        appAlertDialogBuilder.setTitle(getString(R.string.tip));
        if(AppSettings.getTemperatureUnit(this) == 0) {
            appAlertDialogBuilder.setMessage(getString(R.string.temp_error_content_c));
        }else {
            appAlertDialogBuilder.setMessage(getString(R.string.temp_error_content_f));
        }
        appAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showUnitPicker(false);
            }
        });
        appAlertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                temp.setText("0.0" + (AppSettings.getTemperatureUnit(NoteTempActivity.this) == 0 ? getString(R.string.C) : getString(R.string.F)));
            }
        });
        appAlertDialogBuilder.create().show();
    }

    /**
     * Changes the stored unit and, when fromInput is true, converts the shown number; picking the
     * current unit does nothing. The unit is saved before the text is rewritten, so clear and the
     * dialogs use the new letter at once.
     */
    private void switchUnit(int degree, boolean fromInput){
        temp.clearFocus();
        if (AppSettings.getTemperatureUnit(this) != degree) {
            AppSettings.setTemperatureUnit(this, degree);
            //移除后面的字母C或F
            String tmp = temp.getText().toString().trim().replace(getString(R.string.F), "").replace(getString(R.string.C), "");

            // Empty text converts as zero; toward Celsius that gives a negative result, which is
            // shown as "0.0C".
            if (tmp.equals("") || tmp.equals(".")) {
                tmp = "0";
            }

            double old = Double.parseDouble(tmp);
            BigDecimal cT = new BigDecimal(old);
            if (degree == 0) {
                //切换到摄氏度
                if (fromInput) {
                    // Fahrenheit to Celsius, e.g. 98.6 − 32 = 66.6, × 5 = 333, / 9 = 37.00, shown
                    // as "37.0C".
                    BigDecimal cf = cT.add(new BigDecimal(-32.0)).multiply(new BigDecimal(5)).divide(new BigDecimal(9), 5, BigDecimal.ROUND_HALF_UP).setScale(2, RoundingMode.HALF_UP);
                    if (cf.doubleValue() < 0.0) {
                        temp.setText("0.0" + getString(R.string.C));
                    }else {
                        temp.setText(String.valueOf(cf.doubleValue()) + getString(R.string.C));
                    }
                }

            } else {
                if (fromInput) {
                    // Celsius to Fahrenheit, e.g. 36.5 × 9 / 5 + 32 = 97.70, shown as "97.7F".
                    BigDecimal fT = cT.multiply(new BigDecimal(9)).divide(new BigDecimal(5), 5, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(32.0)).setScale(2, RoundingMode.HALF_UP);
                    // Negative results and a cleared zero show as zero.
                    if(fT.doubleValue() < 0.0 || old == 0){
                        temp.setText("0.0" + getString(R.string.F));
                    }else {
                        temp.setText(String.valueOf(fT.doubleValue()) + getString(R.string.F));
                    }
                }
            }
            updateUnitViews(degree);
            // Logs the chosen unit only when it actually changed; pageName comes from setPageName.
            AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "选择体温单位", "" + degree, null);
        }
    }

    /**
     * Gives the selected unit's toggle the "on" background; 0 selects Celsius and any other value
     * Fahrenheit.
     */
    private void updateUnitViews(int degree){
        if (degree == 0) {
            tempC.setTextColor(Color.parseColor("#FFFFFF"));
            tempC.setBackgroundResource(R.drawable.npc_bg_unit_on);
            tempF.setTextColor(Color.parseColor("#979797"));
            tempF.setBackgroundResource(R.drawable.npc_bg_unit);
        } else {
            tempC.setTextColor(Color.parseColor("#979797"));
            tempC.setBackgroundResource(R.drawable.npc_bg_unit);
            tempF.setTextColor(Color.parseColor("#FFFFFF"));
            tempF.setBackgroundResource(R.drawable.npc_bg_unit_on);
        }
    }

    /**
     * Lists the units from the resource array with the stored one checked; the tapped index goes
     * to switchUnit as the unit, so index 0 must be Celsius.
     */
    private void showUnitPicker(final boolean updateValue){
        AppAlertDialog.AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
        appAlertDialogBuilder.setTitle(getString(R.string.temperature_unit));
        appAlertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.temperature_unit), AppSettings.getTemperatureUnit(this), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchUnit(which, updateValue);
                dialog.dismiss();
            }
        });
        appAlertDialogBuilder.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Saves instead of closing directly; returning true consumes the key, so the activity ends
        // only through finishWithResult.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            saveTemperature();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
        // Page name reported with this screen's analytics events.
        pageName = "体温输入页面";
    }
}
