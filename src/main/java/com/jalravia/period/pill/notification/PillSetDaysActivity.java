/*
 * Edits the cycle and reminder settings of one stored pill: its name, pill-taking days, off days
 * (break or placebo), which day of the cycle today is, reminder time, message, vibration and
 * ringtone. onCreate finds the views, then loads the pill named by the launching intent into a
 * PillBirthControl wrapper and derives today's cycle day, then attaches listeners. The pickers
 * change this activity's fields and the wrapper in memory, and savePill (Done, the floating
 * button, or back on an existing pill) writes them and refreshes the alarm cache. Back on a new
 * pill deletes it instead. Where the helper reports notification channel support, vibration and
 * sound live in a per-pill channel whose id is the pill id plus a fixed offset, and the screen
 * reads that channel on start and after returning from its system settings.
 */
package com.jalravia.period.pill.notification;

import android.app.NotificationChannel;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.NumberPickerDialog;
import com.jalravia.period.dialog.TimePickerDialog;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.analytics.UriPathResolver;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.model.Cell;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationChannelHelper;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.subnote.NotePillActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.CustomRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PillSetDaysActivity extends  BaseSettingActivity{
    private final int minDays = 0;
    private final int maxDays = 0;
    /**
     * Pill-taking days per cycle, copied from the wrapper in initData and written back by
     * savePill.
     */
    private int consumeDays;
    /**
     * Break or placebo days per cycle. The picker never leaves it at zero: a picked 0 is stored as
     * 1.
     */
    private int noPillDays;
    /**
     * Today's 1-based position in a cycle of consumeDays + noPillDays days. Values above
     * consumeDays fall in the off-days part. The modulo in initData can leave it 0 until
     * updateNoPillDaysText maps 0 to the cycle's last day.
     */
    private int currentDay;
    /**
     * Id from the launching intent. It is used to load the pill, to write its notification state
     * and to build its channel id.
     */
    private long pillId;
    /**
     * Only the value 1 makes the turn-off row visible.
     */
    private int pillModel;
    /**
     * Decides whether back deletes the pill or saves it, and whether savePill raises the stored
     * pill count.
     */
    private boolean isNewPill;
    private CustomRelativeLayout rootLayout;
    private FloatingActionButton addButton;
    private EditText pillName;
    private TextView consumeDaysKey;
    private TextView consumeDaysText;
    private TextView noPillDaysKey;
    private TextView noPillDaysText;
    private TextView startDateKey;
    private TextView startDateText;
    private RelativeLayout notificationStateLayout1;
    private CheckBox switchCheck;
    private RelativeLayout tipLayout;
    private TextView tipGotButton;
    private LinearLayout notificationStateLayout;
    private CheckBox closeCheck;
    private TextView notificationTimeText;
    private EditText notificationText;
    private RelativeLayout vibrateLayout;
    private CheckBox vibrateCheck;
    private TextView ringtoneName;
    private Cell cell;
    /**
     * A value of 1 makes finishWithNote open NotePillActivity with the cell before finishing.
     */
    private int fromSource;
    private PillBirthControl pillControl;
    /**
     * Set when a tap opens the system channel settings, so onResume knows to read the channel
     * again once the user returns.
     */
    private boolean needReschedule = false;


    /**
     * Message 0 brings back the floating save button. It is posted 500 ms after the root layout
     * grows again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                addButton.setVisibility(View.VISIBLE);
                // onCreateOptionsMenu chooses the menu from the button's visibility, so the
                // visibility must change before the menu is rebuilt.
                supportInvalidateOptionsMenu();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_notification_pill_set_days);
        // View elevation exists only from Lollipop on, so older platforms skip this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0.0F);
        }
        // The order matters. initData writes text into the views found here, and initListeners
        // reads pillControl and the day counts that initData sets up.
        initViews();
        initData();
        initListeners();
        AnalyticsHelper.getInstance().sendEvent(this,"open","open",pageName,null);
    }


    @Override
    public void onResume(){
        super.onResume();
        // The user may have changed vibration or sound in the channel settings, so
        // refreshNotification copies them back into the views and the alert settings.
        if (needReschedule) {
            needReschedule = false;
            refreshNotification();
        }
    }

    public void initViews() {
        rootLayout = (CustomRelativeLayout) findViewById(R.id.root);
        notificationStateLayout = (LinearLayout) findViewById(R.id.notification_state_layout);
        closeCheck = (CheckBox) findViewById(R.id.close);
        pillName = (EditText) findViewById(R.id.pill_name);
        consumeDaysKey = (TextView) findViewById(R.id.consume_pill_days_key);
        consumeDaysText = (TextView) findViewById(R.id.consume_pill_days);
        noPillDaysKey = (TextView) findViewById(R.id.no_pill_days_key);
        noPillDaysText = (TextView) findViewById(R.id.no_pill_days);
        startDateKey = (TextView) findViewById(R.id.start_date_key);
        startDateText = (TextView) findViewById(R.id.start_date);

        tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
        tipGotButton = (TextView) findViewById(R.id.tip_got);
        notificationStateLayout1 = (RelativeLayout) findViewById(R.id.notification_state_layout1);
        switchCheck = (CheckBox) findViewById(R.id.bt_switch);

        notificationTimeText = (TextView) findViewById(R.id.notification_time);
        notificationText = (EditText) findViewById(R.id.notification_text);
        vibrateLayout = (RelativeLayout) findViewById(R.id.vibrate_layout);
        vibrateCheck = (CheckBox) findViewById(R.id.vibrate);
        ringtoneName = (TextView) findViewById(R.id.ringtone_name);

        addButton = (FloatingActionButton) findViewById(R.id.add);
        addButton.setBackgroundTintList(ThemeColors.getColorStateList(this));

    }

    public void initData() {
        // Intent extras: "from" picks where to go on finish, "cell" is passed on to
        // NotePillActivity, "isNew" and "pill_model" shape the back behaviour and the layout, and
        // "pill_id" picks the pill to load.
        Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", 0);
        cell = (Cell) getIntent().getSerializableExtra("cell");
        isNewPill = intent.getBooleanExtra("isNew", false);
        pillModel = intent.getIntExtra("pill_model", 0);
        pillId = intent.getLongExtra("pill_id", 0);
        PillRecordStore pillRecordStore = new PillRecordStore();
        // Every later edit goes through this wrapper and its pill object; nothing reaches storage
        // until savePill.
        pillControl = new PillBirthControl(this, pillRecordStore.loadPill(this, pillId, false));
        consumeDays = pillControl.getContinueDays();
        consumeDaysText.setText(CycleFormatter.formatDays(this, consumeDays));
        // The off-days label is written later by updateNoPillDaysText, because its text depends on
        // currentDay.
        noPillDays = pillControl.getBreakDays();


        long today = AppSettings.DateUtils.today();
        int passedDays = AppSettings.DateUtils.daysBetween(pillControl.getPill().getStartDate(), today);
        // A start date of today or later is reset to today, so today counts as day 1.
        if(passedDays<=0){
            pillControl.getPill().setStartDate(today);
            currentDay = 1;
        }else{
            currentDay = passedDays +1;
        }
        // Example with 21 pill days and 7 off days (cycle 28): a pill started 30 days ago gives 31
        // % 28 = 3, so today is day 3. Started 27 days ago gives 28 % 28 = 0, which
        // updateNoPillDaysText turns into day 28, shown as off day 7.
        currentDay =  currentDay %(consumeDays+noPillDays);
        updateNoPillDaysText();
        updateTextColors();

        // This can create the pill's channel from its stored alert settings and then sync the
        // vibrate and ringtone views from it.
        refreshNotification();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the floating button is hidden the toolbar shows Done; otherwise it shows the tip
        // item.
        if (addButton.getVisibility() != View.VISIBLE) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.npc_done, menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.npc_tip, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_done:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pillName.getWindowToken(), 0);
                // Mode 0 only rejects an empty name. On success savePill stores the pill and
                // finishes; on failure the screen stays open with a toast.
                if (validateInput(0)) {
                    savePill();
                }
                return true;
            case android.R.id.home:
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pillName.getWindowToken(), 0);
                // An unsaved new pill is discarded: it is marked with switch value 2 and deleted.
                // The shared auto-check flag is cleared so a later save does not act on it.
                if (isNewPill) {
                    pillControl.getPill().setNotificationSwitch(2);
                    AppSettings.PillDao.deletePill(this, pillControl.getPill().getId());
                    AnalyticsHelper.getInstance().sendEvent(this,"open","actionbar-back",pageName,null);
                    AppState.getInstance().needAutoCheck = false;
                    finishWithNote();
                } else {
                    // An existing pill is saved on the way out. If the name is empty, the activity
                    // stays open.
                    if (validateInput(0)) {
                        AnalyticsHelper.getInstance().sendEvent(this,"open","actionbar-back-save",pageName,null);
                        savePill();
                    }
                }
                return true;
            case R.id.menu_tip:
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pillName.getWindowToken(), 0);
                try {
                    AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
                    // The help text depends on whether the pill is in everyday mode.
                    if (pillControl.isEverydayPill()) {
                        AnalyticsHelper.getInstance().sendEvent(this,"","避孕药每天服药wiki",pageName,null);

                        builder.setMessage(getString(R.string.everyday_pill_wiki));
                    } else {
                        AnalyticsHelper.getInstance().sendEvent(this,"","",pageName,null);
                        builder.setMessage(getString(R.string.pill_wiki));
                    }
                    builder.setPositiveButton(getString(R.string.ok), null);
                    builder.create();
                    builder.show();
                } catch (Exception e) {
                    AnalyticsHelper.getInstance().reportError(this, "CalendarLegendActivity", 3, e, "");
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void initListeners() {
        rootLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                // When the root shrinks, for example because the soft keyboard opens, the floating
                // button is hidden and the menu is rebuilt so Done appears in the toolbar. When it
                // grows, handler message 0 restores the button 500 ms later.
                if (oldh > h) {
                    addButton.setVisibility(View.GONE);
                    supportInvalidateOptionsMenu();
                } else {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });

        // The tip stays visible on later visits until "got it" is pressed, which stores false.
        if (AppSettings.shouldShowPillTip(this)) {
            tipLayout.setVisibility(View.VISIBLE);
            tipLayout.setBackgroundColor(ThemeColors.getTipBackgroundColor());
            adLayout = (LinearLayout)findViewById(R.id.ad_layout);
            if(adLayout != null){
                adLayout.setBackgroundColor(ThemeColors.getBackgroundColor(this));
            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }
        tipGotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppSettings.setShowPillTip(PillSetDaysActivity.this, false);
                tipLayout.setVisibility(View.GONE);
            }
        });

        // When the language code is non-empty, the title is the pill name followed by the alert
        // string; otherwise it is the name alone. The name watcher below repeats the same rule as
        // the user types.
        String language = locale.getLanguage().toLowerCase();
        if (!language.equals("")) {
            setToolbarTitle(pillControl.getPill().getName() + " " + this.getString(R.string.alert));
        } else {
            setToolbarTitle(pillControl.getPill().getName()+"");
        }

        pillName.setText(pillControl.getPill().getName());
        // Puts the cursor at the length of the trimmed name. A name with trailing spaces therefore
        // gets the cursor before those spaces.
        pillName.setSelection(pillName.getText().toString().trim().length());
        notificationStateLayout.setVisibility(View.GONE);

        // The turn-off row is hidden unless the pill model is 1.
        if(pillModel == 1) {
            notificationStateLayout.setVisibility(View.VISIBLE);
        }

        pillName.addTextChangedListener(new TextWatcher() {
            // Carries the decision from beforeTextChanged to afterTextChanged within one edit of
            // the name.
            boolean update = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!language.equals("")) {
                    setToolbarTitle(s + " " + getString(R.string.alert));
                } else {
                    setToolbarTitle(s+"");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String text = notificationText.getText().toString().trim();
                if (text.equals(getString(R.string.please_take_your_pill, s))) {
                    update = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the message with the new name and puts the cursor at its end. This
                // watcher is on pillName only, so setting the message text does not fire it again.
                if (update) {
                    update = false;
                    notificationText.setText(getString(R.string.please_take_your_pill, s));
                    notificationText.setSelection(notificationText.getText().toString().length());
                }
            }
        });

        // The checkbox is only an indicator. Taps go to the whole row.
        closeCheck.setChecked(true);
        closeCheck.setClickable(false);
        notificationStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the reminder off writes state 0 straight to storage, deletes the pill's
                // channel and leaves without savePill, so other unsaved edits on this screen are
                // dropped.
                closeCheck.setChecked(false);

                AppSettings.PillDao.setNotificationState(PillSetDaysActivity.this, pillId, 0);
                NotificationChannelHelper.getInstance().deleteChannel(PillSetDaysActivity.this, String.valueOf(pillId + 20000000L));
                finishWithNote();
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In everyday mode there is no cycle, so the day picker does not open.
                if (!pillControl.isEverydayPill()) {
                    NumberPickerDialog dialog = new NumberPickerDialog(PillSetDaysActivity.this, 1, currentDay, consumeDays + noPillDays, new NumberPickerDialog.OnNumbersSetListener() {

                        @Override
                        public void onNumbersSet(int num1, int num2, int num3) {
                            // Shifting the start date by the difference keeps today on the picked
                            // day. With currentDay 5 and a pick of 3, the start moves 2 days
                            // later, so today becomes day 3.
                            pillControl.getPill().setStartDate(AppSettings.DateUtils.addDays(pillControl.getPill().getStartDate(), currentDay - num2));
                            currentDay = num2;
                            // Days past consumeDays are shown as off days counted from 1. With 21
                            // pill days, day 24 is shown as off day 3.
                            if(currentDay > consumeDays){
                                startDateText.setText(getString(R.string.day_x, num2-consumeDays)+" ("+getString(R.string.break_days_tip)+")");
                            }else{
                                startDateText.setText(getString(R.string.day_x, num2));
                            }
                        }
                    });
                    dialog.setMode(1);
                    dialog.setTitle(getString(R.string.today_pill));
                    dialog.show();
                }
            }
        });

        switchCheck.setClickable(false);
        notificationStateLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode, the colours and the switch change here. The day counts and start
                // date are kept, so switching back restores the cycle.
                pillControl.setEverydayPill(!pillControl.isEverydayPill());
                updateTextColors();
            }
        });

        consumeDaysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pillControl.isEverydayPill()) {
                    NumberPickerDialog dialog = new NumberPickerDialog(PillSetDaysActivity.this, 1, consumeDays, 99, new NumberPickerDialog.OnNumbersSetListener() {

                        @Override
                        public void onNumbersSet(int num1, int num2, int num3) {
                            consumeDays = num2;
                            consumeDaysText.setText(CycleFormatter.formatDays(PillSetDaysActivity.this,consumeDays));
                            // If the shorter cycle no longer contains today's day, the cycle
                            // restarts today. With 7 off days and currentDay 26, changing 21 pill
                            // days to 15 gives 22 < 26, so today becomes day 1.
                            if(consumeDays + noPillDays<currentDay){
                                currentDay = 1;
                                pillControl.getPill().setStartDate(AppSettings.DateUtils.today());
                                startDateText.setText(getString(R.string.day_x, 1));
                            }else{
                                // Otherwise currentDay is kept and only its label is redrawn
                                // against the new pill-day count.
                                if(currentDay > consumeDays){
                                    startDateText.setText(getString(R.string.day_x, currentDay-consumeDays)+" ("+getString(R.string.break_days_tip)+")");
                                }else{
                                    startDateText.setText(getString(R.string.day_x, currentDay));
                                }
                            }
                        }
                    });
                    dialog.setMode(2);
                    dialog.setTitle(getString(R.string.comsume_pill_days_tip));
                    dialog.show();
                }
            }
        });

        noPillDaysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pillControl.isEverydayPill()) {
                    NumberPickerDialog dialog = new NumberPickerDialog(PillSetDaysActivity.this, 0, noPillDays, 99, new NumberPickerDialog.OnNumbersSetListener() {

                        @Override
                        public void onNumbersSet(int num1, int num2, int num3) {
                            // num1 is the chosen left option. The list built below has break days
                            // at index 0 and placebo days at index 1.
                            pillControl.setPlaceboSwitch(num1 == 1);
                            noPillDays = num2;
                            // zero break days means the pill is taken every day
                            if(noPillDays == 0){
                                // The stored off-day count stays at least 1, and the dialog offers
                                // everyday mode instead.
                                noPillDays = 1;
                                showTakeEverydayDialog();
                            }
                            // This uses the same rule as the pill-days picker: the cycle restarts
                            // today when it no longer reaches currentDay.
                            if(consumeDays + noPillDays<currentDay){
                                currentDay = 1;
                                pillControl.getPill().setStartDate(AppSettings.DateUtils.today());
                                startDateText.setText(getString(R.string.day_x, 1));
                            }

                            // Redraws the count with its break or placebo suffix, and redraws the
                            // day label, which may now be in the off days.
                            updateNoPillDaysText();
                        }
                    });
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    list.add(R.string.break_days_tip);
                    list.add(R.string.placebo_pill_days);
                    // Preselects the option that matches the pill's current placebo flag.
                    dialog.setLeftOptions(list, pillControl.isPlaceboSwitch() ? 1 : 0);
                    dialog.setMode(4);
                    dialog.setTitle(getString(R.string.no_pill_days_tip));
                    dialog.show();
                }
            }
        });

        // The picker changes the pill's hour and minute in memory only; they are stored with the
        // rest in savePill.
        notificationTimeText.setText(CycleCalculator.formatTime(this, pillControl.getPill().getHour(), pillControl.getPill().getMinute()));
        notificationTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance().sendEvent(PillSetDaysActivity.this,pageName,"点击设置时间","",null);
                TimePickerDialog dialog = new TimePickerDialog(PillSetDaysActivity.this, pillControl.getPill().getHour(), pillControl.getPill().getMinute(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        pillControl.getPill().setHour(hour);
                        pillControl.getPill().setMinute(minute);
                        notificationTimeText.setText(CycleCalculator.formatTime(PillSetDaysActivity.this, hour, minute));
                    }
                });
                dialog.setTitle(getString(R.string.notification_time));
                dialog.show();
            }
        });

        // A missing or empty message gets the default formatted with the pill name. This is the
        // form that the name watcher recognises and keeps in step.
        if (pillControl.getPill().getDescribe() == null || pillControl.getPill().getDescribe().equals("")) {
            pillControl.getPill().setDescribe(getString(R.string.please_take_your_pill, pillControl.getPill().getName()));
        }
        notificationText.setText(pillControl.getPill().getDescribe());
        notificationText.setSelection(notificationText.getText().toString().length());
        vibrateCheck.setChecked(pillControl.getPill().getAlertSetting().isVibrate());
        vibrateCheck.setClickable(false);
        vibrateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Once a channel exists, its vibration is controlled from the system channel
                // settings, so this opens them and marks the channel for rereading in onResume.
                // Without a channel, the stored flag is toggled here.
                String channelId = String.valueOf(pillControl.getPill().getId() + 20000000L);
                if (NotificationChannelHelper.getInstance().hasChannel(PillSetDaysActivity.this, channelId)) {
                    NotificationChannelHelper.getInstance().openChannelSettings(PillSetDaysActivity.this, String.valueOf(pillControl.getPill().getId() + 20000000L));
                    needReschedule = true;
                } else {
                    pillControl.getPill().getAlertSetting().setVibrate(!pillControl.getPill().getAlertSetting().isVibrate());
                    vibrateCheck.setChecked(pillControl.getPill().getAlertSetting().isVibrate());
                    AnalyticsHelper.getInstance().sendEvent(PillSetDaysActivity.this, pageName, "", pillControl.getPill().getAlertSetting().isVibrate() + "", null);
                }


            }
        });
        // initListeners runs after initData's refreshNotification, so where a channel exists this
        // path is the one just copied from the channel's sound.
        String path = pillControl.getPill().getAlertSetting().getRingPath();
        if (path.equals("")) {
            ringtoneName.setText(getString(R.string.system_default));
        } else {
            ringtoneName.setText(path);
        }
        ringtoneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ringing is switched on before either route, whether or not a sound is finally
                // picked.
                pillControl.getPill().getAlertSetting().setRing(true);

                AnalyticsHelper.getInstance().sendEvent(PillSetDaysActivity.this, pageName, "", "", null);
                try {
                    String channelId = String.valueOf(pillControl.getPill().getId() + 20000000L);
                    if (NotificationChannelHelper.getInstance().hasChannel(PillSetDaysActivity.this, channelId)) {
                        NotificationChannelHelper.getInstance().openChannelSettings(PillSetDaysActivity.this, channelId);
                        needReschedule = true;
                    } else {
                        // Request code 0 is what onActivityResult checks for. The current ringtone
                        // URI is passed so the picker opens with it selected.
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pillControl.getPill().getAlertSetting().getRingtoneUri());
                        startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // The floating button saves just like Done, after hiding the keyboard and checking the
        // name.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pillName.getWindowToken(), 0);
                if (validateInput(0)) {
                    AnalyticsHelper.getInstance().sendEvent(PillSetDaysActivity.this,"open","FloatButton-save",pageName,null);
                    savePill();
                }

            }
        });
    }


    /**
     * Writes the off-days count with its break or placebo suffix, then labels the start day. A
     * currentDay of 0 is the last day of the cycle: with 21 + 7 it becomes 28 and is shown as off
     * day 7.
     */
    private void updateNoPillDaysText(){
        noPillDaysText.setText(CycleFormatter.formatDays(this, noPillDays)+"("+(pillControl.isPlaceboSwitch() ? getString(R.string.placebo_pill_days) : getString(R.string.break_days_tip))+")");
        if(currentDay == 0){
            currentDay = consumeDays + noPillDays;
            startDateText.setText(getString(R.string.day_x, noPillDays)+"("+(pillControl.isPlaceboSwitch() ? getString(R.string.placebo_pill_days) : getString(R.string.break_days_tip))+")");
        }else if(currentDay > consumeDays){
            startDateText.setText(getString(R.string.day_x, currentDay-consumeDays)+"("+(pillControl.isPlaceboSwitch() ? getString(R.string.placebo_pill_days) : getString(R.string.break_days_tip))+")");
        }else{
            startDateText.setText(getString(R.string.day_x, currentDay));
        }
    }

    /**
     * In everyday mode the cycle rows are drawn in translucent black, and their click handlers
     * ignore taps. Otherwise they use the theme's black shades.
     */
    private void updateTextColors(){
        if(pillControl.isEverydayPill()){
            consumeDaysKey.setTextColor(0x42000000);
            consumeDaysText.setTextColor(0x42000000);
            noPillDaysKey.setTextColor(0x42000000);
            noPillDaysText.setTextColor(0x42000000);
            startDateKey.setTextColor(0x42000000);
            startDateText.setTextColor(0x42000000);
        }else{
            consumeDaysKey.setTextColor(getResources().getColor(R.color.black_87));
            consumeDaysText.setTextColor(getResources().getColor(R.color.black_54));
            noPillDaysKey.setTextColor(getResources().getColor(R.color.black_87));
            noPillDaysText.setTextColor(getResources().getColor(R.color.black_54));
            startDateKey.setTextColor(getResources().getColor(R.color.black_87));
            startDateText.setTextColor(getResources().getColor(R.color.black_54));
        }
        // The switch only mirrors the mode, because it is not clickable itself.
        switchCheck.setChecked(pillControl.isEverydayPill());
    }

    /**
     * Shown when zero off days were picked. Yes turns on everyday mode and redraws the colours;
     * Cancel keeps the cycle, with its off days set to 1.
     */
    private void showTakeEverydayDialog(){
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(PillSetDaysActivity.this);
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(getString(R.string.take_everyday_tip));
            builder.setPositiveButton(getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pillControl.setEverydayPill(true);
                    updateTextColors();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, PillSetDaysActivity.class.getSimpleName(), 1, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Every mode rejects a blank name with focus and a toast. Mode 1 also prompts once when no
     * pill has been counted yet and the name is still the default contraceptive pill name. Skip
     * then saves directly, and the method returns false so the caller does not save a second time.
     */
    private boolean validateInput(int mode) {
        String name = "" + pillName.getText().toString().trim();
        if (name.equals("")) {
            pillName.requestFocus();
            ToastUtils.show(new WeakReference<>(PillSetDaysActivity.this),
                    getString(R.string.please_input_pill_name), "");
            return false;
        } else if (mode == 1) {
            if (AppSettings.getPillCount(this) == 0) {
                if (name.equals(getString(R.string.contracptive_pill))) {
                    AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                            PillSetDaysActivity.this);
                    builder.setTitle(R.string.tip);
                    builder.setMessage(R.string.rename_pill_name);
                    builder.setPositiveButton(getString(R.string.rename).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pillName.requestFocus();
                            pillName.setSelection(0, pillName.getText().toString().length());
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.skip).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            savePill();
                        }
                    });
                    builder.show();
                    return false;
                }
            }
        }
        return true;
    }

    private void savePill() {
        // The shared auto-check flag turns on a stored dialog setting. Abandoning a new pill
        // clears this flag, so that path never reaches here with it set.
        if (AppState.getInstance().needAutoCheck) {
            AutoCheckStore.getInstance().setShowHuaweiDialog(this, true);
        }
        setResult(RESULT_OK);
        // The count is raised only for a new pill; validateInput mode 1 reads it.
        if (isNewPill) {
            AppSettings.setPillCount(this, AppSettings.getPillCount(this) + 1);
        }
        pillControl.getPill().setName(pillName.getText().toString().trim());

        // The name is stored and the pill list reloaded before the full update below.
        AppSettings.PillDao.updatePillName(this, pillControl.getPill().getName(), pillControl.getPill().getId());
        AppSettings.PillDao.reloadPills(this);

        pillControl.setContinueDays(consumeDays);
        pillControl.setBreakDays(noPillDays);
        pillControl.getPill().setStartDate(pillControl.getPill().getStartDate());
        // A saved pill gets switch value 1, while an abandoned new pill gets 2.
        pillControl.getPill().setNotificationSwitch(1);

        pillControl.getPill().setDescribe(notificationText.getText().toString().trim());
        AppSettings.PillDao.updatePill(this, pillControl);
        // Refreshes the alarm cache so the reminders use the new time, cycle and message.
        AlarmScheduler.getInstance().updatePillCache(this, true);
        // A start date of 0 is logged as an everyday pill; any other is logged with its pill and
        // off-day counts.
        if(pillControl.getPill().getStartDate()!=0){
            AnalyticsHelper.getInstance().sendEvent(this,"",""+pillControl.getPill().getName(),"continue:"+consumeDays+" break:"+noPillDays,null);
        }else{
            AnalyticsHelper.getInstance().sendEvent(this,"",""+pillControl.getPill().getName(),"everyday",null);
        }
        CrashLogger.getInstance().writeLog(this, pillControl.getPill().getId()+""+noPillDays+"-"+consumeDays+"/"+AppSettings.DateUtils.formatDate(pillControl.getPill().getStartDate()));
        finishWithNote();
    }


    /**
     * Always finishes. When the screen was opened with "from" equal to 1, it first starts
     * NotePillActivity with the same cell.
     */
    private void finishWithNote() {
        if (fromSource == 1) {
            Intent intent = new Intent(this, NotePillActivity.class);
            intent.putExtra("cell", cell);
            startActivity(intent);
        }
        finish();
    }



    /**
     * The back key follows the toolbar home rule: a new pill is deleted, and an existing one is
     * saved if its name is valid.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pillName.getWindowToken(), 0);
            if (isNewPill) {
                pillControl.getPill().setNotificationSwitch(2);
                AppSettings.PillDao.deletePill(this, pillControl.getPill().getId());
                AnalyticsHelper.getInstance().sendEvent(this, "open", "key-back", pageName, null);
                AppState.getInstance().needAutoCheck = false;
                finishWithNote();
            } else {
                if (validateInput(0)) {
                    AnalyticsHelper.getInstance().sendEvent(this,"open","actionbar-back-save",pageName,null);
                    savePill();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the ringtone picker (request 0) that were confirmed are handled.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns a null URI when Silent is chosen, so the stored URL and path are
            // cleared.
            if (uri == null) {
                pillControl.getPill().getAlertSetting().setRingUrl("");
                pillControl.getPill().getAlertSetting().setRingPath("");
                ringtoneName.setText(R.string.silent);
            } else {
                Ringtone r = RingtoneManager.getRingtone(this, uri);
                // If the URI cannot be resolved to a ringtone, the earlier setting and label are
                // kept.
                if (r != null) {
                    pillControl.getPill().getAlertSetting().setRingUrl(uri.toString());
                    pillControl.getPill().getAlertSetting().setRingPath(UriPathResolver.getPathFromUri(this, uri));
                    pillControl.getPill().getAlertSetting().setRing(true);
                    ringtoneName.setText(r.getTitle(this));
                }
            }
        }
    }

    @Override
    public void setPageName() {
        pageName = "";
    }

    /**
     * Makes the views and the pill's alert settings match the notification channel where channels
     * are supported; otherwise it shows the stored settings. Called from initData and from
     * onResume after the channel settings were opened.
     */
    private void refreshNotification() {
        try {
            if (NotificationChannelHelper.getInstance().supportsChannels()) {
                // The channel is created from the pill's stored alert settings only if it does not
                // exist yet. An existing channel is left as the user last set it.
                if (NotificationChannelHelper.getInstance().getChannel(this, String.valueOf(pillControl.getPill().getId() + 20000000L)) == null) {
                    NotificationChannelHelper.getInstance().createPillChannel(this, pillControl.getPill().getName(), String.valueOf(pillControl.getPill().getId() + 20000000L), pillControl.getPill().getAlertSetting());
                }
                // The channel is read again after any creation, so the values below come from the
                // system copy, including the user's changes.
                NotificationChannel channel = NotificationChannelHelper.getInstance().getChannel(this, String.valueOf(pillControl.getPill().getId() + 20000000L));
                vibrateCheck.setChecked(channel.shouldVibrate());
                Uri ringtoneUri = channel.getSound();  // null when silent
                Ringtone r = null;
                if (ringtoneUri != null) {
                    r = RingtoneManager.getRingtone(this, ringtoneUri);
                }
                // No sound, or a sound that cannot be resolved, is shown as silent, and the stored
                // URL and path are cleared to match.
                if (ringtoneUri == null || r == null) {
                    pillControl.getPill().getAlertSetting().setRingUrl("");
                    pillControl.getPill().getAlertSetting().setRingPath("");
                    ringtoneName.setText(R.string.silent);
                } else {
                    pillControl.getPill().getAlertSetting().setRingUrl(ringtoneUri.toString());
                    pillControl.getPill().getAlertSetting().setRingPath(UriPathResolver.getPathFromUri(this, ringtoneUri));
                    pillControl.getPill().getAlertSetting().setRing(true);
                    ringtoneName.setText(r.getTitle(this));
                }
            } else {
                // Without channels, the pill's own stored settings are shown. An empty path means
                // the system default sound.
                vibrateCheck.setChecked(pillControl.getPill().getAlertSetting().isVibrate());
                String path = pillControl.getPill().getAlertSetting().getRingPath();
                if (path.equals("")) {
                    ringtoneName.setText(R.string.system_default);
                } else {
                    ringtoneName.setText(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
