/*
 * Records one day's ovulation, fertility and pregnancy test results as three groups of exclusive
 * options, each held as an int where 0 means none. loadCell copies the note's results into fields,
 * each option's click handler toggles its field and recolors its group, and saveAndFinish writes
 * them back, saves the note and returns them. lastTestInput holds a "group:value" code for the
 * most recent entry and is updated on every tap. The home button and the back key are the only
 * exits, and both save without checks; a positive pregnancy result outside pregnancy mode offers
 * to turn that mode on.
 */
package com.jalravia.period.subnote;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.theme.ThemeColors;

import java.util.Calendar;

public class NoteTestActivity extends BaseSettingActivity {

    private TextView title;
    private TextView t1_ov_y, t2_ov_n;
    private TextView t1_fer_l, t2_fer_h, t3_fer_p;
    private TextView t1_preg_y, t2_preg_n;

    /**
     * 1 or -1 from the two ovulation options, 0 for none; its group code in lastTestInput is 1.
     */
    private int ovulationResult;                    //排卵测试内容
    /**
     * 1, 2 or 3 from the three fertility options, 0 for none; group code 2.
     */
    private int fertilityResult;                    //生育力测试内容
    /**
     * 1 or -1 from the two pregnancy options, 0 for none; group code 3.
     */
    private int pregnancyResult;                    //妊娠测试内容

    private Cell cell;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_entry_test);
        initViews();
        loadCell();
        setupListeners();
    }

    public void initViews(){
        title = (TextView) findViewById(R.id.title);
        t1_ov_y = (TextView) findViewById(R.id.test_o_result_1);
        t2_ov_n = (TextView) findViewById(R.id.test_o_result_2);
        t1_fer_l = (TextView) findViewById(R.id.test_f_result_1);
        // Keeps the first character and lowercases the rest, e.g. "HIGH" becomes "High"; labels of
        // one character are left alone.
        String title = t1_fer_l.getText() + "";
        if (!title.equals("") && title.length() > 1) {
            title = title.substring(0, 1) + title.substring(1).toLowerCase();
            t1_fer_l.setText(title);
        }
        t2_fer_h = (TextView) findViewById(R.id.test_f_result_2);
        title = t2_fer_h.getText() + "";
        if (!title.equals("") && title.length() > 1) {
            title = title.substring(0, 1) + title.substring(1).toLowerCase();
            t2_fer_h.setText(title);
        }

        // For the inherited French locale, fixed words replace the recased labels.
        if (locale.getLanguage().toLowerCase().equals("fr")) {
            t1_fer_l.setText("Faible");
            t2_fer_h.setText("Élevée");
        }

        t3_fer_p = (TextView) findViewById(R.id.test_f_result_3);
        t1_preg_y = (TextView) findViewById(R.id.test_p_result_1);
        t2_preg_n = (TextView) findViewById(R.id.test_p_result_2);

    }

    public void loadCell(){
        // The Cell must be passed under "cell"; its note is edited in place and saved on exit.
        cell = (Cell) getIntent().getSerializableExtra("cell");
        // Working copies; the note itself is only updated in saveAndFinish.
        ovulationResult = cell.getNote().getOvulationTest();
        fertilityResult = cell.getNote().getFertilityTest();
        pregnancyResult = cell.getNote().getPregnancyTest();
    }

    public void setupListeners(){
        setToolbarTitle(getString(R.string.tests_monitors));
        title.setText(getString(R.string.test_result).toUpperCase());
        // Colors the options from the loaded results before any tap.
        refreshAllColors();
        t1_ov_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected option clears the group and may rewrite lastTestInput;
                // tapping the other selects it and marks it as the latest entry.
                if (ovulationResult > 0) {
                    ovulationResult = 0;
                    // The field is reset before resaveTestResult runs, so the cleared group cannot
                    // be picked as the new latest entry.
                    resaveTestResult("1:1");
                } else {
                    ovulationResult = 1;
                    cell.getNote().setLastTestInput("1:1");
                }
                refreshOvulationColors();
            }
        });
        t2_ov_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ovulationResult < 0) {
                    ovulationResult = 0;
                    resaveTestResult("1:-1");
                } else {
                    ovulationResult = -1;
                    cell.getNote().setLastTestInput("1:-1");
                }
                refreshOvulationColors();
            }
        });
        t1_fer_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fertility options toggle the same way with values 1 to 3 and codes "2:1" to
                // "2:3"; selecting one replaces any other in the group.
                if (fertilityResult == 1) {
                    fertilityResult = 0;
                    resaveTestResult("2:1");
                } else {
                    fertilityResult = 1;
                    cell.getNote().setLastTestInput("2:1");
                }
                refreshFertilityColors();
            }
        });
        t2_fer_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fertilityResult == 2) {
                    fertilityResult = 0;
                    resaveTestResult("2:2");
                } else {
                    fertilityResult = 2;
                    cell.getNote().setLastTestInput("2:2");
                }
                refreshFertilityColors();
            }
        });
        t3_fer_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fertilityResult == 3) {
                    fertilityResult = 0;
                    resaveTestResult("2:3");
                } else {
                    fertilityResult = 3;
                    cell.getNote().setLastTestInput("2:3");
                }
                refreshFertilityColors();
            }
        });
        t1_preg_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pregnancyResult == 1) {
                    pregnancyResult = 0;
                    resaveTestResult("3:1");
                } else {
                    pregnancyResult = 1;
                    cell.getNote().setLastTestInput("3:1");
                    // The dialog only offers pregnancy mode; the positive result is recorded
                    // whether or not the user turns it on.
                    if (!AppSettings.isPregnancyMode(NoteTestActivity.this)) {
                        //询问是否开启妊娠追踪
                        enablePregnancyTracking();
                    }
                }
                refreshPregnancyColors();
            }
        });
        t2_preg_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pregnancyResult == -1) {
                    pregnancyResult = 0;
                    resaveTestResult("3:-1");
                } else {
                    pregnancyResult = -1;
                    cell.getNote().setLastTestInput("3:-1");
                }
                refreshPregnancyColors();
            }
        });

    }

    /**
     * Runs after a result is cleared. If that result was the latest entry, the first group still
     * set becomes the latest, checked as ovulation, fertility, then pregnancy, or "0:0" when none
     * is; e.g. clearing "2:2" while ovulation is -1 gives "1:-1". A code naming another entry is
     * kept.
     */
    private void resaveTestResult(String old){
        //如果是当前(同一基准列),则需更新lastTestInput列
        if (cell.getNote().getLastTestInput().equals(old)) {
            if (ovulationResult < 0) {
                cell.getNote().setLastTestInput("1:-1");
            } else if (ovulationResult > 0) {
                cell.getNote().setLastTestInput("1:1");
            } else if (fertilityResult == 1) {
                cell.getNote().setLastTestInput("2:1");
            } else if (fertilityResult == 2) {
                cell.getNote().setLastTestInput("2:2");
            } else if (fertilityResult == 3) {
                cell.getNote().setLastTestInput("2:3");
            } else if (pregnancyResult == -1) {
                cell.getNote().setLastTestInput("3:-1");
            } else if (pregnancyResult == 1) {
                cell.getNote().setLastTestInput("3:1");
            } else {
                cell.getNote().setLastTestInput("0:0");
            }
        }
    }

    private void refreshAllColors(){
        refreshOvulationColors();
        refreshFertilityColors();
        refreshPregnancyColors();
    }

    /**
     * The selected option takes the theme color and the other black_54; with 0 both take black_54.
     */
    private void refreshOvulationColors(){
        if (ovulationResult > 0) {
            t1_ov_y.setTextColor(ThemeColors.getThemeColor(this));
            t2_ov_n.setTextColor(getResources().getColor(R.color.black_54));
        } else if (ovulationResult < 0) {
            t1_ov_y.setTextColor(getResources().getColor(R.color.black_54));
            t2_ov_n.setTextColor(ThemeColors.getThemeColor(this));
        } else {
            t1_ov_y.setTextColor(getResources().getColor(R.color.black_54));
            t2_ov_n.setTextColor(getResources().getColor(R.color.black_54));
        }
    }

    /**
     * The default covers 0 and any other value, leaving all three in black_54.
     */
    private void refreshFertilityColors(){
        switch (fertilityResult) {
            case 1:
                t1_fer_l.setTextColor(ThemeColors.getThemeColor(this));
                t2_fer_h.setTextColor(getResources().getColor(R.color.black_54));
                t3_fer_p.setTextColor(getResources().getColor(R.color.black_54));
                break;
            case 2:
                t1_fer_l.setTextColor(getResources().getColor(R.color.black_54));
                t2_fer_h.setTextColor(ThemeColors.getThemeColor(this));
                t3_fer_p.setTextColor(getResources().getColor(R.color.black_54));
                break;
            case 3:
                t1_fer_l.setTextColor(getResources().getColor(R.color.black_54));
                t2_fer_h.setTextColor(getResources().getColor(R.color.black_54));
                t3_fer_p.setTextColor(ThemeColors.getThemeColor(this));
                break;
            default:
                t1_fer_l.setTextColor(getResources().getColor(R.color.black_54));
                t2_fer_h.setTextColor(getResources().getColor(R.color.black_54));
                t3_fer_p.setTextColor(getResources().getColor(R.color.black_54));
                break;
        }
    }

    /**
     * Same scheme as ovulation, but only exact 1 and -1 count as selected.
     */
    private void refreshPregnancyColors(){
        switch (pregnancyResult) {
            case 1:
                t1_preg_y.setTextColor(ThemeColors.getThemeColor(this));
                t2_preg_n.setTextColor(getResources().getColor(R.color.black_54));
                break;
            case -1:
                t1_preg_y.setTextColor(getResources().getColor(R.color.black_54));
                t2_preg_n.setTextColor(ThemeColors.getThemeColor(this));
                break;
            default:
                t1_preg_y.setTextColor(getResources().getColor(R.color.black_54));
                t2_preg_n.setTextColor(getResources().getColor(R.color.black_54));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                saveAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the three results back, saves the note and returns them with the date, id and
     * lastTestInput; no check here can keep the screen open.
     */
    private void saveAndFinish(){
        cell.getNote().setOvulationTest(ovulationResult);
        cell.getNote().setFertilityTest(fertilityResult);
        cell.getNote().setPregnancyTest(pregnancyResult);
        AppSettings.dateUtils.saveNote(this, AppSettings.passwordStore, cell.getNote());

        Intent intent = new Intent();
        intent.putExtra("date", cell.getNote().getDate());
        intent.putExtra("ovulation_test", ovulationResult);
        intent.putExtra("fertilityTest", fertilityResult);
        intent.putExtra("pregnancyTest", pregnancyResult);
        intent.putExtra("lastTestInput", cell.getNote().getLastTestInput());
        intent.putExtra("_id", cell.getNote().getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turning the mode on either inserts a predicted period starting today with length 280 when
     * periodCompats is empty, or gives the first stored period length 280 and marks it predicted.
     * A failed insert returns before the mode flags are set.
     */
    private void enablePregnancyTracking(){
        try{
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.pregnancy_text_on));
            builder.setPositiveButton(getString(R.string.turn_on), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (AppSettings.periodCompats.size() <= 0) {
                        //需要新建补偿周期
                        Calendar cal = Calendar.getInstance();
                        PeriodCompat periodCompat = new PeriodCompat();
                        // Today's date is read from the device calendar when the button is tapped.
                        periodCompat.setStartDate(AppSettings.dateUtils.getDateMillis(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)));
                        periodCompat.setPeriodLength(280);
                        periodCompat.setPredicted(true);
                        if (!AppSettings.dateUtils.insertPeriod(NoteTestActivity.this, AppSettings.passwordStore, periodCompat)) {
                            return;
                        }
                    } else {
                        //修改第一个补偿周期为妊娠追踪
                        PeriodCompat periodCompat = AppSettings.periodCompats.get(0);
                        periodCompat.setPeriodLength(280);
                        periodCompat.setPredicted(true);
                        AppSettings.dateUtils.updatePeriod(NoteTestActivity.this, periodCompat);
                    }
                    // Pregnancy mode on and ended off are set together, after the period change.
                    AppSettings.setPregnancyMode(NoteTestActivity.this, true);
                    AppSettings.setPregnancyEnded(NoteTestActivity.this, false);
                }
            });
            builder.show();

        }catch(Exception e){
            // Any exception from building or showing the dialog is printed and the screen carries
            // on.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Saves and finishes; returning true stops the default close.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            saveAndFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
        // Page name used by the base class for this screen.
        pageName = "添加test页面";
    }
}
