/*
 * Edits one stored ring, patch or injection, sharing the name, start date, reminder time, reminder
 * text and vibration rows while each subclass fills in its own rows through the abstract hooks.
 * onCreate reads the extras, loads the pill by id, binds the views, then calls initSettings before
 * initCommonViews. The pill object is shared: pickers, watchers and the subclass all write into it
 * in memory, and nothing reaches the database until save or the turn-off row. save copies the
 * common fields, calls applySettings, then stores compat and refreshes the pill alarm cache. Every
 * exit shown here ends in finishWithNote.
 */
package com.jalravia.period.pill.notification;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.dialog.NumberPickerDialog;
import com.jalravia.period.dialog.TimePickerDialog;
import com.jalravia.period.model.Cell;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationChannelHelper;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillCompat;
import com.jalravia.period.subnote.NotePillActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The settings screen of a ring, patch or injection, on PillSetDaysActivity's pattern: the same
 * extras (pill_id, pill_model, isNew, from, cell), name, start date, reminder time and text,
 * vibration, and "turn off" when opened from a reminder (pill_model 1). Each subclass adds the
 * rows of what its model stores. Done or back saves; back on a new one deletes it.
 */
public abstract class ContraceptiveSetDaysActivity extends BaseSettingActivity {
    /**
     * From the pill_id extra; besides loading the pill, it keys the notification state and the
     * channel deleted by the turn-off row.
     */
    protected long pillId;
    protected int pillModel;
    protected boolean isNewPill;
    /**
     * From the "from" extra; 1 makes finishWithNote reopen NotePillActivity.
     */
    protected int fromSource;
    /**
     * Only passed back to NotePillActivity; never read here.
     */
    protected Cell cell;
    /**
     * Shared with the subclass model, which wraps it; edits change it in memory only until save
     * stores compat.
     */
    protected Pill pill;
    /**
     * The model returned by initSettings; save stores this object rather than pill.
     */
    private PillCompat compat;

    /**
     * These views are protected so each subclass can label, hide or bind its own rows inside
     * initSettings.
     */
    protected EditText pillName;
    protected EditText notificationText;
    protected EditText removeText;
    protected TextView days1Key, days1Text, days2Key, days2Text, startDateKey, startDateText;
    protected View days2Layout, hintText;
    private TextView notificationTimeText;
    private CheckBox vibrateCheck;

    /** Reads the model from pill, labels and binds the subclass's rows, and returns the model. */
    protected abstract PillCompat initSettings();

    /** Copies the subclass's text fields into the model before it is saved. */
    protected abstract void applySettings();

    /** Counts one more of this kind (the count numbers the default names of new ones). */
    protected abstract void increaseCount();

    /** The reminder text used while none is set. */
    protected abstract String defaultText();

    @Override
    protected void setPageName() {
        // The runtime class is used, so each subclass gets its own page name, e.g.
        // "PatchSetDaysActivity".
        pageName = getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_contraceptive_set_days);
        Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", 0);
        cell = (Cell) intent.getSerializableExtra("cell");
        isNewPill = intent.getBooleanExtra("isNew", false);
        pillModel = intent.getIntExtra("pill_model", 0);
        pillId = intent.getLongExtra("pill_id", 0);
        // pill must not be null here, since it is read on the next line.
        pill = AppSettings.PillDao.getPill(this, pillId, false);
        // A start date of zero or less counts as unset and becomes today, so the date picker and
        // showStartDate always get a real day.
        if (pill.getStartDate() <= 0) {
            pill.setStartDate(AppSettings.DateUtils.today());
        }

        pillName = (EditText) findViewById(R.id.pill_name);
        notificationText = (EditText) findViewById(R.id.notification_text);
        removeText = (EditText) findViewById(R.id.remove_text);
        days1Key = (TextView) findViewById(R.id.days_1_key);
        days1Text = (TextView) findViewById(R.id.days_1);
        days2Layout = findViewById(R.id.days_2_layout);
        days2Key = (TextView) findViewById(R.id.days_2_key);
        days2Text = (TextView) findViewById(R.id.days_2);
        startDateKey = (TextView) findViewById(R.id.start_date_key);
        startDateText = (TextView) findViewById(R.id.start_date);
        hintText = findViewById(R.id.set_days_hint);
        notificationTimeText = (TextView) findViewById(R.id.notification_time);
        vibrateCheck = (CheckBox) findViewById(R.id.vibrate);

        // Runs after every view above is found, because subclasses label and bind them; the
        // returned model is kept for save.
        compat = initSettings();
        initCommonViews();
    }

    private void initCommonViews() {
        setToolbarTitle(pill.getName());
        pillName.setText(pill.getName());
        // Puts the cursor after the last character of the name.
        pillName.setSelection(pillName.getText().length());

        showStartDate();
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeded from the stored start date so the picker opens on it.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pill.getStartDate());
                new DatePickerDialog(ContraceptiveSetDaysActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // Without clear the current time of day would stay in the calendar; with
                        // it the start date is midnight of the picked day in the default time
                        // zone.
                        picked.clear();
                        picked.set(year, month, day);
                        pill.setStartDate(picked.getTimeInMillis());
                        showStartDate();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        notificationTimeText.setText(CycleCalculator.formatTime(this, pill.getHour(), pill.getMinute()));
        notificationTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(ContraceptiveSetDaysActivity.this, pill.getHour(), pill.getMinute(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // Kept in memory only; the alarms change after save refreshes the pill
                        // cache.
                        pill.setHour(hour);
                        pill.setMinute(minute);
                        notificationTimeText.setText(CycleCalculator.formatTime(ContraceptiveSetDaysActivity.this, hour, minute));
                    }
                });
                dialog.setTitle(getString(R.string.set_days_time));
                dialog.show();
            }
        });

        // A null or empty text is replaced by the default, which includes the current name.
        if (pill.getDescribe() == null || pill.getDescribe().equals("")) {
            pill.setDescribe(defaultText());
        }
        notificationText.setText(pill.getDescribe());
        // As on the pill screen, a reminder text left at its default follows the name.
        pillName.addTextChangedListener(new TextWatcher() {
            // Set before each edit to whether the reminder text, trimmed, still equals the default
            // built from the old name. If so, the text is rewritten for the new name; text the
            // user changed is left alone.
            boolean update = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                update = notificationText.getText().toString().trim().equals(defaultText());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name must be set before defaultText runs below, or the default would still
                // carry the old name.
                pill.setName(s.toString());
                if (update) {
                    notificationText.setText(defaultText());
                    notificationText.setSelection(notificationText.getText().length());
                }
            }
        });

        vibrateCheck.setChecked(pill.getAlertSetting().isVibrate());
        findViewById(R.id.vibrate_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset matches the pill reminder ids, e.g. pill 15 gives channel "20000015".
                String channelId = String.valueOf(pill.getId() + 20000000L);
                // Once the channel exists, the system's channel settings decide the vibration.
                if (NotificationChannelHelper.getInstance().hasChannel(ContraceptiveSetDaysActivity.this, channelId)) {
                    NotificationChannelHelper.getInstance().openChannelSettings(ContraceptiveSetDaysActivity.this, channelId);
                } else {
                    // With no channel yet, the flag is toggled on the pill and stored with it on
                    // save.
                    pill.getAlertSetting().setVibrate(!pill.getAlertSetting().isVibrate());
                    vibrateCheck.setChecked(pill.getAlertSetting().isVibrate());
                }
            }
        });

        // Shown only for pill_model 1, the case of a screen opened from a reminder.
        if (pillModel == 1) {
            View stateLayout = findViewById(R.id.notification_state_layout);
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckBox) findViewById(R.id.close)).setChecked(false);
                    // The state is written at once and the screen finishes without save, so other
                    // unsaved edits on the screen are not stored.
                    AppSettings.PillDao.setNotificationState(ContraceptiveSetDaysActivity.this, pillId, 0);
                    NotificationChannelHelper.getInstance().deleteChannel(ContraceptiveSetDaysActivity.this, String.valueOf(pillId + 20000000L));
                    finishWithNote();
                }
            });
        }
    }

    private void showStartDate() {
        // Formatted with the activity's locale.
        startDateText.setText(AppSettings.DateUtils.formatDate(this, pill.getStartDate(), locale));
    }

    /** Shows n as "n days". */
    protected void showDays(TextView view, int days) {
        view.setText(CycleFormatter.formatDays(this, days));
    }

    /** A picker of a number of days from min to 99, starting at value. */
    protected void pickDays(int min, int value, int titleRes, NumberPickerDialog.OnNumbersSetListener listener) {
        // The range is min to 99; subclasses pass 1 for ring days and 0 for patch break days.
        NumberPickerDialog dialog = new NumberPickerDialog(this, min, value, 99, listener);
        dialog.setMode(2);
        dialog.setTitle(getString(titleRes));
        dialog.show();
    }

    private void save() {
        // A trimmed empty name stops the save: the field gets focus, a toast shows, nothing is
        // stored and the screen stays open.
        String name = pillName.getText().toString().trim();
        if (name.equals("")) {
            pillName.requestFocus();
            ToastUtils.show(new WeakReference<>(this), getString(R.string.please_input_pill_name), "");
            return;
        }
        // Counted only for a new one and only once its save gets past the name check.
        if (isNewPill) {
            increaseCount();
        }
        pill.setName(name);
        // The text is stored trimmed; if it ends up empty, the default is shown again on the next
        // open.
        pill.setDescribe(notificationText.getText().toString().trim());
        // Saving always turns the reminder on.
        pill.setNotificationSwitch(1);
        // Runs after the common fields are set so the subclass's last values are in compat before
        // it is stored.
        applySettings();
        AppSettings.PillDao.updatePill(this, compat);
        // Refreshes the pill cache so the reminders use the saved time and days.
        AlarmScheduler.getInstance().updatePillCache(this, true);
        // Only a successful save sets RESULT_OK; the other exits set no result.
        setResult(RESULT_OK);
        finishWithNote();
    }

    /** Back: a new one that was never saved is deleted, an existing one is saved. */
    private void onBack() {
        // A new pill already has a stored row, as it was loaded by id, so backing out deletes that
        // row instead of leaving an unnamed one.
        if (isNewPill) {
            AppSettings.PillDao.deletePill(this, pill.getId());
            finishWithNote();
        } else {
            // If the name is empty, save returns early and the screen stays open.
            save();
        }
    }

    private void finishWithNote() {
        // Only source 1 reopens the note screen, with the same cell; finish runs in every case.
        if (fromSource == 1) {
            Intent intent = new Intent(this, NotePillActivity.class);
            intent.putExtra("cell", cell);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done saves; the toolbar's home button takes the same path as back.
        if (item.getItemId() == R.id.menu_done) {
            save();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps the system from finishing the activity before onBack has saved or
        // deleted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
