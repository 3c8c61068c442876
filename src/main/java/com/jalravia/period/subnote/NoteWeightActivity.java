/*
 * Lets the user view and edit the weight and height stored on a calendar note, shows a BMI gauge
 * from them, and saves them back. onCreate runs initViews, initData and initListeners in that
 * order: the units are loaded from AppSettings, then the note's values (or the last saved ones)
 * fill the fields, then listeners are attached. Every text change in the four edit fields
 * recomputes the BMI through readWeightKg and readHeightCm, which turn the displayed text back
 * into stored units. Done, the toolbar home button and the back key all go through onDone, which
 * validates, writes the note and AppSettings, and returns the result.
 */
package com.jalravia.period.subnote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.UnitConverter;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.setting.ForumActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.BMIView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class NoteWeightActivity extends BaseSettingActivity {
    private EditText weightEdit;
    private RelativeLayout weightKgLayout;
    private TextView weightKgText;
    private RelativeLayout weightLbLayout;
    private TextView weightLbText;
    private LinearLayout heightCmLayout;
    private EditText heightCmEdit;
    private LinearLayout heightInLayout;
    private EditText feetEdit;
    private EditText inchesEdit;
    private RelativeLayout heightCmUnitLayout;
    private TextView heightCmUnitText;
    private RelativeLayout heightInUnitLayout;
    private TextView heightInUnitText;
    private LinearLayout forumLayout;
    private RelativeLayout bmiTitleLayout;
    private TextView bmiSwitch;
    private LinearLayout bmiViewLayout;
    private TextView clearButton;
    private TextView doneButton;

    /**
     * Note being edited, taken from the launching Intent; populateFromNote, saveWeightHeight and
     * returnResult all dereference it, so the Intent must carry a Cell under "cell".
     */
    private Cell cell;
    /**
     * Mirrors the persisted BMI-visibility setting and is flipped by taps on the BMI title row.
     */
    private boolean bmiVisible;
    private BMIView bmiView;
    /**
     * Filled only in onDone, just before saveWeightHeight reads it; elsewhere the code reads the
     * fields' text directly.
     */
    private double weightKg;
    private double heightCm;
    /**
     * Last BMI computed by updateBmi, or 0 when weight or height is missing.
     */
    private double bmiValue;
    /**
     * Height unit code; 3 switches to the feet-and-inches fields, 0 and 2 highlight the cm button,
     * 1 and 3 the inch button.
     */
    private int heightUnit;
    /**
     * Weight unit code: 1 is kg and 0 is lb, judging by the suffixes the code appends.
     */
    private int weightUnit;
    /**
     * Value of the "from" extra, 0 when absent; 1 makes returnResult also open the report screen.
     */
    private int fromSource;

    @Override
    public void setPageName() {
        pageName = "体重输入界面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_entry_weight);
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {
        weightEdit = (EditText) findViewById(R.id.weight);
        weightKgLayout = (RelativeLayout) findViewById(R.id.weight_unit_kg_layout);
        weightKgText = (TextView) findViewById(R.id.weight_unit_kg);
        weightLbLayout = (RelativeLayout) findViewById(R.id.weight_unit_lb_layout);
        weightLbText = (TextView) findViewById(R.id.weight_unit_lb);
        heightCmLayout = (LinearLayout) findViewById(R.id.height_cm_layout);
        heightCmEdit = (EditText) findViewById(R.id.height);
        heightInLayout = (LinearLayout) findViewById(R.id.height_in_layout);
        feetEdit = (EditText) findViewById(R.id.ft);
        inchesEdit = (EditText) findViewById(R.id.in);
        heightCmUnitLayout = (RelativeLayout) findViewById(R.id.height_unit_cm_layout);
        heightCmUnitText = (TextView) findViewById(R.id.height_unit_cm);
        heightInUnitLayout = (RelativeLayout) findViewById(R.id.height_unit_in_layout);
        heightInUnitText = (TextView) findViewById(R.id.height_unit_in);
        forumLayout = (LinearLayout) findViewById(R.id.forum_layout);
        bmiTitleLayout = (RelativeLayout) findViewById(R.id.bmi_title_layout);
        bmiSwitch = (TextView) findViewById(R.id.bmi_switch);
        bmiViewLayout = (LinearLayout) findViewById(R.id.bmi_view_layout);
        bmiView = new BMIView(this);
        bmiViewLayout.addView(bmiView);
        clearButton = (TextView) findViewById(R.id.clear);
        clearButton.setTextColor(ThemeColors.getThemeColor(this));
        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setTextColor(ThemeColors.getThemeColor(this));
    }

    /**
     * Units must be loaded by refreshUnitViews before populateFromNote, because the note's values
     * are formatted in the current units.
     */
    public void initData() {
        refreshUnitViews();

        Intent intent = getIntent();
        cell = (Cell) intent.getSerializableExtra("cell");
        fromSource = intent.getIntExtra("from", 0);
        populateFromNote();
    }

    /**
     * Listeners are attached after initData has filled the fields, so the initial setText calls
     * never reach WeightWatcher; that is why populateFromNote calls updateBmi itself.
     */
    public void initListeners() {
        setToolbarTitle(getString(R.string.notelist_weight));
        weightEdit.addTextChangedListener(new WeightWatcher());
        // On touch the unit suffix is stripped so the user edits a bare number, and a zero weight
        // becomes an empty field; returning false lets the normal touch handling place the cursor.
        weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                weightEdit.requestFocus();
                double kg = readWeightKg();
                if (kg == 0) {
                    weightEdit.setText("");
                } else {
                    weightEdit.setText(UnitConverter.format(2, UnitConverter.toDisplayWeight(kg, weightUnit)));
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightEdit, 0);
                return false;
            }
        });
        // When focus leaves, the field is rewritten from its parsed value with two decimals and
        // the unit suffix, so a bare typed number regains its suffix.
        weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    weightEdit.setText(UnitConverter.format(2, UnitConverter.toDisplayWeight(readWeightKg(), weightUnit)) + getString(weightUnit == 0 ? R.string.lb : R.string.kg));
                }
            }
        });
        weightKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weight is read before weightUnit changes, because readWeightKg interprets
                // the text in the current unit; reading afterwards would convert the old number as
                // if it were already in the new unit.
                if (weightUnit != 1) {
                    double kg = readWeightKg();
                    weightUnit = 1;
                    // The unit is persisted before refreshUnitViews, because that method reloads
                    // weightUnit and heightUnit from AppSettings and would otherwise restore the
                    // old unit.
                    AppSettings.setWeightUnit(NoteWeightActivity.this, weightUnit);
                    weightEdit.setText(UnitConverter.format(2, UnitConverter.toDisplayWeight(kg, weightUnit)) + getString(R.string.kg));
                    refreshUnitViews();
                    AnalyticsHelper.getInstance().sendEventByMode(NoteWeightActivity.this, pageName, "", String.valueOf(1), null);
                }
            }
        });
        weightLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightUnit != 0) {
                    double kg = readWeightKg();
                    weightUnit = 0;
                    AppSettings.setWeightUnit(NoteWeightActivity.this, weightUnit);
                    weightEdit.setText(UnitConverter.format(2, UnitConverter.toDisplayWeight(kg, weightUnit)) + getString(R.string.lb));
                    refreshUnitViews();
                    AnalyticsHelper.getInstance().sendEventByMode(NoteWeightActivity.this, pageName, "", String.valueOf(0), null);
                }
            }
        });
        heightCmEdit.addTextChangedListener(new WeightWatcher());
        heightCmEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same editing rule as the weight field: a zero height clears the field, otherwise
                // the parsed value is shown and the cursor is moved to the end.
                heightCmEdit.requestFocus();
                double height = readHeightCm();
                if (height == 0) {
                    heightCmEdit.setText("");
                } else {
                    heightCmEdit.setText(String.valueOf(height));
                }
                heightCmEdit.setSelection(heightCmEdit.getText().toString().length());
                return false;
            }
        });
        heightCmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    heightCmEdit.setText(UnitConverter.format(1, UnitConverter.toDisplayHeight(readHeightCm(), heightUnit))
                            + getString(R.string.cm));
                }
            }
        });
        feetEdit.addTextChangedListener(new WeightWatcher());
        feetEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                feetEdit.requestFocus();
                // Feet are parsed as an integer; text such as "5.5" throws, is reported, and
                // leaves the field as it was.
                if (feetEdit.getText() != null) {
                    String edit = feetEdit.getText().toString().trim().replace(getString(R.string.ft),
                            "");
                    if (!edit.equals("") && !edit.equals(".")) {
                        try {
                            Integer value = Integer.parseInt(edit);
                            if (value == 0) {
                                feetEdit.setText("");
                            } else {
                                feetEdit.setText(String.valueOf(value));
                            }
                        } catch (NumberFormatException e) {
                            AnalyticsHelper.getInstance().reportError(NoteWeightActivity.this, "NoteWeightActivity", 1, e, "");
                            e.printStackTrace();
                        }
                    }
                    feetEdit.setSelection(feetEdit.getText().toString().length());
                }
                return false;
            }
        });
        feetEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Feet are the whole part of the total inches divided by 12, e.g. 66.5 in
                    // gives 5.
                    int ft = (int) (UnitConverter.toDisplayHeight(readHeightCm(), heightUnit) / 12);
                    feetEdit.setText(String.valueOf(ft) + getString(R.string.ft));
                }
            }
        });
        inchesEdit.addTextChangedListener(new WeightWatcher());
        // Inches accept decimals, unlike feet, so the value is parsed as a double and shown as,
        // for example, "6.5".
        inchesEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inchesEdit.requestFocus();
                if (inchesEdit.getText() != null) {
                    String edit = inchesEdit.getText().toString().trim().replace(
                            getString(R.string.inch_short), "");
                    if (!edit.equals("") && !edit.equals(".")) {
                        try {
                            Double value = Double.parseDouble(edit);
                            if (value == 0) {
                                inchesEdit.setText("");
                            } else {
                                inchesEdit.setText(String.valueOf(value));
                            }
                        } catch (NumberFormatException e) {
                            AnalyticsHelper.getInstance().reportError(NoteWeightActivity.this, "NoteWeightActivity", 3, e, "");
                            e.printStackTrace();
                        }
                    }
                    inchesEdit.setSelection(inchesEdit.getText().toString().length());
                }
                return false;
            }
        });
        inchesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    double height = UnitConverter.toDisplayHeight(readHeightCm(), heightUnit);
                    // Inches are the remainder after whole feet, rounded half-even to one decimal:
                    // 66.5 in leaves 6.5.
                    BigDecimal b = new BigDecimal(height % 12).setScale(1, BigDecimal.ROUND_HALF_EVEN);
                    inchesEdit.setText(String.valueOf(b.doubleValue())
                            + getString(R.string.inch_short));
                }
            }
        });
        heightCmUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching height units follows the weight-unit order: read the height in the old
                // unit, clear all three fields, persist the new unit, restyle the buttons, then
                // redraw the value with showHeight in the new layout.
                if (heightUnit != 0) {
                    double cm = readHeightCm();
                    feetEdit.setText("");
                    inchesEdit.setText("");
                    heightCmEdit.setText("");
                    heightUnit = 0;
                    AppSettings.setHeightUnit(NoteWeightActivity.this, heightUnit);
                    refreshUnitViews();
                    showHeight(cm);
                    AnalyticsHelper.getInstance().sendEventByMode(NoteWeightActivity.this, pageName, "", String.valueOf(0), null);
                }
            }
        });
        heightInUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heightUnit != 3) {
                    double cm = readHeightCm();
                    feetEdit.setText("");
                    inchesEdit.setText("");
                    heightCmEdit.setText("");
                    heightUnit = 3;
                    AppSettings.setHeightUnit(NoteWeightActivity.this, heightUnit);
                    refreshUnitViews();
                    showHeight(cm);
                    AnalyticsHelper.getInstance().sendEventByMode(NoteWeightActivity.this, pageName, "", String.valueOf(3), null);
                }
            }
        });

        forumLayout.setVisibility(View.GONE);
        if (locale.getLanguage().toLowerCase().equals("")) {
            forumLayout.setVisibility(View.VISIBLE);
            forumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NoteWeightActivity.this, ForumActivity.class);
                    intent.putExtra("Type", 4);
                    startActivity(intent);
                }
            });
        } else {
            forumLayout.setVisibility(View.GONE);
        }

        // bmiValue was already set by updateBmi in populateFromNote, so this check uses the loaded
        // values: the gauge opens only if the setting allows it and the BMI is either absent (0)
        // or between 15 and 40 inclusive.
        bmiVisible = AppSettings.isBmiVisible(this);
        if (bmiVisible && (bmiValue == 0 || bmiValue >= 15 && bmiValue <= 40)) {
            showBmi();
        } else {
            hideBmi();
        }
        // Each tap flips the visibility and stores it so the next visit opens the same way.
        bmiTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmiVisible) {
                    bmiVisible = false;
                    hideBmi();
                } else {
                    bmiVisible = true;
                    showBmi();
                }
                AppSettings.setBmiVisible(NoteWeightActivity.this, bmiVisible);
            }
        });
        bmiView.setViewBackGroundColor("");
        bmiView.setUnitTextColor("");
        bmiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The larger view receives the value the gauge currently holds, not a recomputed
                // one.
                Intent intent = new Intent(NoteWeightActivity.this, BMIBigViewActivity.class);
                intent.putExtra("bmiValue", bmiView.getBMIValue());
                startActivity(intent);
                AnalyticsHelper.getInstance().sendEventByMode(NoteWeightActivity.this, pageName, "", "", null);
            }
        });

        clearButton.setText(getString(R.string.clear).toUpperCase());
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared before the zero values are written, because losing focus makes
                // the focus listeners rewrite each field; done afterwards, that rewrite could
                // replace the cleared text.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
                feetEdit.clearFocus();
                inchesEdit.clearFocus();
                heightCmEdit.clearFocus();
                weightEdit.clearFocus();
                weightEdit.setText(UnitConverter.format(2, UnitConverter.toDisplayWeight(0, weightUnit))
                        + getString(weightUnit == 0 ? R.string.lb : R.string.kg));
                showHeight(0);
            }
        });
        doneButton.setText(getString(R.string.done).toUpperCase());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });
    }

    /**
     * Loads the note into the fields with the keyboard hidden and focus cleared, so that no focus
     * listener reformats over the values set here.
     */
    private void populateFromNote() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
        feetEdit.clearFocus();
        inchesEdit.clearFocus();
        heightCmEdit.clearFocus();
        weightEdit.clearFocus();
        // The note's ratio value is used as the stored weight; a value of 0 or less falls back to
        // the last saved weight, when one above 0 exists.
        double weightKg = cell.getNote().getRatio();
        double weightDefault = AppSettings.getLastWeight(this);
        weightKg = (weightKg <= 0 && weightDefault > 0) ? weightDefault : weightKg;
        weightEdit.setText(UnitConverter.format(2, UnitConverter.toDisplayWeight(weightKg, weightUnit)) + getString(weightUnit == 0 ? R.string.lb : R.string.kg));

        double height = cell.getNote().getHeight();
        double heightDefault = AppSettings.getLastHeight(this);
        // Height uses the same fallback rule, taking the last saved height only when the note has
        // none.
        height = (height <= 0 && heightDefault > 0) ? heightDefault : height;
        showHeight(height);
        bmiView.setViewBackGroundColor("");
        bmiView.setUnitTextColor("");
        updateBmi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes a stored height into whichever layout the current unit needs, showing the cm row by
     * default and the feet/inch row only for unit 3. For example, 66.5 display inches become "5"
     * feet and "6.5" inches.
     */
    private void showHeight(double cm) {
        heightCmLayout.setVisibility(View.VISIBLE);
        heightInLayout.setVisibility(View.GONE);
        if (heightUnit == 3) {
            heightCmLayout.setVisibility(View.GONE);
            heightInLayout.setVisibility(View.VISIBLE);

            double in = UnitConverter.toDisplayHeight(cm, heightUnit);
            BigDecimal b = new BigDecimal(in % 12).setScale(1, BigDecimal.ROUND_HALF_EVEN);

            int ft = (int) (in / 12);
            feetEdit.setText(String.valueOf(ft) + getString(R.string.ft));
            inchesEdit.setText(String.valueOf(b.doubleValue()) + getString(R.string.inch_short));
        } else {
            heightCmEdit.setText(UnitConverter.format(1, UnitConverter.toDisplayHeight(cm, heightUnit))
                    + getString(R.string.cm));
        }
    }

    /**
     * Recomputes the BMI from the parsed field text on every edit; a missing or non-positive
     * weight or height sets it to 0 so the gauge shows no value.
     */
    private void updateBmi() {
        double weightKg = readWeightKg();
        double heightCm = readHeightCm();
        if (weightKg <= 0 || heightCm <= 0) {
            bmiValue = 0;
            bmiView.setBMIValue(bmiValue);
            return;
        }

        double weight = weightKg / 2.2046226218488;
        // Height is divided by 100 and squared in the BMI denominator.
        double height = heightCm / 100;
        if (height != 0) {
            bmiValue = weight / (height * height);
            bmiView.setBMIValue(bmiValue);
        }
    }

    /**
     * Shared by all four edit fields; only onTextChanged does work, so each keystroke refreshes
     * the BMI.
     */
    class WeightWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateBmi();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Reads both values in stored units and saves only if neither is negative and the weight does
     * not exceed 2200; otherwise a toast is shown and the screen stays open. Text that fails to
     * parse reads as 0, so it passes and is saved as 0.
     */
    private void onDone() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
        weightKg = readWeightKg();
        heightCm = readHeightCm();

        if (weightKg < 0 || heightCm < 0) {
            showInvalidInput();
        } else if (weightKg > 2200.0) {
            showInvalidInput();
        } else {
            saveWeightHeight();
            returnResult();
        }
    }

    private void saveWeightHeight() {
        // Moves item "3," to the front of the recent-items list by removing it and prepending it,
        // so "1,3,5," becomes "3,1,5," and it never appears twice.
        String infoStrings = "3," + AppSettings.getRecentItems(this).replace("3,", "");
        AppSettings.setRecentItems(this, infoStrings);
        // The values are stored both as the defaults for the next visit and on the note, and the
        // note is then written to the database before returnResult reads it.
        AppSettings.setLastWeight(this, (float) weightKg);
        cell.getNote().setRatio(weightKg);
        AppSettings.setLastHeight(this, (float) heightCm);
        cell.getNote().setHeight(heightCm);
        AppSettings.noteDao.updateNote(this, AppSettings.database, cell.getNote());
    }

    /**
     * showBmi and hideBmi also swap the toggle label, so the label always offers the opposite
     * action.
     */
    private void showBmi() {
        bmiView.setVisibility(View.VISIBLE);
        bmiSwitch.setText(getString(R.string.hide));
        AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "", "", null);
    }

    private void hideBmi() {
        bmiView.setVisibility(View.GONE);
        bmiSwitch.setText(getString(R.string.show));
        AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "", "", null);
    }

    /**
     * The caller receives the note's date, weight, height and id; when opened with from=1 the
     * report screen is also started on tab 2 before this screen finishes.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("date", cell.getNote().getDate());
        data.putExtra("weight", cell.getNote().getRatio());
        data.putExtra("height", cell.getNote().getHeight());
        data.putExtra("_id", cell.getNote().getId());
        setResult(RESULT_OK, data);

        if (fromSource == 1) {
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("tab", 2);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Strips either weight suffix, treats empty text or a lone "." as 0, and converts from the
     * current display unit to the stored unit; any parse failure is reported and yields 0.
     */
    private double readWeightKg() {
        double weight;
        String edit;
        try {
            edit = weightEdit.getText().toString().trim().replace(getString(R.string.kg), "")
                    .replace(getString(R.string.lb), "");
            edit = (edit.equals("") || edit.equals(".")) ? "0" : edit;
            weight = UnitConverter.toStoredWeight(Double.parseDouble(edit), weightUnit);
        } catch (NumberFormatException e) {
            AnalyticsHelper.getInstance().reportError(this, "NoteWeightActivity", 8, e, "");
            e.printStackTrace();
            weight = 0;
        }
        return weight;
    }

    /**
     * In cm mode the field is parsed directly; in feet/inch mode the total is ft * 12 + in, e.g. 5
     * ft and 6.5 in give 66.5, before conversion to the stored unit. A parse failure leaves height
     * at 0, because it is assigned only after both parts parse.
     */
    private double readHeightCm() {
        double height = 0;
        String edit;
        try {
            if (heightUnit != 3) {
                edit = heightCmEdit.getText().toString().trim().replace(getString(R.string.cm), "");
                edit = (edit.equals("") || edit.equals(".")) ? "0" : edit;
                height = Double.parseDouble(edit);
            } else {
                edit = feetEdit.getText().toString().trim().replace(getString(R.string.ft), "");
                edit = (edit.equals("") || edit.equals(".")) ? "0" : edit;
                int ft = Integer.parseInt(edit);
                edit = inchesEdit.getText().toString().trim().replace(getString(R.string.inch_short), "");
                edit = (edit.equals("") || edit.equals(".")) ? "0" : edit;
                double in = Double.parseDouble(edit);
                height = ft * 12 + in;
            }
        } catch (NumberFormatException e) {
            AnalyticsHelper.getInstance().reportError(this, "NoteWeightActivity", 9, e, "");
            e.printStackTrace();
        }
        height = UnitConverter.toStoredHeight(height, heightUnit);
        return height;
    }

    /**
     * Hides the keyboard, reloads both units from AppSettings and styles the selected unit button
     * as on and the other as off. A unit code not listed in a switch leaves that row's styling
     * unchanged.
     */
    private void refreshUnitViews() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
        feetEdit.clearFocus();
        inchesEdit.clearFocus();
        heightCmEdit.clearFocus();
        weightEdit.clearFocus();
        heightUnit = AppSettings.getHeightUnit(this);
        weightUnit = AppSettings.getWeightUnit(this);

        switch (weightUnit) {
            case 1:
                weightKgText.setTextColor(Color.parseColor("#FFFFFF"));
                weightKgText.setBackgroundResource(R.drawable.npc_bg_unit_on);
                weightLbText.setTextColor(Color.parseColor("#979797"));
                weightLbText.setBackgroundResource(R.drawable.npc_bg_unit);
                break;

            case 0:
                weightLbText.setTextColor(Color.parseColor("#FFFFFF"));
                weightLbText.setBackgroundResource(R.drawable.npc_bg_unit_on);
                weightKgText.setTextColor(Color.parseColor("#979797"));
                weightKgText.setBackgroundResource(R.drawable.npc_bg_unit);
                break;

        }
        switch (heightUnit) {
            case 0:
            case 2:
                heightCmUnitText.setTextColor(Color.parseColor("#FFFFFF"));
                heightCmUnitText.setBackgroundResource(R.drawable.npc_bg_unit_on);
                heightInUnitText.setTextColor(Color.parseColor("#979797"));
                heightInUnitText.setBackgroundResource(R.drawable.npc_bg_unit);
                break;

            case 1:
            case 3:
                heightInUnitText.setTextColor(Color.parseColor("#FFFFFF"));
                heightInUnitText.setBackgroundResource(R.drawable.npc_bg_unit_on);
                heightCmUnitText.setTextColor(Color.parseColor("#979797"));
                heightCmUnitText.setBackgroundResource(R.drawable.npc_bg_unit);
                break;

        }
    }

    private void showInvalidInput() {
        ToastUtils.show(new WeakReference<>(this),
                getString(R.string.number_invalid), "");
    }

    /**
     * The back key is routed through onDone like the Done button, so leaving either saves the
     * values or keeps the screen open with the invalid-input toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDone();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
