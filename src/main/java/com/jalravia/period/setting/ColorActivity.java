/*
 * Lets the user pick the status bar and action bar colors, either from four preset pairs or by
 * editing one color's red, green and blue channels with sliders. Every change goes through
 * applyColors. It repaints the preview layouts and the real bars, moves the sliders and text
 * fields, and then records the pair in statusColor and actionColor. The radio buttons choose which
 * of the two colors the sliders edit. Only the done menu item copies the pair into AppSettings;
 * home and back return to MainActivity without saving.
 */
package com.jalravia.period.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;

public class ColorActivity extends BaseSettingActivity {

    /**
     * Preset color pairs given as packed ARGB ints, one status color and one action color for each
     * of the four theme views.
     */
    private int theme1StatusColor = -3518626;
    private int theme1ActionColor = -1611406;

    private int theme2StatusColor = -3518626;
    private int theme2ActionColor = -171146;

    private int theme3StatusColor = -4312269;
    private int theme3ActionColor = -3261126;

    private int theme4StatusColor = -4771041;
    private int theme4ActionColor = -2604235;

    private TextView themeView1;
    private TextView themeView2;
    private TextView themeView3;
    private TextView themeView4;

    private LinearLayout statusBarLayout;
    private LinearLayout actionBarLayout;
    private RadioButton selectStatusRadio;
    private RadioButton selectActionRadio;

    private SeekBar seekBarRed;
    private SeekBar seekBarGreen;
    private SeekBar seekBarBlue;

    private EditText editRed;
    private EditText editGreen;
    private EditText editBlue;

    /**
     * The current working pair. It is assigned only near the end of applyColors, so listeners that
     * fire while the sliders are being moved there still read the previous pair.
     */
    private int statusColor;
    private int actionColor;
    /**
     * True when the sliders edit the status color. It starts false, so the sliders edit the action
     * color until the status radio is checked.
     */
    private boolean statusSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_color);
        initViews();
        setupContent();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            returnToMain();
            return true;
        } else if (id == R.id.menu_done) {
            saveColors();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
    }


    /**
     * Starts MainActivity and finishes this activity. Home, back and saveColors all leave through
     * here.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        finish();
    }

    public void initViews() {
        themeView1 = findViewById(R.id.theme_1);
        themeView2 = findViewById(R.id.theme_2);
        themeView3 = findViewById(R.id.theme_3);
        themeView4 = findViewById(R.id.theme_4);
        statusBarLayout = findViewById(R.id.status_bar);
        actionBarLayout = findViewById(R.id.action_bar);
        selectStatusRadio = findViewById(R.id.select_status);
        selectActionRadio = findViewById(R.id.select_action);
        seekBarRed = findViewById(R.id.seek_r_value);
        seekBarGreen = findViewById(R.id.seek_g_value);
        seekBarBlue = findViewById(R.id.seek_b_value);
        editRed = findViewById(R.id.text_r_value);
        editGreen = findViewById(R.id.text_g_value);
        editBlue = findViewById(R.id.text_b_value);
    }

    public void setupContent() {

    }

    public void bindListeners() {
        themeView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColors(theme1StatusColor, theme1ActionColor);
            }
        });
        themeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColors(theme2StatusColor, theme2ActionColor);
            }
        });
        themeView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColors(theme3StatusColor, theme3ActionColor);
            }
        });
        themeView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColors(theme4StatusColor, theme4ActionColor);
            }
        });

        seekBarRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (statusSelected) {
                    // The slider's progress replaces only the red channel of the selected color
                    // and alpha is forced to 255. The other color passes through unchanged.
                    applyColors(Color.argb(255, progress, Color.green(statusColor), Color.blue(statusColor)), actionColor);
                } else {
                    applyColors(statusColor, Color.argb(255, progress, Color.green(actionColor), Color.blue(actionColor)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (statusSelected) {
                    // Works like the red slider, but for the green channel.
                    applyColors(Color.argb(255, Color.red(statusColor), progress, Color.blue(statusColor)), actionColor);
                } else {
                    applyColors(statusColor, Color.argb(255, Color.red(actionColor), progress, Color.blue(actionColor)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (statusSelected) {
                    // Works like the red slider, but for the blue channel.
                    applyColors(Color.argb(255, Color.red(statusColor), Color.green(statusColor), progress), actionColor);
                } else {
                    applyColors(statusColor, Color.argb(255, Color.red(actionColor), Color.green(actionColor), progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        selectStatusRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each radio sets the other to the opposite state. That setChecked call fires the
                // other radio's listener as well, which arrives at the same statusSelected value.
                if (isChecked) {
                    statusSelected = true;
                    selectActionRadio.setChecked(false);
                } else {
                    statusSelected = false;
                    selectActionRadio.setChecked(true);
                }
                // Reapplying the unchanged pair moves the sliders and text fields to the channels
                // of the newly selected color.
                applyColors(statusColor, actionColor);
            }
        });
        selectActionRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    statusSelected = false;
                    selectStatusRadio.setChecked(false);
                } else {
                    statusSelected = true;
                    selectStatusRadio.setChecked(true);
                }
                applyColors(statusColor, actionColor);
            }
        });

        // The editor starts from the pair currently held in the static AppSettings fields.
        applyColors(AppSettings.statusColor, AppSettings.actionColor);
    }

    /**
     * Shows a pair everywhere. The sliders and text fields show the channels of whichever color
     * statusSelected picks, while the previews and the real bars show both colors. The pair is
     * stored in the fields last.
     */
    public void applyColors(int status, int action) {
        if (statusSelected) {
            seekBarRed.setProgress(Color.red(status));
            seekBarGreen.setProgress(Color.green(status));
            seekBarBlue.setProgress(Color.blue(status));
        } else {
            seekBarRed.setProgress(Color.red(action));
            seekBarGreen.setProgress(Color.green(action));
            seekBarBlue.setProgress(Color.blue(action));
        }
        statusBarLayout.setBackgroundColor(status);
        actionBarLayout.setBackgroundColor(action);

        setStatusBarColor(status);

        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(action);
        // A new ColorDrawable in the action color is set on the live action bar, so the real
        // toolbar previews the choice before it is saved.
        getSupportActionBar().setBackgroundDrawable(drawable);

        statusColor = status;
        actionColor = action;

        if (statusSelected) {
            // The text fields only display the channel values; this activity attaches no listener
            // to them.
            editRed.setText("" + Color.red(status));
            editGreen.setText("" + Color.green(status));
            editBlue.setText("" + Color.blue(status));
        } else {
            editRed.setText("" + Color.red(action));
            editGreen.setText("" + Color.green(action));
            editBlue.setText("" + Color.blue(action));
        }
    }

    /**
     * Copies the working pair into the static AppSettings fields and then leaves. This is the only
     * place in this activity where those fields are written.
     */
    public void saveColors() {
        AppSettings.actionColor = actionColor;
        AppSettings.statusColor = statusColor;
        returnToMain();
    }

}
