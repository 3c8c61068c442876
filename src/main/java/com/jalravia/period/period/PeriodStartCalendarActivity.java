/*
 * Hosts a scrollable month calendar for marking period days, driven by the shared daysMap of
 * per-day DisplayFlags that CalendarAdapter renders. On creation it binds views, reads the
 * edit_type extra and then builds the calendar, toolbar title and weekday header. Day data is
 * filled on worker threads. An initial load marks notes from 30 days back to 45 days ahead, and
 * each time scrolling stops, the listener loads only the part of a 100-day window that lies
 * outside the range already loaded. Worker results reach daysMap through the main-thread handler,
 * which redraws on message 102 and clears the saving flag on message 101. The save button toggles
 * between edit and view modes and starts a background save each time it leaves edit mode.
 */
package com.jalravia.period.period;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.application.AndroidApp;
import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.CalendarAdapter;
import com.jalravia.period.analytics.PeriodEditUtil;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.DisplayFlags;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PeriodStartCalendarActivity extends BaseSettingActivity {

    private RecyclerView recyclerView;
    private CalendarAdapter adapter;
    private TextView saveButton;

    private TextView editTipView;
    private TextView firstDayText;
    private TextView secondDayText;
    private TextView thirdDayText;
    private TextView fourthDayText;
    private TextView fifthDayText;
    private TextView sixthDayText;
    private TextView seventhDayText;

    /**
     * Set from the "edit_type" intent extra in readEditType, defaulting to 0; it is used only to
     * choose the toolbar title in setupCalendar.
     */
    private int editType = 0;
    /**
     * Keyed by Long day values. The same object is passed to CalendarAdapter, so the loaders
     * refill and mark it in place instead of replacing it, and they do so only inside handler
     * posts on the main thread.
     */
    private HashMap<Long, DisplayFlags> daysMap = new HashMap<>();

    /**
     * True while the calendar is in edit mode; it starts true, so the first save-button click
     * leaves edit mode and saves.
     */
    private boolean editable = true;
    /**
     * Set by saveChanges and reset only by message 101; while it is true, save-button clicks are
     * ignored entirely.
     */
    private boolean saving = false;
    /**
     * Bounds of the days whose notes have been requested, in the same units as the row tags and
     * addDays results; the scroll listener only ever widens this range.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Created on the main thread with that thread's looper, so posted runnables and messages run
     * on the UI thread in the order they were sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 is the code handed to savePeriodEdits in saveChanges; receiving it
                // re-enables the save button.
                case 101:
                    saving = false;
                    break;
                // Both loaders send 102 right after posting their daysMap update, so this redraw
                // runs after the map has changed.
                case 102:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApp.loadAndShowLoading("start_app", this);
        setContentView(R.layout.npc_add_start_calendar);
        // Order matters: views must be bound and editType read before setupCalendar uses
        // saveButton, the weekday labels and editType.
        bindViews();
        readEditType();
        setupCalendar();
    }

    public void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.calendar_layout);
        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButton.setBackgroundResource(ThemeColors.getThemeColorResId());

        editTipView = (TextView) findViewById(R.id.edit_tip);
        firstDayText = (TextView) findViewById(R.id.first_of_week);
        secondDayText = (TextView) findViewById(R.id.second_of_week);
        thirdDayText = (TextView) findViewById(R.id.third_of_week);
        fourthDayText = (TextView) findViewById(R.id.fourth_of_week);
        fifthDayText = (TextView) findViewById(R.id.fifth_of_week);
        sixthDayText = (TextView) findViewById(R.id.sixth_of_week);
        seventhDayText = (TextView) findViewById(R.id.seventh_of_week);
    }

    public void setupCalendar() {
        // Default title. The editType switch below overrides it for 0, 1, 2 and 3, so any other
        // value keeps this one.
        setToolbarTitle(getString(R.string.add_period));
        saveButton.setText(getString(R.string.save).toUpperCase());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click during a running save is dropped, so the mode does not flip until
                // message 101 arrives.
                if (!saving) {
                    editable = !editable;
                    adapter.setShowLabels(editable);
                    if (editable) {
                        editTipView.setVisibility(View.VISIBLE);
                        saveButton.setText(getString(R.string.save).toUpperCase());
                    } else {
                        // Leaving edit mode starts the background save of daysMap, then marks the
                        // reminder days below.
                        saveChanges();

                        // Every day whose reminder flag is set is made active; for example, a day
                        // with getReminder() true and inactive turns active, and other days are
                        // left as they are.
                        for (long day : daysMap.keySet()) {
                            DisplayFlags dayFlags = daysMap.get(day);
                            if (dayFlags.getReminder()) {
                                dayFlags.setActive(true);
                            }
                        }

                        editTipView.setVisibility(View.GONE);
                        saveButton.setText(getString(R.string.edit_period).toUpperCase());
                    }

                    // Redraws all rows so the label visibility and any newly active days show at
                    // once.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        setWeekdayLabels();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, full-data notifies redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new CalendarAdapter(this, false, daysMap);
        recyclerView.setAdapter(adapter);

        // Opens on the month that contains the current time.
        recyclerView.scrollToPosition(adapter.getMonthIndex(System.currentTimeMillis()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final View topView = recyclerView.getChildAt(0);
                    // The first visible row's tag must hold a Long day value; the window checked
                    // runs from it to the value addDays gives 100 days later.
                    final long start = (long) topView.getTag();
                    final long end = AppSettings.DateUtils.addDays(start, 100);

                    // Load note data only for the part of the visible range not loaded yet
                    if (start < rangeStart || end > rangeEnd) {

                        // Only the uncovered side is fetched. If the window starts inside the
                        // loaded range, fetching begins at rangeEnd; if it ends inside, fetching
                        // stops at rangeStart; if it sticks out on both sides, the whole window is
                        // fetched. Example: loaded day 0 to day 75 and window day 40 to day 140
                        // give from = day 75, to = day 140.
                        long from = start;
                        long to = end;
                        if (start >= rangeStart) {
                            from = rangeEnd;
                        }
                        if (end <= rangeEnd) {
                            to = rangeStart;
                        }

                        // Because from or to is pinned to the old boundary, the widened range
                        // stays contiguous. In the example above, it becomes day 0 to day 140, so
                        // those days are not requested again.
                        rangeStart = (rangeStart < start) ? rangeStart : start;
                        rangeEnd = (rangeEnd > end) ? rangeEnd : end;

                        // from and to are reassigned above, so final copies are needed for the
                        // anonymous Runnable to capture them.
                        final long fromMillis = from;
                        final long toMillis = to;
                        // Note lookup touches the database off the main thread, and the days are
                        // marked in daysMap on the main thread. Message 102 then redraws.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<NoteCompat> notes = PeriodEditUtil.loadNotes(PeriodStartCalendarActivity.this, fromMillis, toMillis);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PeriodEditUtil.markNotes(notes, daysMap);
                                    }
                                });
                                // Queued on the same handler after the post above, so the redraw
                                // runs after markNotes has updated daysMap.
                                handler.sendEmptyMessage(102);
                            }
                        }).start();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        switch (editType) {
            case 0:
            case 2:
                setToolbarTitle(getString(R.string.edit_period));
                break;

            case 1:
                setToolbarTitle(getString(R.string.main_period_end));
                break;

            case 3:
                setToolbarTitle(getString(R.string.add_period));
                break;
        }

        // Initial fill of daysMap off the main thread. Notes are marked only from 30 days back to
        // 45 days ahead, and the scroll listener extends that range later.
        // These bounds are the starting loaded range that the scroll listener compares
        // against.
        rangeStart = AppSettings.DateUtils.addDays(System.currentTimeMillis(), -30);
        rangeEnd = AppSettings.DateUtils.addDays(System.currentTimeMillis(), 45);
        // Captured as finals so the worker uses these bounds even if the scroll listener widens
        // rangeStart or rangeEnd before the thread runs.
        final long initialStart = rangeStart;
        final long initialEnd = rangeEnd;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built into a separate map on the worker, so daysMap itself is not touched off
                // the main thread.
                final HashMap<Long, DisplayFlags> days = new HashMap<>(PeriodEditUtil.buildDayMap());
                PeriodEditUtil.markNoteDays(PeriodStartCalendarActivity.this, days, initialStart, initialEnd);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Refilled in place with clear and putAll, so daysMap stays the same
                        // object that was given to the adapter and that the scroll loader marks.
                        daysMap.clear();
                        daysMap.putAll(days);
                    }
                });
                // Sent after the post, so the redraw sees the refilled map.
                handler.sendEmptyMessage(102);
            }
        }).start();

    }

    public void setWeekdayLabels() {

        // Value 0 starts the header on Sunday, 1 on Monday and 6 on Saturday; any other value
        // leaves the labels as the layout sets them.
        switch (AppSettings.getFirstDayOfWeek(this)) {

            case 0:
                firstDayText.setText(R.string.sunday);
                secondDayText.setText(R.string.monday);
                thirdDayText.setText(R.string.tuesday);
                fourthDayText.setText(R.string.wednesday);
                fifthDayText.setText(R.string.thursday);
                sixthDayText.setText(R.string.friday);
                seventhDayText.setText(R.string.saturday);
                break;

            case 1:
                firstDayText.setText(R.string.monday);
                secondDayText.setText(R.string.tuesday);
                thirdDayText.setText(R.string.wednesday);
                fourthDayText.setText(R.string.thursday);
                fifthDayText.setText(R.string.friday);
                sixthDayText.setText(R.string.saturday);
                seventhDayText.setText(R.string.sunday);
                break;

            case 6:
                firstDayText.setText(R.string.saturday);
                secondDayText.setText(R.string.sunday);
                thirdDayText.setText(R.string.monday);
                fourthDayText.setText(R.string.tuesday);
                fifthDayText.setText(R.string.wednesday);
                sixthDayText.setText(R.string.thursday);
                seventhDayText.setText(R.string.friday);
                break;
        }

    }


    /**
     * A missing extra gives 0, which the title switch treats the same as 2.
     */
    public void readEditType() {
        editType = getIntent().getIntExtra("edit_type", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Item id 1 is matched in onOptionsItemSelected to scroll back to today's month.
            MenuItem item = menu.add(0, 1, 0, R.string.today);
            item.setIcon(createTodayIcon());
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Guards against a menu tap arriving before setupCalendar has created the list and
                // adapter.
                if (recyclerView != null && adapter != null) {
                    recyclerView.scrollToPosition(adapter.getMonthIndex(System.currentTimeMillis()));
                }
                break;

            case android.R.id.home:
                // Up navigation and the back key both finish with RESULT_OK, whether or not
                // anything was saved.
                setResult(Activity.RESULT_OK);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void saveChanges() {
        // Set before the thread starts, so a click that arrives before the worker runs is already
        // blocked.
        saving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler and code 101 are handed over. Only message 101 clears saving, so
                // until it arrives, further save-button clicks are ignored.
                PeriodEditUtil.savePeriodEdits(PeriodStartCalendarActivity.this, daysMap, handler, 101);
            }
        }).start();
    }

    private Drawable createTodayIcon() {
        // Renders a layout offscreen showing today's day of month, for example 7, and turns it
        // into the toolbar icon bitmap.
        View view = LayoutInflater.from(this).inflate(R.layout.npc_actionbar_item_today, null);
        TextView dateTextView = (TextView) view.findViewById(R.id.date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        dateTextView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

        // Unspecified specs let the view take its natural size. The layout call then assigns that
        // size; without it, getWidth and getHeight would be 0, which createBitmap rejects.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Undoes any scroll offset so the view's content lands at the bitmap origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);

        return new BitmapDrawable(null, bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here with RESULT_OK, the same result as the Up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
