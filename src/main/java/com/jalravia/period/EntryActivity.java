/*
 * Shows and edits the stored record of one selected day. A ViewPager of week pages picks the day,
 * the seven-column row above it labels the weekdays and marks the selected one, and a RecyclerView
 * lists that day's entry rows built from its Cell. onCreate must run initViews, initData and
 * setupViews in that order, because each step reads fields the previous one set. The state they
 * share is todayMillis, selectedMillis, pagerPosition, todayPosition and weekStart. Tapping a date
 * or swiping a week updates selectedMillis, reloads the Cell through AppSettings.dateUtil, then
 * redraws the header with refreshDisplay and the list with refreshEntry, while results from
 * editing screens are merged back in onActivityResult.
 */
package com.jalravia.period;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.AndroidApp;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.net.ConnectionUtil;
import com.jalravia.period.adapter.EntryAdapter;
import com.jalravia.period.adapter.EntryDateAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.PregnancyModelDialog;
import com.jalravia.period.dialog.ReinstallDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model.Cell;
import com.jalravia.period.period.PeriodStartCalendarActivity;
import com.jalravia.period.subnote.NotePillActivity;
import com.jalravia.period.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Day entry screen. A horizontally paged week strip selects the day, and the list below it shows
 * the note cards of the selected day.
 */
public class EntryActivity extends BaseSettingActivity {
    /**
     * Today's date as returned by dateUtil.today(), set once in initData; the today label, the
     * today menu item, the distance text in refreshEntry and the pager position of today's week
     * all derive from it.
     */
    private long todayMillis;
    /**
     * The day whose Cell is shown. Date taps, page swipes, switchDate and edit results write it;
     * the toolbar title, updateTodayMarks and the list read it.
     */
    private long selectedMillis;
    /**
     * Anchor of pager page 0: the middle day of the week holding millisecond 0, passed through
     * dateUtil.normalizeDate. Every other page number is the day count from here to a week's
     * middle day, divided by 7.
     */
    private long startMillis;

    private RecyclerView recyclerView;
    private TextView editButton;
    /**
     * Row with the edit button and the distance-from-today text; refreshEntry hides it while today
     * is selected and shows it on any other day.
     */
    private RelativeLayout editLayout;
    private TextView dateText;

    /**
     * Built anew on each refreshEntry call, so the instance held here is always the one currently
     * attached to recyclerView.
     */
    private EntryAdapter cellAdapter;
    /**
     * Record of the selected day from dateUtil.getCell. The list adapter is built from it, and
     * onActivityResult patches its note in place when the returned date matches the note's date.
     */
    private Cell cell;

    /**
     * Seven weekday labels, left to right; which weekday each column names depends on weekStart,
     * as set in updateWeekLabels.
     */
    private TextView week1Text;
    private TextView week2Text;
    private TextView week3Text;
    private TextView week4Text;
    private TextView week5Text;
    private TextView week6Text;
    private TextView week7Text;

    /**
     * One mark per column; updateTodayMarks makes the one under the selected day's weekday visible
     * and hides the other six.
     */
    private ImageView todayMark1;
    private ImageView todayMark2;
    private ImageView todayMark3;
    private ImageView todayMark4;
    private ImageView todayMark5;
    private ImageView todayMark6;
    private ImageView todayMark7;

    /**
     * Intent extra from, default 1; finishWithResult uses it to choose between returning RESULT_OK
     * and opening CalendarActivity.
     */
    private int fromSource;
    /**
     * Page datePager currently shows. onPageSelected measures each swipe against it and
     * updateWeekLabels compares it with todayPosition, so it must hold the new page before either
     * of them reads it.
     */
    private int pagerPosition = 1;
    /**
     * Page of the week containing today, computed once in initData; the today label appears only
     * while pagerPosition equals it.
     */
    private int todayPosition = 0;
    /**
     * Start-of-week preference: 0 puts Sunday first, 1 Monday and 6 Saturday. Other values leave
     * the label and mark rows unchanged, and getWeekStart handles them the same way as 0.
     */
    private int weekStart = 0;
    /**
     * Base address picked by chooseHelpUrl from the locale; fetchServerData appends a service path
     * to it.
     */
    private String helpUrl = "";
    /**
     * Replaced wholesale by switchDate and reloadPager; onPageSelected calls setSelectedDate on
     * whichever instance is current at the time.
     */
    private EntryDateAdapter pagerAdapter;
    private ViewPager datePager;

    /**
     * The layout is inflated by hand inside a try so a failure can be caught: an exception while
     * inflating or setting the content is reported with code 1, ReinstallDialog is shown, and
     * isError keeps initViews, initData and setupViews from running against views that are not
     * there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApp.loadAndShowLoading("start_app", this);

        // Starts true and is cleared only after setContentView and the layer-type step have
        // finished, so any exception thrown before that point skips the rest of the setup.
        boolean isError = true;
        try {
            // Inflated with a null parent, so the root element's layout attributes are not applied
            // until setContentView attaches it.
            View rootView = LayoutInflater.from(this).inflate(R.layout.npc_activity_entry, null);

            // actionBar comes from the base class; from API 21 its elevation is set to 0 so it
            // casts no shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0.0F);
            }

            setContentView(rootView);
            // Software layering applies on API 21 exactly, compared with == rather than >=. A
            // failure here is only reported with code 0 and printed; isError is still cleared
            // afterwards, so initialization goes ahead.
            try {
                if (rootView != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(this, "EntryActivity", 0, e, "");
                e.printStackTrace();
            }
            isError = false;
        } catch (Exception e) {
            // Code 1 here versus code 0 for the layer-type failure lets the two kinds of error be
            // told apart in the reports.
            AnalyticsHelper.getInstance().reportError(this, "EntryActivity", 1, e, "");
            e.printStackTrace();
            new ReinstallDialog(this).showReinstallDialog("日历项layout加载");
        }
        // initViews binds views, initData fills the date fields and loads the Cell, and setupViews
        // needs both, which fixes this order.
        if (!isError) {
            initViews();
            initData();
            setupViews();
        }

        // Recorded whether or not the layout loaded.
        PeriodLogger.getInstance().enter(this, "Entry            ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets this static flag. It is cleared first so the reload runs once per
        // flag, then the selected day's Cell is read again and the header and the list are
        // redrawn.
        if (NotePillActivity.reminderShowing) {
            NotePillActivity.reminderShowing = false;
            cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
            refreshDisplay();
            cellAdapter.setCell(cell);
            cellAdapter.notifyDataSetChanged();
            refreshEntry();
        }
    }

    /**
     * Binds views declared in {@code npc_activity_entry.xml} and applies the themed background to
     * the week, date and edit rows.
     */
    public void initViews() {
        findViewById(R.id.week_layout).setBackgroundResource(ThemeUtils.getBackgroundResource());
        week1Text = (TextView) findViewById(R.id.card_item_week_1);
        week2Text = (TextView) findViewById(R.id.card_item_week_2);
        week3Text = (TextView) findViewById(R.id.card_item_week_3);
        week4Text = (TextView) findViewById(R.id.card_item_week_4);
        week5Text = (TextView) findViewById(R.id.card_item_week_5);
        week6Text = (TextView) findViewById(R.id.card_item_week_6);
        week7Text = (TextView) findViewById(R.id.card_item_week_7);

        findViewById(R.id.date_layout).setBackgroundResource(ThemeUtils.getBackgroundResource());
        todayMark1 = (ImageView) findViewById(R.id.card_item_today_1);
        todayMark2 = (ImageView) findViewById(R.id.card_item_today_2);
        todayMark3 = (ImageView) findViewById(R.id.card_item_today_3);
        todayMark4 = (ImageView) findViewById(R.id.card_item_today_4);
        todayMark5 = (ImageView) findViewById(R.id.card_item_today_5);
        todayMark6 = (ImageView) findViewById(R.id.card_item_today_6);
        todayMark7 = (ImageView) findViewById(R.id.card_item_today_7);

        // Pager of week pages; its adapter is set in setupViews once initData has computed
        // pagerPosition.
        datePager = (ViewPager) findViewById(R.id.date_list_layout);

        editLayout = (RelativeLayout) findViewById(R.id.entry_edit_layout);
        editLayout.setBackgroundResource(ThemeUtils.getBackgroundResource());

        editButton = (TextView) findViewById(R.id.entry_edit);
        dateText = (TextView) findViewById(R.id.entry_date);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With a null item animator, notifyDataSetChanged and adapter swaps redraw the rows at
        // once without the default change animations.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Reads the intent (selected day and {@code from} source, which decides how the screen is left),
     * the user's start-of-week preference, and computes the pager positions of today's week and of
     * the selected week.
     */
    public void initData() {
        Intent intent = getIntent();
        // With no from extra the value is 1, which finishWithResult treats as the return-RESULT_OK
        // case.
        fromSource = intent.getIntExtra("from", 1);
        todayMillis = AppSettings.dateUtil.today();
        // Falls back to todayMillis when the caller passes no date extra, so the screen then opens
        // on today.
        selectedMillis = intent.getLongExtra("date", todayMillis);
        // Loads the stored Cell before any view reads it; refreshEntry in setupViews builds the
        // list from it.
        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);

        // Besides picking helpUrl this starts the background server request, once per screen
        // creation.
        chooseHelpUrl();

        // Must be read before the getWeekStart calls below, because getWeekStart branches on it.
        weekStart = AppSettings.getFirstDayOfWeek(this);
        // Every week's middle day lies a whole number of weeks from this anchor, so dividing
        // daysBetween by 7 gives an exact page number.
        startMillis = AppSettings.dateUtil.normalizeDate(getWeekStart(0), 0);
        // Example: if today's week middle is 2,891 days after startMillis, todayPosition is 2891 /
        // 7 = 413; a selected day in the week before gives 2884 / 7 = 412.
        todayPosition = AppSettings.dateUtil.daysBetween(startMillis, getWeekStart(todayMillis)) / 7;
        // The page setupViews opens on. When the intent passes a date in another week it differs
        // from todayPosition, and then no column reads today.
        pagerPosition = AppSettings.dateUtil.daysBetween(startMillis, getWeekStart(selectedMillis)) / 7;
    }

    /**
     * Wires the date pager, the edit button and the initial entry list. Swiping the pager moves the
     * selected day by whole weeks and refreshes the header and list.
     */
    public void setupViews() {
        // Built first, from the Cell loaded by initData; it needs editLayout and dateText, which
        // initViews has bound.
        refreshEntry();

        editButton.setText(getString(R.string.edit_period).toUpperCase());
        // Both branches log the event and start the period-start screen with edit_type 2 and
        // request code 12; in pregnancy mode that start happens only from the dialog's onTurnOff
        // callback. onActivityResult case 12 reloads the Cell afterwards.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isPregnancyMode(EntryActivity.this)) {
                    PregnancyModelDialog pregnancyModelDialog = new PregnancyModelDialog();
                    pregnancyModelDialog.setListener(new PregnancyModelDialog.TurnOffListener() {
                        @Override
                        public void onTurnOff() {
                            AnalyticsHelper.getInstance().sendEventByMode(EntryActivity.this, pageName, "点击period-edit", "", null);
                            Intent intent = new Intent(EntryActivity.this, PeriodStartCalendarActivity.class);
                            intent.putExtra("edit_type", 2);
                            startActivityForResult(intent, 12);
                        }
                    });
                    pregnancyModelDialog.show(EntryActivity.this, 0);
                } else {
                    AnalyticsHelper.getInstance().sendEventByMode(EntryActivity.this, pageName, "点击period-edit", "", null);
                    Intent intent = new Intent(EntryActivity.this, PeriodStartCalendarActivity.class);
                    intent.putExtra("edit_type", 2);
                    startActivityForResult(intent, 12);
                }
            }
        });

        // Tapping a date inside a week page lands here. The page does not change, so pagerPosition
        // stays as it is and only the day, Cell, header and list are updated.
        pagerAdapter = new EntryDateAdapter(this, startMillis, selectedMillis, new EntryDateAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(long selectedDate) {
                selectedMillis = selectedDate;
                cell = AppSettings.dateUtil.getCell(EntryActivity.this, AppSettings.dbHelper, selectedMillis);
                refreshDisplay();
                refreshEntry();
            }
        });
        // Called before the adapter is attached; the header needs only selectedMillis,
        // pagerPosition and todayPosition, which initData has already set.
        refreshDisplay();
        datePager.setAdapter(pagerAdapter);
        // Jumps without animation to the selected week. The page listener is attached only
        // afterwards, so this first jump is not handled as a swipe.
        datePager.setCurrentItem(pagerPosition, false);
        datePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedMillis);
                // Example: swiping from page 412 to 413 adds 7 days and lands on the same weekday
                // of the next week; a jump back of two pages subtracts 14. Calendar.add keeps the
                // time of day across daylight-saving changes, which adding a fixed number of
                // milliseconds would not.
                calendar.add(Calendar.DAY_OF_MONTH, 7 * (position - pagerPosition));
                selectedMillis = calendar.getTimeInMillis();
                // The adapter gets the new day before rebinding, so the redrawn cards highlight
                // the new day.
                pagerAdapter.setSelectedDate(selectedMillis);
                // The page and its cached neighbours drop the old highlight.
                pagerAdapter.rebindCards();
                // Updated after the shift above is computed and before refreshDisplay, which
                // compares it with todayPosition to place the today label.
                pagerPosition = position;

                // Loads the Cell for the new day, then redraws the header and rebuilds the list.
                cell = AppSettings.dateUtil.getCell(EntryActivity.this, AppSettings.dbHelper, selectedMillis);
                refreshDisplay();
                refreshEntry();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // add icon shows current date
        MenuItem addItem = menu.add(0, 1, 0, R.string.today);
        // The icon is a bitmap showing today's day of month, drawn once when the menu is created.
        addItem.setIcon(buildTodayIcon());
        android.support.v4.view.MenuItemCompat.setShowAsAction(addItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item id 1 is the today item added in onCreateOptionsMenu; switchDate moves the pager
            // to today's week.
            case 1:
                AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击today", "", null);
                switchDate(todayMillis);
                return true;
            // The up arrow leaves the screen the same way as the back key.
            case android.R.id.home:
                finishWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The title is the selected day formatted by dateUtil for the screen's locale.
     */
    private void updateActionBarTitle() {
        setToolbarTitle(String.valueOf(AppSettings.dateUtil.formatDate(this, selectedMillis, locale)));
    }

    /**
     * Rebuilds the recycler list. Item {@code 0} is only included when today is selected; on other
     * days the edit row shows how many days the selected day is from today. Changes reported by the
     * adapter reload the pager and the header.
     */
    private void refreshEntry() {
        ArrayList<Integer> options = new ArrayList<>();
        // Exact millisecond equality: selectedMillis must hold the same value that
        // dateUtil.today() produced for option 0 to be listed and the edit row hidden.
        if (selectedMillis == todayMillis) {
            options.add(0);
            editLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
            // Positive when the selected day is after today. Example: selecting three days before
            // today gives diff -3, so days_ago is filled with 3 and the day word chosen for 3.
            int diff = AppSettings.dateUtil.daysBetween(todayMillis, selectedMillis);
            // The day word is chosen from the absolute count and lower-cased to fit inside the
            // days_later or days_ago sentence.
            String dayString = CycleFormatter.getDayString(Math.abs(diff), this).toLowerCase();
            if (diff > 0) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(getString(R.string.days_later, Math.abs(diff), dayString));
            } else if (diff < 0) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(getString(R.string.days_ago, Math.abs(diff), dayString));
            } else {
                dateText.setVisibility(View.GONE);
            }
        }
        // Options 1 to 6 are listed on every day, after option 0 on today; EntryAdapter decides
        // what each number shows.
        options.add(1);
        options.add(2);
        options.add(3);
        options.add(4);
        options.add(5);
        options.add(6);
        cellAdapter = new EntryAdapter(this, options, cell);
        cellAdapter.setListener(new EntryAdapter.OnChangeListener() {
            @Override
            public void onChanged() {
                // The adapter's Cell becomes the screen's record, the pager is rebuilt with a new
                // EntryDateAdapter and the header is redrawn; the list is left as the adapter
                // already shows it.
                cell = cellAdapter.getCell();

                reloadPager();
                refreshDisplay();
            }
        });
        recyclerView.setAdapter(cellAdapter);
    }

    /**
     * Moves the pager to the week of switchTo by building a new adapter. pagerPosition is set
     * before setCurrentItem, so when the still-attached page listener runs, it sees no page
     * difference, shifts the date by 0 weeks and then reloads the Cell, header and list for
     * switchTo.
     */
    private void switchDate(long switchTo) {
        selectedMillis = switchTo;
        pagerPosition = AppSettings.dateUtil.daysBetween(startMillis, getWeekStart(selectedMillis)) / 7;
        // Same date-tap listener as the one built in setupViews, since each new adapter needs its
        // own.
        pagerAdapter = new EntryDateAdapter(this, startMillis, selectedMillis, new EntryDateAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(long selectedDate) {
                selectedMillis = selectedDate;
                cell = AppSettings.dateUtil.getCell(EntryActivity.this, AppSettings.dbHelper, selectedMillis);
                refreshDisplay();
                refreshEntry();
            }
        });
        datePager.setAdapter(pagerAdapter);
        datePager.setCurrentItem(pagerPosition, false);
    }

    /**
     * Rebuilds the week pages for the unchanged selected day and page, so the pages are redrawn
     * from the data stored after an edit.
     */
    private void reloadPager() {
        pagerAdapter = new EntryDateAdapter(this, startMillis, selectedMillis, new EntryDateAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(long selectedDate) {
                selectedMillis = selectedDate;
                cell = AppSettings.dateUtil.getCell(EntryActivity.this, AppSettings.dbHelper, selectedMillis);
                refreshDisplay();
                refreshEntry();
            }
        });
        datePager.setAdapter(pagerAdapter);
        // pagerPosition is unchanged, so if the page listener runs from this jump it shifts the
        // date by 0 weeks.
        datePager.setCurrentItem(pagerPosition, false);
    }

    /**
     * Redraws the header from selectedMillis and pagerPosition: the toolbar title, the mark under
     * the selected weekday and the weekday labels. The list is not touched.
     */
    private void refreshDisplay() {
        updateActionBarTitle();
        updateTodayMarks();
        updateWeekLabels();
    }

    /**
     * The week row labels depend on the weekday of today, the user's start-of-week preference
     * (0 Sunday, 1 Monday, 6 Saturday) and whether the pager shows today's week, in which case
     * today's label reads "today".
     */
    private void updateWeekLabels() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayMillis);
        // Labels follow today's weekday, not the selected day's; the today label goes in today's
        // column and appears only while pagerPosition equals todayPosition.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekStart) {
            // Sunday-first order: Sunday in column 1 through Saturday in column 7.
            case 0:
                switch (week) {
                    case Calendar.SUNDAY:
                        if (pagerPosition == todayPosition) {
                            week1Text.setText(getString(R.string.today));
                        } else {
                            week1Text.setText(getString(R.string.sunday));
                        }
                        week2Text.setText(getString(R.string.monday));
                        week3Text.setText(getString(R.string.tuesday));
                        week4Text.setText(getString(R.string.wednesday));
                        week5Text.setText(getString(R.string.thursday));
                        week6Text.setText(getString(R.string.friday));
                        week7Text.setText(getString(R.string.saturday));
                        break;
                    case Calendar.MONDAY:
                        week1Text.setText(getString(R.string.sunday));
                        if (pagerPosition == todayPosition) {
                            week2Text.setText(getString(R.string.today));
                        } else {
                            week2Text.setText(getString(R.string.monday));
                        }
                        week3Text.setText(getString(R.string.tuesday));
                        week4Text.setText(getString(R.string.wednesday));
                        week5Text.setText(getString(R.string.thursday));
                        week6Text.setText(getString(R.string.friday));
                        week7Text.setText(getString(R.string.saturday));
                        break;
                    case Calendar.TUESDAY:
                        week1Text.setText(getString(R.string.sunday));
                        week2Text.setText(getString(R.string.monday));
                        if (pagerPosition == todayPosition) {
                            week3Text.setText(getString(R.string.today));
                        } else {
                            week3Text.setText(getString(R.string.tuesday));
                        }
                        week4Text.setText(getString(R.string.wednesday));
                        week5Text.setText(getString(R.string.thursday));
                        week6Text.setText(getString(R.string.friday));
                        week7Text.setText(getString(R.string.saturday));
                        break;
                    case Calendar.WEDNESDAY:
                        week1Text.setText(getString(R.string.sunday));
                        week2Text.setText(getString(R.string.monday));
                        week3Text.setText(getString(R.string.tuesday));
                        if (pagerPosition == todayPosition) {
                            week4Text.setText(getString(R.string.today));
                        } else {
                            week4Text.setText(getString(R.string.wednesday));
                        }
                        week5Text.setText(getString(R.string.thursday));
                        week6Text.setText(getString(R.string.friday));
                        week7Text.setText(getString(R.string.saturday));
                        break;
                    case Calendar.THURSDAY:
                        week1Text.setText(getString(R.string.sunday));
                        week2Text.setText(getString(R.string.monday));
                        week3Text.setText(getString(R.string.tuesday));
                        week4Text.setText(getString(R.string.wednesday));
                        if (pagerPosition == todayPosition) {
                            week5Text.setText(getString(R.string.today));
                        } else {
                            week5Text.setText(getString(R.string.thursday));
                        }
                        week6Text.setText(getString(R.string.friday));
                        week7Text.setText(getString(R.string.saturday));
                        break;
                    case Calendar.FRIDAY:
                        week1Text.setText(getString(R.string.sunday));
                        week2Text.setText(getString(R.string.monday));
                        week3Text.setText(getString(R.string.tuesday));
                        week4Text.setText(getString(R.string.wednesday));
                        week5Text.setText(getString(R.string.thursday));
                        if (pagerPosition == todayPosition) {
                            week6Text.setText(getString(R.string.today));
                        } else {
                            week6Text.setText(getString(R.string.friday));
                        }
                        week7Text.setText(getString(R.string.saturday));
                        break;
                    case Calendar.SATURDAY:
                    // DAY_OF_WEEK always lies between SUNDAY and SATURDAY, so this default shares
                    // the Saturday branch as a catch-all.
                    default:
                        week1Text.setText(getString(R.string.sunday));
                        week2Text.setText(getString(R.string.monday));
                        week3Text.setText(getString(R.string.tuesday));
                        week4Text.setText(getString(R.string.wednesday));
                        week5Text.setText(getString(R.string.thursday));
                        week6Text.setText(getString(R.string.friday));
                        if (pagerPosition == todayPosition) {
                            week7Text.setText(getString(R.string.today));
                        } else {
                            week7Text.setText(getString(R.string.saturday));
                        }
                        break;
                }
                break;
            // Monday-first order: Monday in column 1 through Sunday in column 7. Example: today a
            // Sunday on today's week writes today in column 7.
            case 1:
                switch (week) {
                    case Calendar.SUNDAY:
                        week1Text.setText(getString(R.string.monday));
                        week2Text.setText(getString(R.string.tuesday));
                        week3Text.setText(getString(R.string.wednesday));
                        week4Text.setText(getString(R.string.thursday));
                        week5Text.setText(getString(R.string.friday));
                        week6Text.setText(getString(R.string.saturday));
                        if (pagerPosition == todayPosition) {
                            week7Text.setText(getString(R.string.today));
                        } else {
                            week7Text.setText(getString(R.string.sunday));
                        }
                        break;
                    case Calendar.MONDAY:
                        if (pagerPosition == todayPosition) {
                            week1Text.setText(getString(R.string.today));
                        } else {
                            week1Text.setText(getString(R.string.monday));
                        }
                        week2Text.setText(getString(R.string.tuesday));
                        week3Text.setText(getString(R.string.wednesday));
                        week4Text.setText(getString(R.string.thursday));
                        week5Text.setText(getString(R.string.friday));
                        week6Text.setText(getString(R.string.saturday));
                        week7Text.setText(getString(R.string.sunday));
                        break;
                    case Calendar.TUESDAY:
                        week1Text.setText(getString(R.string.monday));
                        if (pagerPosition == todayPosition) {
                            week2Text.setText(getString(R.string.today));
                        } else {
                            week2Text.setText(getString(R.string.tuesday));
                        }
                        week3Text.setText(getString(R.string.wednesday));
                        week4Text.setText(getString(R.string.thursday));
                        week5Text.setText(getString(R.string.friday));
                        week6Text.setText(getString(R.string.saturday));
                        week7Text.setText(getString(R.string.sunday));
                        break;
                    case Calendar.WEDNESDAY:
                        week1Text.setText(getString(R.string.monday));
                        week2Text.setText(getString(R.string.tuesday));
                        if (pagerPosition == todayPosition) {
                            week3Text.setText(getString(R.string.today));
                        } else {
                            week3Text.setText(getString(R.string.wednesday));
                        }
                        week4Text.setText(getString(R.string.thursday));
                        week5Text.setText(getString(R.string.friday));
                        week6Text.setText(getString(R.string.saturday));
                        week7Text.setText(getString(R.string.sunday));
                        break;
                    case Calendar.THURSDAY:
                        week1Text.setText(getString(R.string.monday));
                        week2Text.setText(getString(R.string.tuesday));
                        week3Text.setText(getString(R.string.wednesday));
                        if (pagerPosition == todayPosition) {
                            week4Text.setText(getString(R.string.today));
                        } else {
                            week4Text.setText(getString(R.string.thursday));
                        }
                        week5Text.setText(getString(R.string.friday));
                        week6Text.setText(getString(R.string.saturday));
                        week7Text.setText(getString(R.string.sunday));
                        break;
                    case Calendar.FRIDAY:
                        week1Text.setText(getString(R.string.monday));
                        week2Text.setText(getString(R.string.tuesday));
                        week3Text.setText(getString(R.string.wednesday));
                        week4Text.setText(getString(R.string.thursday));
                        if (pagerPosition == todayPosition) {
                            week5Text.setText(getString(R.string.today));
                        } else {
                            week5Text.setText(getString(R.string.friday));
                        }
                        week6Text.setText(getString(R.string.saturday));
                        week7Text.setText(getString(R.string.sunday));
                        break;
                    case Calendar.SATURDAY:
                    default:
                        week1Text.setText(getString(R.string.monday));
                        week2Text.setText(getString(R.string.tuesday));
                        week3Text.setText(getString(R.string.wednesday));
                        week4Text.setText(getString(R.string.thursday));
                        week5Text.setText(getString(R.string.friday));
                        if (pagerPosition == todayPosition) {
                            week6Text.setText(getString(R.string.today));
                        } else {
                            week6Text.setText(getString(R.string.saturday));
                        }
                        week7Text.setText(getString(R.string.sunday));
                        break;
                }
                break;
            // Saturday-first order: Saturday in column 1 through Friday in column 7.
            case 6:
                switch (week) {
                    case Calendar.SUNDAY:
                        week1Text.setText(getString(R.string.saturday));
                        if (pagerPosition == todayPosition) {
                            week2Text.setText(getString(R.string.today));
                        } else {
                            week2Text.setText(getString(R.string.sunday));
                        }
                        week3Text.setText(getString(R.string.monday));
                        week4Text.setText(getString(R.string.tuesday));
                        week5Text.setText(getString(R.string.wednesday));
                        week6Text.setText(getString(R.string.thursday));
                        week7Text.setText(getString(R.string.friday));
                        break;
                    case Calendar.MONDAY:
                        week1Text.setText(getString(R.string.saturday));
                        week2Text.setText(getString(R.string.sunday));
                        if (pagerPosition == todayPosition) {
                            week3Text.setText(getString(R.string.today));
                        } else {
                            week3Text.setText(getString(R.string.monday));
                        }
                        week4Text.setText(getString(R.string.tuesday));
                        week5Text.setText(getString(R.string.wednesday));
                        week6Text.setText(getString(R.string.thursday));
                        week7Text.setText(getString(R.string.friday));
                        break;
                    case Calendar.TUESDAY:
                        week1Text.setText(getString(R.string.saturday));
                        week2Text.setText(getString(R.string.sunday));
                        week3Text.setText(getString(R.string.monday));
                        if (pagerPosition == todayPosition) {
                            week4Text.setText(getString(R.string.today));
                        } else {
                            week4Text.setText(getString(R.string.tuesday));
                        }
                        week5Text.setText(getString(R.string.wednesday));
                        week6Text.setText(getString(R.string.thursday));
                        week7Text.setText(getString(R.string.friday));
                        break;
                    case Calendar.WEDNESDAY:
                        week1Text.setText(getString(R.string.saturday));
                        week2Text.setText(getString(R.string.sunday));
                        week3Text.setText(getString(R.string.monday));
                        week4Text.setText(getString(R.string.tuesday));
                        if (pagerPosition == todayPosition) {
                            week5Text.setText(getString(R.string.today));
                        } else {
                            week5Text.setText(getString(R.string.wednesday));
                        }
                        week6Text.setText(getString(R.string.thursday));
                        week7Text.setText(getString(R.string.friday));
                        break;
                    case Calendar.THURSDAY:
                        week1Text.setText(getString(R.string.saturday));
                        week2Text.setText(getString(R.string.sunday));
                        week3Text.setText(getString(R.string.monday));
                        week4Text.setText(getString(R.string.tuesday));
                        week5Text.setText(getString(R.string.wednesday));
                        if (pagerPosition == todayPosition) {
                            week6Text.setText(getString(R.string.today));
                        } else {
                            week6Text.setText(getString(R.string.thursday));
                        }
                        week7Text.setText(getString(R.string.friday));
                        break;
                    case Calendar.FRIDAY:
                        week1Text.setText(getString(R.string.saturday));
                        week2Text.setText(getString(R.string.sunday));
                        week3Text.setText(getString(R.string.monday));
                        week4Text.setText(getString(R.string.tuesday));
                        week5Text.setText(getString(R.string.wednesday));
                        week6Text.setText(getString(R.string.thursday));
                        if (pagerPosition == todayPosition) {
                            week7Text.setText(getString(R.string.today));
                        } else {
                            week7Text.setText(getString(R.string.friday));
                        }
                        break;
                    case Calendar.SATURDAY:
                    default:
                        if (pagerPosition == todayPosition) {
                            week1Text.setText(getString(R.string.today));
                        } else {
                            week1Text.setText(getString(R.string.saturday));
                        }
                        week2Text.setText(getString(R.string.sunday));
                        week3Text.setText(getString(R.string.monday));
                        week4Text.setText(getString(R.string.tuesday));
                        week5Text.setText(getString(R.string.wednesday));
                        week6Text.setText(getString(R.string.thursday));
                        week7Text.setText(getString(R.string.friday));
                        break;
                }
                break;
            // Any other weekStart leaves the labels as they were; they are still resized below.
            default:
                break;
        }

        // Each label is reset to 12sp and checked again after the next layout, since a new text
        // such as today can wrap differently.
        autoSizeText(week1Text);
        autoSizeText(week2Text);
        autoSizeText(week3Text);
        autoSizeText(week4Text);
        autoSizeText(week5Text);
        autoSizeText(week6Text);
        autoSizeText(week7Text);
    }

    /**
     * Sets 12sp now and registers a one-shot global layout listener. Once layout has run with the
     * new text, a label that wraps onto more than one line drops to 8sp; one that fits stays at
     * 12sp.
     */
    private void autoSizeText(final TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (textView.getLineCount() > 1) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself so it runs once per autoSizeText call;
                    // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                    // deprecated name.
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Mirror of {@link #updateWeekLabels()} that shows the mark under whichever weekday in the strip
     * corresponds to {@code selectedMillis}. For an unknown start-of-week value nothing changes.
     */
    private void updateTodayMarks() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedMillis);
        // Uses the selected day's weekday, whereas the labels use today's. Example: weekStart 6
        // with a Monday selected makes mark 3 visible, after Saturday and Sunday.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekStart) {
            case 0:
                switch (week) {
                    case Calendar.SUNDAY:
                        // The other marks become INVISIBLE rather than GONE, so every column keeps
                        // its space and the row does not shift.
                        todayMark1.setVisibility(View.VISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.MONDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.VISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.TUESDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.VISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.WEDNESDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.VISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.THURSDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.VISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.FRIDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.VISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.SATURDAY:
                    default:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            // Monday-first columns: a Sunday marks column 7, and Monday to Saturday mark columns 1
            // to 6.
            case 1:
                switch (week) {
                    case Calendar.SUNDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.VISIBLE);
                        break;
                    case Calendar.MONDAY:
                        todayMark1.setVisibility(View.VISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.TUESDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.VISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.WEDNESDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.VISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.THURSDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.VISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.FRIDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.VISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.SATURDAY:
                    default:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.VISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                }
                break;
            // Saturday-first columns: a Saturday marks column 1, and Sunday to Friday mark columns
            // 2 to 7.
            case 6:
                switch (week) {
                    case Calendar.SUNDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.VISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.MONDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.VISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.TUESDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.VISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.WEDNESDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.VISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.THURSDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.VISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                    case Calendar.FRIDAY:
                        todayMark1.setVisibility(View.INVISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.VISIBLE);
                        break;
                    case Calendar.SATURDAY:
                    default:
                        todayMark1.setVisibility(View.VISIBLE);
                        todayMark2.setVisibility(View.INVISIBLE);
                        todayMark3.setVisibility(View.INVISIBLE);
                        todayMark4.setVisibility(View.INVISIBLE);
                        todayMark5.setVisibility(View.INVISIBLE);
                        todayMark6.setVisibility(View.INVISIBLE);
                        todayMark7.setVisibility(View.INVISIBLE);
                        break;
                }
                break;
            // With an unknown weekStart the marks keep their previous visibility.
            default:
                break;
        }
    }

    // Moves the date to the middle day of its week for the user's start-of-week preference.
    private long getWeekStart(long currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentDate);
        // Subtracting 1 gives 0 for Sunday through 6 for Saturday. Example with weekStart 0: a
        // Friday (5) moves 3 - 5 = -2 days to Wednesday.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        switch (weekStart) {
            case 1:
                // Monday-first weeks: a Sunday ends the week that began six days earlier, so it
                // moves back 3 to Thursday; other days move by 4 - week, e.g. Tuesday (2) moves +2
                // to Thursday.
                if (week == 0) {
                    calendar.add(Calendar.DAY_OF_MONTH, -3);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, 4 - week);
                }
                break;
            default:
                // Sunday-first and any unhandled weekStart: every day moves to Wednesday, e.g.
                // Saturday (6) moves -3.
                calendar.add(Calendar.DAY_OF_MONTH, 3 - week);
                break;
            case 6:
                // Saturday-first weeks: a Saturday starts a new week and moves +3 to Tuesday, a
                // Sunday moves +2, and Monday to Friday use 2 - week, e.g. Friday (5) moves -3 to
                // Tuesday.
                if (week == 0) {
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                } else if (week == 6) {
                    calendar.add(Calendar.DAY_OF_MONTH, 3);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, 2 - week);
                }
                break;
        }
        // The time of day of currentDate is kept; initData passes only the page-0 value through
        // normalizeDate.
        return calendar.getTimeInMillis();
    }

    /**
     * Back handler: when opened with {@code from} 1 or 4 the screen returns {@code RESULT_OK},
     * otherwise it opens {@link CalendarActivity} at the selected day. Both paths finish.
     */
    private void finishWithResult() {
        // With from 1 or 4 the caller gets RESULT_OK and no data intent.
        if (fromSource == 1 || fromSource == 4) {
            setResult(RESULT_OK);
        } else {
            // Any other from value opens CalendarActivity; from 3 is passed on as from 2, other
            // values add no from extra.
            Intent intent4 = new Intent(EntryActivity.this, CalendarActivity.class);
            if (fromSource == 1) {
                intent4.putExtra("from", 1);
            } else if (fromSource == 3) {
                intent4.putExtra("from", 2);
            }
            Calendar calendar4 = Calendar.getInstance();
            calendar4.setTimeInMillis(selectedMillis);
            // last_id is the selected day's day of month, from 1 to 31; current_time is its
            // millis.
            intent4.putExtra("last_id", calendar4.get(Calendar.DAY_OF_MONTH));
            intent4.putExtra("current_time", selectedMillis);
            startActivity(intent4);
        }
        // Reached on both paths, after either setResult or startActivity.
        finish();
    }

    /**
     * Language codes ja, ru, de, fr and it are checked before the countries CN and TW, then es, ko
     * and pt; anything else gets the English address. Example: a French locale in CN gets the
     * French address, while Chinese in CN gets the CN one because its language matches none of the
     * first five.
     */
    private void chooseHelpUrl() {
        if (locale.getLanguage().toLowerCase().equals("ja")) {
            helpUrl = "https://app-site.example/jp";
        } else if (locale.getLanguage().toLowerCase().equals("ru")) {
            helpUrl = "https://ru.app-site.example";
        } else if (locale.getLanguage().toLowerCase().equals("de")) {
            helpUrl = "https://de.app-site.example";
        } else if (locale.getLanguage().toLowerCase().equals("fr")) {
            helpUrl = "https://fr.app-site.example";
        } else if (locale.getLanguage().toLowerCase().equals("it")) {
            helpUrl = "https://it.app-site.example";
        } else if (locale.getCountry().toLowerCase().equals("cn")) {
            helpUrl = "https://app-site.example/zh-CN";
        } else if (locale.getCountry().toLowerCase().equals("tw")) {
            helpUrl = "https://app-site.example/zh-TW";
        } else if (locale.getLanguage().toLowerCase().equals("es")) {
            helpUrl = "https://app-site.example/es";
        } else if (locale.getLanguage().toLowerCase().equals("ko")) {
            helpUrl = "https://app-site.example/kr";
        } else if (locale.getLanguage().toLowerCase().equals("pt")) {
            helpUrl = "https://app-site.example/pt";
        } else {
            helpUrl = "https://app-site.example/en";
        }
        // Sends the request as soon as helpUrl is set.
        fetchServerData("/api.php?m=ap");
    }

    /**
     * Joins helpUrl and the service path and saves whatever ConnectionUtil.get returns through
     * AppSettings.saveServerData. The work runs on a new thread, so onCreate does not wait for it;
     * helpUrl is read when the thread runs, after chooseHelpUrl has set it.
     */
    private void fetchServerData(final String service) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ConnectionUtil.get(EntryActivity.this, helpUrl + service);
                // Runs on the background thread and touches no view.
                AppSettings.saveServerData(EntryActivity.this, result);
            }
        }).start();
    }

    /**
     * Applies the results of the editing screens started from here to the selected day's cell,
     * refreshes the header and the list, then reloads the pager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied here; a request-4 result without it has its own
        // branch below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Requests 3 to 10 follow one pattern. The returned date is taken, defaulting to
                // the current one. If the Cell's note is for another date, the whole Cell is
                // reloaded from the database; otherwise the returned fields and the new _id, -1
                // when absent, are copied into the note in place. The list is rebuilt afterwards.
                case 3:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    // A mismatch means the edited day is not the one held in memory, so patching
                    // would write into the wrong day's note.
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        cell.getNote().setTitle(data.getStringExtra("note"));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    break;
                case 4:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        cell.getNote().setContent("");
                        cell.getNote().setPillNew(data.getStringExtra("pill_new"));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    break;
                case 5:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        // Symptom results also carry cervical fluid and the last CM inputs,
                        // written alongside the category.
                        cell.getNote().setCategory(data.getStringExtra("symptom"));
                        cell.getNote().setCervicalFluid(data.getStringExtra("cervicalFluid"));
                        cell.getNote().setLastCMInput(data.getStringExtra("lastCMInput"));
                        cell.getNote().setLastCMSympInput(data.getStringExtra("lastCMSympInput"));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    break;
                case 6:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        cell.getNote().setRemark(data.getStringExtra("mood"));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    break;
                case 7:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        // weight goes into the ratio field and height into height; a missing extra
                        // becomes 0.
                        cell.getNote().setRatio(data.getDoubleExtra("weight", 0));
                        cell.getNote().setHeight(data.getDoubleExtra("height", 0));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    try {
                        // After a weight save, a long snackbar offers the chart screen,
                        // ReportActivity tab 2. Any exception while building or showing it is
                        // caught and printed, and by then the result has already been applied.
                        Snackbar snackbarShow = Snackbar
                                .make(findViewById(R.id.snackbarCoordinatorLayout), getString(R.string.weight_saved), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.main_chart), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(EntryActivity.this, ReportActivity.class);
                                        intent.putExtra("tab", 2);
                                        startActivity(intent);
                                    }
                                });
                        snackbarShow.setActionTextColor(getResources().getColor(R.color.snack_bar_action_text_color));
                        TextView text = (TextView) snackbarShow.getView().findViewById(R.id.snackbar_text);
                        // Keeps the message on one line.
                        text.setSingleLine();
                        snackbarShow.getView().findViewById(R.id.snackbar_action);

                        View v = snackbarShow.getView();
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        // Density is multiplied before the cast: density 2.75 gives 27 px.
                        int margin = (int) (getResources().getDisplayMetrics().density * 10);
                        // While the ad layout is visible, the bottom margin grows by its height so
                        // the snackbar sits above it. Example: a 30 px margin at density 3 with a
                        // 150 px ad gives a 180 px bottom margin.
                        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
                            marginParams.setMargins(margin, margin, margin, margin + adLayout.getLayoutParams().height);
                        else
                            marginParams.setMargins(margin, margin, margin, margin);
                        v.setLayoutParams(marginParams);

                        snackbarShow.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        // temp goes into the amount field; the snackbar below matches the weight
                        // one except for its message.
                        cell.getNote().setAmount(data.getDoubleExtra("temp", 0));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    try {
                        Snackbar snackbarShow = Snackbar
                                .make(findViewById(R.id.snackbarCoordinatorLayout), getString(R.string.temp_saved), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.main_chart), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(EntryActivity.this, ReportActivity.class);
                                        intent.putExtra("tab", 2);
                                        startActivity(intent);
                                    }
                                });
                        snackbarShow.setActionTextColor(getResources().getColor(R.color.snack_bar_action_text_color));
                        TextView text = (TextView) snackbarShow.getView().findViewById(R.id.snackbar_text);
                        text.setSingleLine();
                        snackbarShow.getView().findViewById(R.id.snackbar_action);

                        View v = snackbarShow.getView();
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        int margin = (int) (getResources().getDisplayMetrics().density * 10);
                        // Same margin rule as the weight snackbar, raised above a visible ad
                        // layout.
                        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
                            marginParams.setMargins(margin, margin, margin, margin + adLayout.getLayoutParams().height);
                        else
                            marginParams.setMargins(margin, margin, margin, margin);
                        v.setLayoutParams(marginParams);

                        snackbarShow.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        // Test results are ints that default to 0 when the extra is missing.
                        cell.getNote().setOvulationTest(data.getIntExtra("ovulation_test", 0));
                        cell.getNote().setFertilityTest(data.getIntExtra("fertilityTest", 0));
                        cell.getNote().setPregnancyTest(data.getIntExtra("pregnancyTest", 0));
                        cell.getNote().setLastTestInput(data.getStringExtra("lastTestInput"));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    break;
                case 10:
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    if (cell.getNote().getDate() != selectedMillis) {
                        cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    } else {
                        cell.getNote().setCervicalFluid(data.getStringExtra("cervicalFluid"));
                        cell.getNote().setCervicalPosition(data.getIntExtra("cervicalPosition", 0));
                        cell.getNote().setCervicalTexture(data.getIntExtra("cervicalTexture", 0));
                        cell.getNote().setCervix(data.getIntExtra("cervix", 0));
                        cell.getNote().setLastCMInput(data.getStringExtra("lastCMInput"));
                        cell.getNote().setLastCMSympInput(data.getStringExtra("lastCMSympInput"));
                        cell.getNote().setCategory(data.getStringExtra("symptom"));
                        cell.getNote().setId(data.getLongExtra("_id", -1));
                    }
                    refreshEntry();
                    break;
                case 11:
                    // Request 11 reloads the Cell from the database whatever date comes back.
                    selectedMillis = data.getLongExtra("date", selectedMillis);
                    refreshDisplay();
                    cell.getNote().setId(data.getLongExtra("_id", -1));
                    cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    refreshEntry();
                    break;
                case 12:
                    // Request 12 returns from the period edit screen started by the edit button;
                    // the same day's Cell is reloaded and the list rebuilt.
                    refreshDisplay();
                    cell = AppSettings.dateUtil.getCell(this, AppSettings.dbHelper, selectedMillis);
                    refreshEntry();
                    break;
                default:
                    break;
            }
            // Runs for every RESULT_OK, including unknown request codes, so the week pages are
            // redrawn from the stored data.
            reloadPager();
        } else if (requestCode == 4) {
            refreshDisplay();
            cell = AppSettings.dateUtil.getCell(EntryActivity.this, AppSettings.dbHelper, selectedMillis);
            refreshEntry();
        }
    }

    /**
     * A menu icon must be a Drawable, so the layout is rendered to a bitmap: the view is measured
     * with no size limit, laid out at its measured size and drawn into an ARGB_8888 bitmap of that
     * size.
     */
    private Drawable buildTodayIcon() {
        View view = LayoutInflater.from(this).inflate(R.layout.npc_actionbar_item_today, null);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTimeInMillis(todayMillis);
        // Shows only the day number, e.g. 7 on the 7th.
        dateView.setText(String.valueOf(calendar3.get(Calendar.DAY_OF_MONTH)));
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap
                .createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsets by the view's scroll so content at its scroll origin lands at the bitmap's
        // top-left corner.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return new BitmapDrawable(null, bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit as the up arrow and is consumed, so the default back
        // handling does not also finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
        // pageName is the label passed to the analytics events sent from this screen.
        pageName = "Entry页";
    }
}
