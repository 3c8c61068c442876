/*
 * Edits one cycle reminder: its day offset, time of day, message text, vibration and sound. The
 * integer "model" intent extra selects the reminder (1 period, 2 fertility, 4 ovulation, 64 input
 * reminder). It also serves as that reminder's bit in the enabled-notification mask and, as a
 * string, as its notification channel id. onCreate binds views, loadSettings fills fields and
 * views from the stored JSON or from defaults, and refreshViews renders labels and wires every
 * click handler. saveSettings writes the same JSON keys back, sets the mask bit and closes the
 * screen. When a system channel exists for the reminder, vibration and sound are edited in the
 * system settings, and onResume re-reads them through syncChannelState.
 */
package com.jalravia.period.notification;

import android.app.NotificationChannel;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.NotificationGuide;
import com.jalravia.period.analytics.UriPathResolver;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.DayPickerDialog;
import com.jalravia.period.dialog.TimePickerDialog;
import com.jalravia.period.theme.ThemeColors;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * actionBar, pageName, dialogShowing and setToolbarTitle are not declared here and come from
 * BaseSettingActivity.
 */
public class CycleSetDaysActivity extends BaseSettingActivity {

    private TextView                    daysText;
    private TextView                    timeText;
    private EditText                    noteInput;
    private CheckBox                    vibrateBox;
    private TextView                    ringtoneText;

    private FloatingActionButton        saveButton;

    /**
     * Day offset for the reminder. 0 is shown as the same-day label for every model, and it is the
     * default only for model 64.
     */
    private int                         days;
    /**
     * Vibration choice stored in the JSON; it is toggled locally only while no system channel
     * exists for this model.
     */
    private boolean                     vibrateOn;
    private RelativeLayout              vibrateLayout;
    /**
     * Read once from the intent and used in switches, analytics labels, the mask bit and the
     * channel id.
     */
    private int                         model;


    /**
     * Empty string means silent: getRingtoneTitle shows the silent label and the picker gets an
     * empty parsed Uri.
     */
    private String                      ringtoneUri = "";
    /**
     * File path kept beside the URI so getRingtoneTitle can still show a file name when the URI no
     * longer resolves to a ringtone.
     */
    private String                      ringtonePath = "";

    private final int                   initialDays = 0;

    /**
     * Set when the user was sent to the system channel settings, so the state is re-read on resume.
     */
    private boolean                     channelChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_length);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        
        // Views must be bound first, because loadSettings writes straight into timeText and
        // noteInput.
        bindViews();
        
        loadSettings();
        
        // Runs after loadSettings, since it renders days, vibrateOn and the ringtone fields that
        // loadSettings sets.
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before syncing, so later resumes that did not come back from the
        // channel settings do not re-read the channel.
        if (channelChanged) {
            channelChanged = false;
            syncChannelState();
        }
    }

    public void bindViews() {
        daysText = (TextView) findViewById(R.id.data);
        timeText = (TextView) findViewById(R.id.notification_time);
        noteInput = (EditText) findViewById(R.id.notification_text);
        vibrateLayout = (RelativeLayout) findViewById(R.id.vibrate_layout);
        vibrateBox = (CheckBox) findViewById(R.id.vibrate);
        ringtoneText = (TextView) findViewById(R.id.ringtone_name);
        saveButton = (FloatingActionButton) findViewById(R.id.add);
        saveButton.setBackgroundTintList(ThemeColors.getColorStateList(this));
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_done:
            // Both save paths, this menu item and the floating button, go through saveSettings;
            // they differ only in the analytics label.
            AnalyticsHelper.getInstance().sendEvent(this, "open-" + model, "actionbar-save", pageName, null);
            saveSettings();
            break;
        case android.R.id.home:
            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen; nothing is saved on this path.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            finish();
            AnalyticsHelper.getInstance().sendEvent(this, "open-" + model, "actionbar-back", pageName, null);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    public void loadSettings() {

        // A missing extra falls back to 1, the period reminder.
        model = getIntent().getIntExtra("model", 1);

        AnalyticsHelper.getInstance().sendEvent(this, "open-" + model, "open", pageName, null);

        String npcSettingStr = "";

        // Per-model default offset, used both when nothing is stored and as the fallback when the
        // stored JSON lacks "day". An unknown model matches no case, leaves the setting string
        // empty and takes the defaults branch.
        days = 1;
        switch (model) {
        case 1: // period
            days = 1;
            npcSettingStr = AppSettings.getPeriodNotificationSetting(this);
            break;
        case 2: // fertility
            days = 1;
            npcSettingStr = AppSettings.getFertilityNotificationSetting(this);
            break;
        case 4: // ovulation
            days = 1;
            npcSettingStr = AppSettings.getOvulationNotificationSetting(this);
            break;
        case 64: // input reminder
            days = 0;
            npcSettingStr = AppSettings.getInputReminderSetting(this);
            break;
        }
        // An empty stored string means this reminder was never saved.
        if (!npcSettingStr.equals("")) {
            try {
                JSONObject npcSettingObj = new JSONObject(npcSettingStr);
                // Missing keys fall back: "day" to the model default above, "isVibrate" to true,
                // the ringtone fields to empty (silent), and "describe" to empty text.
                days = npcSettingObj.optInt("day", days);
                vibrateOn = npcSettingObj.optBoolean("isVibrate", true);

                ringtoneUri = npcSettingObj.optString("ringUrl", "");
                ringtonePath = npcSettingObj.optString("ringPath", "");

                // Without stored hour and minute the time shows as 0:00 in the AppSettings format.
                int hour = npcSettingObj.optInt("hour", 0);
                int minute = npcSettingObj.optInt("minute", 0);
                timeText.setText(AppSettings.DateUtils.formatTime(hour, minute));
                noteInput.setText(npcSettingObj.optString("describe", ""));
                // Puts the cursor at the end of the trimmed text so typing continues after the
                // message.
                noteInput.setSelection(noteInput.getText().toString().trim().length());
            }
            catch (JSONException e) {
                // A parse failure is reported and swallowed. Fields read before the failure keep
                // their new values, and the rest keep their field defaults.
                AnalyticsHelper.getInstance().reportError(this, "CycleSetDaysActivity", 2, e,"");
                e.printStackTrace();
            }
        } else {
            // No saved setting yet: use the current time and the default text
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            timeText.setText(AppSettings.DateUtils.formatTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
            // The default message is the count-dependent string resource that
            // CycleFormatter.getPluralResId returns for days, formatted with days. Model 64 uses
            // one fixed text that has no count.
            switch (model) {
               
                case 1:
                    noteInput.setText(getString(CycleFormatter.getPluralResId(this,
                            days,
                            R.string.period_is_coming_in_day,
                            R.string.period_is_coming_in_days,
                            R.string.period_is_coming_in_days_2),
                            days));
                    break;
                case 4:
                    noteInput.setText(getString(CycleFormatter.getPluralResId(this,
                            days,
                            R.string.ovulation_is_coming_in_day,
                            R.string.ovulation_is_coming_in_days,
                            R.string.ovulation_is_coming_in_days_2),
                            days));
                    break;
                case 2:
                    noteInput.setText(getString(CycleFormatter.getPluralResId(this,
                            days,
                            R.string.fertility_is_coming_in_day,
                            R.string.fertility_is_coming_in_days,
                            R.string.fertility_is_coming_in_days_2),
                            days));
                    break;
                case 64:
                    noteInput.setText(getString(R.string.period_input_default_notificaiton_text));
                    break;
               
                default:
                    break;
            }
            noteInput.setSelection(noteInput.getText().toString().trim().length());
            // New reminders vibrate and use the system default notification sound. If the system
            // has no default, ringtoneUri stays empty and the reminder is shown as silent.
            vibrateOn = true;

            // Default notification sound
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (uri != null) {
                ringtoneUri = uri.toString();
            }
            ringtonePath = "";

        }

    }

    /**
     * Called once, from onCreate. Besides the initial labels it installs every listener, so
     * handlers read days, model, vibrateOn and the ringtone fields live rather than copies.
     */
    public void refreshViews() {
        // Model 64 formats its label with the number and a lower-cased day word from
        // CycleFormatter.getDaysWord. The other models use the count-dependent label, and 0 always
        // shows the same-day label.
        if (days == 0) {
            daysText.setText(getString(R.string.same_day));
        } else {
            if (model != 64) {
                daysText.setText(getString(CycleFormatter.getPluralResId(this,
                        days,
                        R.string.day_before,
                        R.string.days_before,
                        R.string.days_before_2),
                        days));
            }
            else {
                String daysStr = CycleFormatter.getDaysWord(days, this).toLowerCase();
                daysText.setText(getString(R.string.days_later, days, daysStr));
            }
        }
        switch (model) {
        
        case 1:
            // These title resources take format arguments; both are filled with empty strings.
            setToolbarTitle(getString(R.string.period_alert, "", ""));
            break;
        case 4:
            setToolbarTitle(getString(R.string.ovulation_alert, "", ""));
            break;
        case 2:
            setToolbarTitle(getString(R.string.fertility_alert, "", ""));
            break;
        case 64:
            setToolbarTitle(getString(R.string.period_input_reminder_title, "", ""));
            break;
        }
        // Opens the day picker seeded with the current offset and model. The chosen value arrives
        // in onDaySelected.
        daysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DayPickerDialog(CycleSetDaysActivity.this, days, model, new DayPickerDialog.DaySelectedListener() {
                    @Override
                    public void onDaySelected(int daysNumeric) {
                        // The check compares the text with the default for the old offset, so it
                        // must run before days is overwritten. Example: days 1 to 3 with the
                        // untouched default text for 1 gives the default text for 3, while custom
                        // text is kept.
                        boolean isDefaultText = false;
                        switch (model) {
                          
                            case 1:
                                if (noteInput.getText().toString().trim().equals(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                        days,
                                        R.string.period_is_coming_in_day,
                                        R.string.period_is_coming_in_days,
                                        R.string.period_is_coming_in_days_2),
                                        days))) {
                                    isDefaultText = true;
                                }
                                break;
                            case 4:
                                if (noteInput.getText().toString().trim().equals(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                        days,
                                        R.string.ovulation_is_coming_in_day,
                                        R.string.ovulation_is_coming_in_days,
                                        R.string.ovulation_is_coming_in_days_2),
                                        days))) {
                                    isDefaultText = true;
                                }
                                break;
                            case 2:
                                if (noteInput.getText().toString().trim().equals(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                        days,
                                        R.string.fertility_is_coming_in_day,
                                        R.string.fertility_is_coming_in_days,
                                        R.string.fertility_is_coming_in_days_2),
                                        days))) {
                                    isDefaultText = true;
                                }
                                break;
                            case 64:
                                if (noteInput.getText().toString().trim().equals(getString(R.string.period_input_default_notificaiton_text))) {
                                    isDefaultText = true;
                                }
                                break;
                            
                        }

                        // From here the new offset is current. The label logic repeats the rules
                        // from the top of refreshViews.
                        days = daysNumeric;
                        if (days == 0) {
                            daysText.setText(getString(R.string.same_day));
                        } else {
                            if (model != 64) {
                                daysText.setText(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                        days,
                                        R.string.day_before,
                                        R.string.days_before,
                                        R.string.days_before_2),
                                        days));
                            }
                            else {
                                String daysStr = CycleFormatter.getDaysWord(days, CycleSetDaysActivity.this).toLowerCase();
                                daysText.setText(getString(R.string.days_later, days, daysStr));
                            }
                        }

                        // Only replace the text if the user kept the default one
                        if (isDefaultText) {
                            switch (model) {
                          
                                case 1:
                                    noteInput.setText(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                            days,
                                            R.string.period_is_coming_in_day,
                                            R.string.period_is_coming_in_days,
                                            R.string.period_is_coming_in_days_2),
                                            days));
                                    break;
                                case 4:
                                    noteInput.setText(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                            days,
                                            R.string.ovulation_is_coming_in_day,
                                            R.string.ovulation_is_coming_in_days,
                                            R.string.ovulation_is_coming_in_days_2),
                                            days));
                                    break;
                                case 2:
                                    noteInput.setText(getString(CycleFormatter.getPluralResId(CycleSetDaysActivity.this,
                                            days,
                                            R.string.fertility_is_coming_in_day,
                                            R.string.fertility_is_coming_in_days,
                                            R.string.fertility_is_coming_in_days_2),
                                            days));
                                    break;
                                case 64:
                                    noteInput.setText(getString(R.string.period_input_default_notificaiton_text));
                                    break;
                               
                            }
                            noteInput.setSelection(noteInput.getText().toString().trim().length());
                        }

                    }
                }).show();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited dialogShowing flag blocks a second time picker while one is open;
                // it is set here and not cleared in this class.
                if (!dialogShowing) {
                    dialogShowing = true;
                    String time = timeText.getText().toString().trim();
                    int hour = 0;
                    int minute = 0;
                    // Reads the hour and minute back from the displayed text, for example "07:30"
                    // gives 7 and 30. Text with no colon opens the picker at 0:00.
                    if (time.contains(":")) {
                        hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
                        minute = Integer.parseInt(time.substring(time.indexOf(":") + 1));
                    }
                    TimePickerDialog timePickerDialog = new TimePickerDialog(CycleSetDaysActivity.this, hour, minute,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(int hourOfDay, int minute) {
                                    // The time lives only in timeText until saveSettings parses it
                                    // back out.
                                    timeText.setText(AppSettings.DateUtils.formatTime(hourOfDay, minute));
                                }
                            });
                    timePickerDialog.setTitle(getString(R.string.notification_time));
                    timePickerDialog.show();
                }
            }
        });
        // Reflects the stored choice. When a channel exists, syncChannelState later shows the
        // channel's own vibration setting instead.
        vibrateBox.setChecked(vibrateOn);
        // The box ignores direct taps so the whole row's handler alone decides between opening the
        // channel settings and toggling locally.
        vibrateBox.setClickable(false);
        vibrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On systems with channels, vibration belongs to the channel with this model's id.
                // Its settings screen is opened, and channelChanged makes onResume read the result
                // back.
                if (NotificationChannelHelper.getInstance().hasChannel(CycleSetDaysActivity.this, String.valueOf(model))) {
                    NotificationChannelHelper.getInstance().openChannelSettings(CycleSetDaysActivity.this, String.valueOf(model));
                    channelChanged = true;
                } else {
                    vibrateOn = !vibrateOn;
                    vibrateBox.setChecked(vibrateOn);
                    AnalyticsHelper.getInstance().sendEvent(CycleSetDaysActivity.this, pageName, "震动开关", String.valueOf(vibrateOn), null);
                }
            }
        });
        // getRingtoneTitle turns ringtoneUri and ringtonePath into the label, falling back to the
        // silent label.
        ringtoneText.setText(getRingtoneTitle());
        ringtoneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsHelper.getInstance().sendEvent(CycleSetDaysActivity.this, pageName, "点击选择铃声", "", null);
                try {
                    // Sound follows the same rule as vibration: the channel owns it when it
                    // exists; otherwise the system ringtone picker is used.
                    if (NotificationChannelHelper.getInstance().hasChannel(CycleSetDaysActivity.this, String.valueOf(model))) {
                        NotificationChannelHelper.getInstance().openChannelSettings(CycleSetDaysActivity.this, String.valueOf(model));
                        channelChanged = true;
                    } else {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        // The picker opens with the current choice selected. Request code 0 is the
                        // one onActivityResult handles.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
                        startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance().sendEvent(CycleSetDaysActivity.this, "open-" + model, "FloatButton-save", pageName, null);
                saveSettings();
            }
        });

    }

    /**
     * Hides the keyboard, builds the JSON with the keys loadSettings reads, stores it under this
     * model, enables its mask bit and finishes. The time must still be on screen in "hour:minute"
     * form.
     */
    private void saveSettings() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);

        JSONObject npcSettingObj = null;
        try {
            npcSettingObj = new JSONObject();
            npcSettingObj.put("day", days);
            String time = timeText.getText().toString().trim();
            int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
            int minute = Integer.parseInt(time.substring(time.indexOf(":") + 1));
            npcSettingObj.put("hour", hour);
            npcSettingObj.put("minute", minute);
            // The message is stored trimmed.
            npcSettingObj.put("describe", noteInput.getText().toString().trim());
            npcSettingObj.put("isVibrate", vibrateOn);

            npcSettingObj.put("ringUrl", ringtoneUri);
            npcSettingObj.put("ringPath", ringtonePath);

        }
        catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(this, "CycleSetDaysActivity", 5, e,"");
            e.printStackTrace();
        }
        // Bit mask of the enabled notification types
        int npcSetting = AppSettings.getNotificationMask(this);
        switch (model) {

            case 1:
                npcSetting |= 1;
                AppSettings.setPeriodNotificationSetting(this, npcSettingObj.toString());
                break;
            case 2:
                npcSetting |= 2;
                AppSettings.setFertilityNotificationSetting(this, npcSettingObj.toString());
                break;
            case 4:
                npcSetting |= 4;
                AppSettings.setOvulationNotificationSetting(this, npcSettingObj.toString());
                break;
            case 64:
                npcSetting |= 0x40;
                AppSettings.setInputReminderSetting(this, npcSettingObj.toString());
                break;
            
        }

        AppSettings.setNotificationMask(this, npcSetting);
        // Marks notifications as enabled and refreshes the NotificationHelper cache before
        // closing, so the saved setting is used from then on.
        NotificationGuide.enabled = true;
        NotificationHelper.getInstance().updatePeriodCache(this, true);
        finish();
    }

   
    /**
     * Resolution order: empty URI gives the silent label; a URI that resolves to a ringtone gives
     * its title; otherwise an existing file at ringtonePath gives its file name; otherwise silent.
     * Any Exception or Error is reported and also gives silent.
     */
    public String getRingtoneTitle() {
        String title = "";
        try {
            if (ringtoneUri == null || ringtoneUri.equals("")) {
                title = getString(R.string.silent);
            }
            else {
                Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
                if (ringtone != null) {
                    title = ringtone.getTitle(this);
                }
                else {
                    File file = new File(ringtonePath);
                    if (file.exists()) {
                        title = file.getName();
                    }
                    else {
                        title = getString(R.string.silent);
                    }
                }
            }
        }
        catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AlertSetting", 4, e, "");
            title = getString(R.string.silent);
            e.printStackTrace();
        }
        catch (Error e) {
            AnalyticsHelper.getInstance().reportError(this, "AlertSetting", 5, e, "");
            title = getString(R.string.silent);
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving, so edits made here are discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsHelper.getInstance().sendEvent(this, "open-" + model, "key-back", pageName, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the ringtone picker result (request code 0) with RESULT_OK changes anything; a
        // cancelled picker keeps the old choice.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Uri pickedUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The picker returns no URI when the user picks silent, so both ringtone fields
                // are cleared and the silent label shown.
                if (pickedUri == null) {
                    ringtoneUri = "";
                    ringtonePath = "";
                    ringtoneText.setText(getRingtoneTitle());
                    return;
                }
                Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
                // A URI that does not resolve to a ringtone is ignored and the previous choice is
                // kept. A valid one also records a file path as a fallback for getRingtoneTitle.
                if (ringtone != null) {
                    ringtoneUri = pickedUri.toString();
                    ringtonePath = UriPathResolver.getPathFromUri(this, pickedUri);
                    ringtoneText.setText(getRingtoneTitle());
                }
            }
        }
    }

    @Override
    public void setPageName() {
        // Used as the page label in analytics events.
        pageName = "经期提醒设置页面";
    }

    /**
     * Called from onResume after the user visited the channel settings. With channel support it
     * recreates this model's channel if it is missing, then shows the channel's vibration and
     * sound and copies the sound into the ringtone fields. Without channel support it only
     * re-shows the stored values. Errors are printed and ignored.
     */
    private void syncChannelState() {
        try {
            if (NotificationChannelHelper.getInstance().supportsChannels()) {
                NotificationChannel channel = NotificationChannelHelper.getInstance().getChannel(CycleSetDaysActivity.this, String.valueOf(model));
                if (channel == null) {
                    // Recreate the missing channel for this notification type
                    int resId = 0;
                    switch (model) {
                      
                        case 4:
                            resId = R.string.ovulation_alert;
                            break;
                        case 1:
                            resId = R.string.period_alert;
                            break;
                        case 2:
                            resId = R.string.fertility_alert;
                            break;
                        case 64:
                            resId = R.string.period_input_reminder_title;
                            break;
                      
                    }
                    // The channel name is the model's title string, formatted like the toolbar
                    // title.
                    NotificationChannelHelper.getInstance().createPeriodChannel(CycleSetDaysActivity.this, getString(resId, "", ""), String.valueOf(model));
                }
                // Fetched again because createPeriodChannel returns nothing.
                channel = NotificationChannelHelper.getInstance().getChannel(CycleSetDaysActivity.this, String.valueOf(model));

                vibrateBox.setChecked(channel.shouldVibrate());

                Uri soundUri = channel.getSound();
                Ringtone ringtone = null;

                if (soundUri != null) {
                    ringtone = RingtoneManager.getRingtone(CycleSetDaysActivity.this, soundUri);
                }
                // A channel with no sound, or one that no longer resolves, is treated as silent,
                // and the stored ringtone fields are cleared to match.
                if (soundUri == null || ringtone == null) {
                    ringtoneUri = "";
                    ringtonePath = "";
                    ringtoneText.setText(R.string.silent);
                } else {
                    ringtoneUri = soundUri.toString();
                    ringtonePath = UriPathResolver.getPathFromUri(CycleSetDaysActivity.this, soundUri);
                    ringtoneText.setText(ringtone.getTitle(CycleSetDaysActivity.this));
                }
            } else {
                vibrateBox.setChecked(vibrateOn);
                String ringStr = getRingtoneTitle();
                if (ringStr.equals("")) {
                    // The ringtone row text is hidden only when the resolved title is empty.
                    ringtoneText.setVisibility(View.GONE);
                } else {
                    ringtoneText.setVisibility(View.VISIBLE);
                    ringtoneText.setText(ringStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
