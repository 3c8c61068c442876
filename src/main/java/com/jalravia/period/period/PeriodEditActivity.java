/*
 * Lets the user pick a period's start and end days on two horizontal day strips, then saves the
 * change through AppSettings.dateUtils. initData takes the edit type, the stored periods and the
 * intent extras and sets startDate, endDate and currentPeriod. initListeners fills the labels and
 * calls switchEditTarget, which sets the selectable ranges and shows one strip. It then calls
 * refreshDateLists, which builds adapters from those ranges. Scrolling writes the centered day
 * into startDate or endDate through updateDateSelection. The done action runs saveEdit, which
 * shifts, moves or adds a period, may stop with a confirmation dialog, and otherwise finishes with
 * RESULT_OK.
 */
package com.jalravia.period.period;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager.BadTokenException;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.PeriodEditAdapter;
import com.jalravia.period.analytics.AlarmScheduler;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.PeriodExistDialog;
import com.jalravia.period.dialog.TwoPeriodDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.theme.ThemeColors;

/**
 * locale, pageName and setToolbarTitle are not declared here; they are inherited and used for date
 * formatting, analytics and the title.
 */
public class PeriodEditActivity extends BaseSettingActivity {
    /**
     * Pixel width of one day cell in both strips, and the unit used to snap scroll offsets. It
     * starts as the screen width divided by visibleItemCount, e.g. 1080 / 9 = 120. It is
     * recomputed from the end strip's real width after that strip's first layout.
     */
    private int dayWidth;
    /**
     * Number of day cells across a strip: 9, or 7 on screens at most 480 px wide. Being odd, it
     * leaves a center cell at index (n - 1) / 2, i.e. 4 or 3, which holds the selected day.
     */
    private int visibleItemCount;
    /**
     * Period the edited start is compared against. It is the latest stored period, or for edit
     * type 2 the period containing the entry end date, which can be null.
     */
    private PeriodCompat currentPeriod;
    /**
     * Read from the intent extra "edit_type", default 0. Values 0, 1 and 2 choose how the dates,
     * toolbar title and start-strip anchor are set up.
     */
    private int editType;
    /**
     * Selected start day as a dateUtils date value; it changes live while the start strip scrolls
     * and is what saveEdit stores.
     */
    private long startDate = 0;
    /**
     * Selected end day; it changes live on the end strip and can be reset by a start edit in
     * updateDateSelection.
     */
    private long endDate = 0;
    /**
     * End date passed in for edit type 2; it stays 0 for the other types.
     */
    private long entryEndDate = 0;
    /**
     * Container whose measured height decides which of the two delete labels is shown.
     */
    private CardView cardView;
    private TextView startTip;
    private TextView startDateText;
    private TextView endTip;
    private TextView endDateText;
    private TextView mensesLengthTip;
    private TextView mensesDateText;
    /**
     * Two underlined delete labels; the pre-draw listener makes exactly one of them visible.
     */
    private TextView deleteText;
    private TextView deleteScrollText;
    private RelativeLayout startLayout;
    private RelativeLayout endLayout;
    /**
     * Info icon shown when the selected span is 10 or more days; tapping it explains the length.
     */
    private ImageView mensesLengthInfo;

    // List mode: 0 = editing start date, 1 = editing end date
    private int editingTarget;

    // Start date list
    private RelativeLayout startDateListLayout;
    private RecyclerView startDateList;
    private ImageView startDateValue;
    /**
     * Replaced by a new instance on every refreshDateLists call; the current dayWidth is passed to
     * each new one.
     */
    private PeriodEditAdapter startDateAdapter;
    private long startListBase;   // position 0 date (anchor - (N-1)/2)
    /**
     * Set in switchEditTarget to three days after the end of the preceding period, or 0 when there
     * is none.
     */
    private long startListAnchor; // first selectable date

    // End date list
    private RelativeLayout endDateListLayout;
    private RecyclerView endDateList;
    private ImageView endDateValue;
    private PeriodEditAdapter endDateAdapter;
    private long endListBase;     // position 0 date (anchor - (N-1)/2)
    /**
     * Set in switchEditTarget to 179 days before endRangeLimit, giving 180 selectable end dates.
     */
    private long endListAnchor;   // first selectable date

    /**
     * Last selectable start date: today in initData, then tomorrow from the first switchEditTarget
     * call on.
     */
    private long endLimit;
    /**
     * Last selectable end date: today at first, moved to a week ahead by switchEditTarget once any
     * period is stored.
     */
    private long endRangeLimit;

    /**
     * Chooses the category name of the analytics events sent from saveEdit; every assignment in
     * this class sets it to true.
     */
    private boolean isEditPeriodMode = true;

    /**
     * Message code handled by textSizeHandler; the senders pass the literal 1, which is the same
     * value.
     */
    private final int adjustTextSizeMessage = 1;

    /**
     * Views must be found before initData and initListeners run. initData must set editType, the
     * dates and currentPeriod before initListeners formats them and builds the strips.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_period_update);
        initViews();
        initData();
        initListeners();
    }

    /**
     * Both strips use horizontal linear layouts with no item animator, so item updates are drawn
     * without animation.
     */
    public void initViews() {
        cardView = (CardView) findViewById(R.id.card_view);
        startTip = (TextView) findViewById(R.id.start_tip);
        startDateText = (TextView) findViewById(R.id.start_date);
        endTip = (TextView) findViewById(R.id.end_tip);
        endDateText = (TextView) findViewById(R.id.end_date);
        mensesDateText = (TextView) findViewById(R.id.menses_date);
        // The length label takes the theme color.
        mensesDateText.setTextColor(ThemeColors.getThemeColor(this));
        startLayout = (RelativeLayout) findViewById(R.id.start_layout);
        endLayout = (RelativeLayout) findViewById(R.id.end_layout);
        deleteText = (TextView) findViewById(R.id.text_delete);
        deleteScrollText = (TextView) findViewById(R.id.text_delete_scroll);
        mensesLengthTip = (TextView) findViewById(R.id.menses_length_tip);
        mensesLengthInfo = (ImageView) findViewById(R.id.menses_length_info);

        // Start date list
        startDateListLayout = (RelativeLayout) findViewById(R.id.start_date_list_layout);
        startDateValue = (ImageView) findViewById(R.id.start_date_value);
        startDateList = (RecyclerView) findViewById(R.id.start_date_list);
        LinearLayoutManager llm1 = new LinearLayoutManager(this);
        llm1.setOrientation(LinearLayoutManager.HORIZONTAL);
        startDateList.setLayoutManager(llm1);
        startDateList.setItemAnimator(null);

        // End date list
        endDateListLayout = (RelativeLayout) findViewById(R.id.end_date_list_layout);
        endDateValue = (ImageView) findViewById(R.id.end_date_value);
        endDateList = (RecyclerView) findViewById(R.id.end_date_list);
        LinearLayoutManager llm2 = new LinearLayoutManager(this);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        endDateList.setLayoutManager(llm2);
        endDateList.setItemAnimator(null);
    }

    /**
     * Chooses the cell count and width, reads the edit type and sets the starting dates.
     */
    public void initData() {
        visibleItemCount = 9;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Narrow screens get 7 cells, so a 480 px screen has 68 px cells instead of 53.
        if (dm.widthPixels <= 480) {
            visibleItemCount = 7;
        }
        // Integer division drops the remainder, e.g. 1080 / 9 = 120 and 1000 / 9 = 111.
        dayWidth = (dm.widthPixels - 0) / visibleItemCount;

        endLimit = AppSettings.dateUtils.today();
        endRangeLimit = endLimit;
        editType = getIntent().getIntExtra("edit_type", 0);

        // Loads the stored periods if the shared list is empty. get(0) below needs at least one
        // period afterwards, or it throws.
        if (AppSettings.periods.size() == 0) {
            AppSettings.loadPeriods(this);
        }
        currentPeriod = AppSettings.periods.get(0);
        startDate = currentPeriod.getStartDate();
        // Type 0 sets end = start + |period length|. A start on the 1st with length 4 gives an end
        // on the 5th, shown as 5 days.
        if (editType == 0) {
            isEditPeriodMode = true;
            endDate = AppSettings.dateUtils.addDays(currentPeriod.getStartDate(), Math.abs(currentPeriod.getPeriodLength(true)));
        } else if (editType == 2) {
            isEditPeriodMode = true;
            endDate = getIntent().getLongExtra("entry_end_time", AppSettings.dateUtils.today());
            entryEndDate = endDate;
            currentPeriod = AppSettings.dateUtils.getPeriodByDate(this, endDate);
            if (currentPeriod != null) {
                startDate = currentPeriod.getStartDate();
                // A start later than tomorrow is pulled back to today.
                long maxday = AppSettings.dateUtils.addDays(AppSettings.dateUtils.today(), 1);
                if (startDate > maxday) {
                    startDate = AppSettings.dateUtils.today();
                }
            }
        } else {
            endDate = AppSettings.dateUtils.today();
        }
    }

    /**
     * Fills the labels for the edit type, opens the end strip and builds both strips. It then
     * wires the clicks, the scroll snapping and the one-shot layout checks.
     */
    public void initListeners() {
        // After the first layout, a start caption that wraps onto a second line is shrunk to 20sp.
        // The listener removes itself, so this runs once.
        startTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int count = startTip.getLineCount();
                if (count > 1) {
                    startTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                startTip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
        // Same one-shot wrap check for the end caption.
        endTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int count = endTip.getLineCount();
                if (count > 1) {
                    endTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                endTip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
        // Labels show the span inclusively as daysBetween + 1, so the 1st to the 5th reads as 5
        // days. A difference of 9 or more (10+ days shown) reveals the info icon. A message
        // delayed 200 ms rechecks the tip's line count after the tip has been laid out.
        switch (editType) {
            case 0:
                // Type 0 shows the stored period's start and the end computed in initData.
                startDateText.setText(AppSettings.dateUtils.formatDate(this, currentPeriod.getStartDate(), locale));
                endDateText.setText(AppSettings.dateUtils.formatDate(this, endDate, locale));
                mensesDateText.setText(CycleFormatter.formatDays(this, Math.abs(currentPeriod.getPeriodLength(true)) + 1));
                setToolbarTitle(getString(R.string.edit_period));
                final int num = Math.abs(currentPeriod.getPeriodLength(true));
                if (num >= 9) {
                    mensesLengthInfo.setVisibility(View.VISIBLE);
                    textSizeHandler.sendEmptyMessageDelayed(1, 200);
                    mensesLengthInfo.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showMensesTipDialog(num + 1);
                        }
                    });
                } else {
                    mensesLengthInfo.setVisibility(View.GONE);
                }
                break;
            case 1:
                startDateText.setText(AppSettings.dateUtils.formatDate(this, currentPeriod.getStartDate(), locale));
                endDateText.setText(AppSettings.dateUtils.formatDate(this, endDate, locale));
                // Type 1 measures from the latest period's start to today.
                final int num1 = AppSettings.dateUtils.daysBetween(startDate, endDate);
                mensesDateText.setText(CycleFormatter.formatDays(this, num1 + 1));
                setToolbarTitle(getString(R.string.main_period_end));
                if (num1 >= 9) {
                    mensesLengthInfo.setVisibility(View.VISIBLE);
                    textSizeHandler.sendEmptyMessageDelayed(1, 200);
                    mensesLengthInfo.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showMensesTipDialog(num1 + 1);
                        }
                    });
                } else {
                    mensesLengthInfo.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Type 2 uses the start found from the entry date, which may differ from the
                // latest period's start.
                startDateText.setText(AppSettings.dateUtils.formatDate(this, startDate, locale));
                endDateText.setText(AppSettings.dateUtils.formatDate(this, endDate, locale));
                final int num2 = AppSettings.dateUtils.daysBetween(startDate, endDate);
                mensesDateText.setText(CycleFormatter.formatDays(this, AppSettings.dateUtils.daysBetween(startDate, endDate) + 1));
                setToolbarTitle(getString(R.string.main_period_end));
                if (num2 >= 9) {
                    mensesLengthInfo.setVisibility(View.VISIBLE);
                    textSizeHandler.sendEmptyMessageDelayed(1, 200);
                    mensesLengthInfo.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showMensesTipDialog(num2 + 1);
                        }
                    });
                } else {
                    mensesLengthInfo.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Opens the end strip and computes the anchors and limits that refreshDateLists needs, so
        // it must run before that call.
        switchEditTarget(1);

        // After the end strip is laid out, the cell width is recomputed from its actual width plus
        // 4dp, rounded. A 1040 px strip at density 3 gives 4 * 3 + 0.5 = 12.5, cast to 12, then
        // (1040 + 12) / 9 = 116. Both adapters exist by then because refreshDateLists runs below,
        // before any layout pass.
        endDateList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                dayWidth = (endDateList.getWidth() + (int) (4 * getResources().getDisplayMetrics().density + 0.5f)) / visibleItemCount;
                startDateAdapter.setItemWidth(dayWidth);
                startDateAdapter.notifyDataSetChanged();
                endDateAdapter.setItemWidth(dayWidth);
                endDateAdapter.notifyDataSetChanged();
                endDateList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });

        // Builds both adapters and scrolls each so that its selected date sits in the center cell.
        refreshDateLists();

        // Html.fromHtml with <u> underlines the delete labels.
        deleteText.setText(Html.fromHtml("<u>" + getString(R.string.delete) + "</u>"));
        deleteScrollText.setText(Html.fromHtml("<u>" + getString(R.string.delete) + "</u>"));
        startLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchEditTarget(0);
            }

        });
        endLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchEditTarget(1);
            }

        });
        deleteText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        deleteScrollText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // The hint appears only for type 0 and only while the stored flag is set; the dialog's OK
        // button clears the flag.
        if (editType == 0 && AppSettings.isShowEditPeriodTip(this)) {
            showEditTipDialog();
        }

        // The start strip updates the selection while it moves. When it stops, it snaps to whole
        // cells and rebuilds both lists.
        startDateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True from the start of a finger drag until the next idle state; offsets are summed
            // for snapping only during that time.
            private boolean isScrolling = false;
            // Total horizontal pixels scrolled during one drag and the fling that follows it.
            private float totalDeltaX = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isScrolling) {
                            // Java's % keeps the sign of totalDeltaX, so the remainder tells how
                            // far past the last whole cell the strip stopped, and in which
                            // direction.
                            int remainder = (int) (totalDeltaX % dayWidth);
                            isScrolling = false;
                            totalDeltaX = 0;
                            if (remainder != 0) {
                                // Snap to the next whole day in the scroll direction
                                int target;
                                // Forward: with dayWidth 120 and 250 px scrolled, the remainder is
                                // 10, so 110 more reaches 360, three whole cells. Backward: -250
                                // gives -10, and 10 - 120 = -110 reaches -360.
                                if (remainder > 0) {
                                    target = dayWidth - remainder;
                                } else {
                                    target = -remainder - dayWidth;
                                }
                                // This programmatic scroll ends in another idle state with
                                // isScrolling already false, so the commit below runs then.
                                startDateList.smoothScrollBy(target, 0);
                                break;
                            } else {
                                int centerPos = (int) recyclerView.getChildAt((visibleItemCount - 1) / 2).getTag();
                                startDate = AppSettings.dateUtils.addDays(startListBase, centerPos);
                                switchEditTarget(0);
                                updateDateSelection(startDate);
                                refreshDateLists();
                                break;
                            }
                        }
                        // Commit, also reached after tap scrolls and snap scrolls. The child at
                        // visible index (visibleItemCount - 1) / 2, e.g. 4 of 9, is the centered
                        // cell. Its tag holds the adapter position, and startListBase plus that
                        // many days gives the date. refreshDateLists then rebuilds both strips
                        // around it.
                        int centerPos = (int) recyclerView.getChildAt((visibleItemCount - 1) / 2).getTag();
                        startDate = AppSettings.dateUtils.addDays(startListBase, centerPos);
                        switchEditTarget(0);
                        updateDateSelection(startDate);
                        refreshDateLists();
                        break;
                    // Only a finger drag starts offset tracking. The snap and tap-to-center
                    // scrolls are programmatic and do not set it.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isScrolling = true;
                        break;
                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Updates the start date and labels on every scroll step so the header follows the
                // strip; the lists are not rebuilt here.
                int centerPos = (int) recyclerView.getChildAt((visibleItemCount - 1) / 2).getTag();
                startDate = AppSettings.dateUtils.addDays(startListBase, centerPos);
                switchEditTarget(0);
                updateDateSelection(startDate);
                if (isScrolling) {
                    totalDeltaX += dx;
                }
            }
        });

        // Same scheme for the end strip, writing endDate from endListBase.
        endDateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isScrolling = false;
            private float totalDeltaX = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isScrolling) {
                            int remainder = (int) (totalDeltaX % dayWidth);
                            isScrolling = false;
                            totalDeltaX = 0;
                            if (remainder != 0) {
                                // Snap to the next whole day in the scroll direction
                                int target;
                                if (remainder > 0) {
                                    target = dayWidth - remainder;
                                } else {
                                    target = -remainder - dayWidth;
                                }
                                endDateList.smoothScrollBy(target, 0);
                                break;
                            } else {
                                int centerPos = (int) recyclerView.getChildAt((visibleItemCount - 1) / 2).getTag();
                                endDate = AppSettings.dateUtils.addDays(endListBase, centerPos);
                                switchEditTarget(1);
                                updateDateSelection(endDate);
                                refreshDateLists();
                                break;
                            }
                        }
                        // Commit for the end strip: the center cell's position plus endListBase
                        // gives endDate.
                        int centerPos = (int) recyclerView.getChildAt((visibleItemCount - 1) / 2).getTag();
                        endDate = AppSettings.dateUtils.addDays(endListBase, centerPos);
                        switchEditTarget(1);
                        updateDateSelection(endDate);
                        refreshDateLists();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isScrolling = true;
                        break;
                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int centerPos = (int) recyclerView.getChildAt((visibleItemCount - 1) / 2).getTag();
                endDate = AppSettings.dateUtils.addDays(endListBase, centerPos);
                switchEditTarget(1);
                updateDateSelection(endDate);
                if (isScrolling) {
                    totalDeltaX += dx;
                }
            }
        });

        // Before the first draw, a card taller than 70% of the screen (over 1344 px on a 1920 px
        // display) hides the fixed delete label and shows the one in the scrolling area; otherwise
        // the reverse. It runs once, and returning true lets the frame draw.
        cardView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (cardView.getHeight() > getResources().getDisplayMetrics().heightPixels * 0.7d) {
                    deleteText.setVisibility(View.GONE);
                    deleteScrollText.setVisibility(View.VISIBLE);
                } else {
                    deleteText.setVisibility(View.VISIBLE);
                    deleteScrollText.setVisibility(View.GONE);
                }
                cardView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }

        });
    }

    /**
     * Handles the delayed line-count check on the length tip. Built with the no-argument
     * constructor, it runs on the thread that creates the activity. A pending message keeps the
     * activity referenced for up to 200 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler textSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // By now the tip has been laid out, so getLineCount reflects its wrapping; two
                    // or more lines shrink it to 20sp.
                    if (mensesLengthTip.getLineCount() > 1) {
                        mensesLengthTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds both strips from the current anchors, limits and dates. Each list pads (n - 1) / 2
     * cells before its anchor and after its limit, so the first and last selectable dates can
     * reach the center. With n = 9, anchor on the 10th and limit on the 20th: base is the 6th,
     * count is 10 + 9 = 19, positions 0–18 cover the 6th to the 24th, and the anchor sits at
     * position 4.
     */
    private void refreshDateLists() {
        // Start date list
        startListBase = AppSettings.dateUtils.addDays(startListAnchor, -(visibleItemCount - 1) / 2);
        // Position of the selected start date in the list, counted from the base.
        int startPos = AppSettings.dateUtils.daysBetween(startListBase, startDate);
        int startItemCount = AppSettings.dateUtils.daysBetween(startListAnchor, endLimit) + visibleItemCount;
        startDateAdapter = new PeriodEditAdapter(this, startListBase, startPos, dayWidth, startDate, endDate, startListAnchor, endLimit, startItemCount);
        startDateList.setAdapter(startDateAdapter);
        // Scrolling the selected position minus (n - 1) / 2 to the left edge puts the selected
        // date in the center cell.
        startDateList.scrollToPosition(startPos - (visibleItemCount - 1) / 2);
        startDateAdapter.setListener(new PeriodEditAdapter.OnDateClickListener() {

            @Override
            public void onDateClick(int position) {
                // A tapped cell is scrolled to the center by its distance in cells from the
                // current center cell. When that scroll goes idle, the scroll listener commits the
                // new date.
                int centerPos = (int) startDateList.getChildAt((visibleItemCount - 1) / 2).getTag();
                startDateList.smoothScrollBy((position - centerPos) * dayWidth, 0);
            }

        });

        // End date list
        endListBase = AppSettings.dateUtils.addDays(endListAnchor, -(visibleItemCount - 1) / 2);
        int endPos = AppSettings.dateUtils.daysBetween(endListBase, endDate);
        // The end list runs from its anchor to endRangeLimit, padded the same way.
        int endItemCount = AppSettings.dateUtils.daysBetween(endListAnchor, endRangeLimit) + visibleItemCount;
        endDateAdapter = new PeriodEditAdapter(this, endListBase, endPos, dayWidth, startDate, endDate, endListAnchor, endRangeLimit, endItemCount);
        endDateList.setAdapter(endDateAdapter);
        endDateList.scrollToPosition(endPos - (visibleItemCount - 1) / 2);
        endDateAdapter.setListener(new PeriodEditAdapter.OnDateClickListener() {

            @Override
            public void onDateClick(int position) {
                int centerPos = (int) endDateList.getChildAt((visibleItemCount - 1) / 2).getTag();
                endDateList.smoothScrollBy((position - centerPos) * dayWidth, 0);
            }

        });
    }

    /**
     * Records which date is being edited, recomputes both strips' ranges and shows only the
     * matching strip. It is called on every scroll step but only sets fields and view state;
     * refreshDateLists applies the new ranges.
     */
    private void switchEditTarget(int target) {
        editingTarget = target;
        // Stays 0 when no earlier period qualifies below.
        startListAnchor = 0;

        switch (editType) {
            // Types 0 and 1 use the period at index 1, the one before the latest. The earliest
            // start is three days after its end (start + |length|): a period from the 1st to the
            // 5th allows starts from the 8th.
            case 0:
            case 1:
                if (AppSettings.periods.size() > 1) {
                    startListAnchor = AppSettings.dateUtils.addDays(AppSettings.periods.get(1).getStartDate(),
                            Math.abs(AppSettings.periods.get(1).getPeriodLength(true)) + 2 + 1);
                }
                break;
            // Type 2 checks the entry against the latest period's start plus its length. At or
            // past that point, the latest period counts as the previous one; otherwise index 1
            // does.
            case 2:
                if (AppSettings.periods.size() > 0) {
                    PeriodCompat tmp = AppSettings.periods.get(0);
                    if (entryEndDate >= AppSettings.dateUtils.addDays(tmp.getStartDate(), tmp.getPeriodLength())) {
                        startListAnchor = AppSettings.dateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
                                Math.abs(AppSettings.periods.get(0).getPeriodLength(true)) + 2 + 1);
                    } else if (AppSettings.periods.size() > 1) {
                        startListAnchor = AppSettings.dateUtils.addDays(AppSettings.periods.get(1).getStartDate(),
                                Math.abs(AppSettings.periods.get(1).getPeriodLength(true)) + 2 + 1);
                    }
                }
                break;
        }

        // Starts can be chosen up to tomorrow.
        endLimit = AppSettings.dateUtils.addDays(AppSettings.dateUtils.today(), 1);

        if (AppSettings.periods != null && AppSettings.periods.size() > 0) {
            endListAnchor = startDate;
            endRangeLimit = AppSettings.dateUtils.addDays(AppSettings.dateUtils.today(), 7);
        }
        // The end strip covers 180 dates ending at endRangeLimit, i.e. up to a week ahead when
        // periods exist.
        endListAnchor = AppSettings.dateUtils.addDays(endRangeLimit, -179);
        // The edited field's arrow points up and its strip and center marker show; the other
        // field's strip collapses.
        switch (target) {
            case 0:
                startDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.npc_period_edit_arrow_up, 0);
                startDateListLayout.setVisibility(View.VISIBLE);
                startDateValue.setVisibility(View.VISIBLE);
                endDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.npc_period_edit_arrow_down, 0);
                endDateListLayout.setVisibility(View.GONE);
                endDateValue.setVisibility(View.GONE);
                break;
            case 1:
                startDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.npc_period_edit_arrow_down, 0);
                startDateListLayout.setVisibility(View.GONE);
                startDateValue.setVisibility(View.GONE);
                endDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.npc_period_edit_arrow_up, 0);
                endDateListLayout.setVisibility(View.VISIBLE);
                endDateValue.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Applies a date to the field being edited and updates its label, then recomputes the shown
     * length and the info icon.
     */
    private void updateDateSelection(long date) {
        switch (editingTarget) {
            case 0:
                startDateText.setText(AppSettings.dateUtils.formatDate(this, date, locale));
                startDate = date;
                // The distance is measured against the edited period's original start, or is 0
                // when there is no such period.
                long rightStartDate = currentPeriod != null ? currentPeriod.getStartDate() : date;
                int days;
                if (rightStartDate > date) {
                    days = AppSettings.dateUtils.daysBetween(date, rightStartDate);
                } else {
                    days = AppSettings.dateUtils.daysBetween(rightStartDate, date);
                }
                // Moving the start 4 or more days from the original, in either direction, resets
                // the end to start + default length. With the original start on the 10th, a new
                // start on the 15th (5 days) and a default of 5, the end becomes the 20th.
                if (days >= 4) {
                    endDate = AppSettings.dateUtils.addDays(startDate, AppSettings.dateUtils.getDefaultPeriodLength(this));
                    endDateText.setText(AppSettings.dateUtils.formatDate(this, endDate, locale));
                }
                // A start after the end also resets the end, so start edits never leave a negative
                // span.
                if (startDate > endDate) {
                    endDate = AppSettings.dateUtils.addDays(startDate, AppSettings.dateUtils.getDefaultPeriodLength(this));
                    endDateText.setText(AppSettings.dateUtils.formatDate(this, endDate, locale));
                }
                break;
            case 1:
                endDateText.setText(AppSettings.dateUtils.formatDate(this, date, locale));
                endDate = date;
                break;
        }

        // Inclusive count again: a difference of 9 or more (10+ days) shows the icon, and its
        // click reports the shown count.
        int dayCount = AppSettings.dateUtils.daysBetween(startDate, endDate);
        mensesDateText.setText(CycleFormatter.formatDays(this, dayCount + 1));
        if (dayCount >= 9) {
            mensesLengthInfo.setVisibility(View.VISIBLE);
            textSizeHandler.sendEmptyMessageDelayed(1, 200);
            mensesLengthInfo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMensesTipDialog(dayCount + 1);
                }
            });
        } else {
            mensesLengthInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the chosen dates in three stages. First it tries a quick shift of a nearby period.
     * Then it checks the neighboring periods, which may stop with a dialog. Last it adds a new
     * period or moves the latest one. Each stage sets canEdit to false once it has finished or
     * shown a dialog.
     */
    private void saveEdit() {
        boolean canEdit = true;
        // Two cases skip the quick shift: a type-2 entry at or past the latest period's start plus
        // its length, which is later treated as a new period, and a disabled quick-edit setting.
        if (editType == 2
                && entryEndDate >= AppSettings.dateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
                AppSettings.periods.get(0).getPeriodLength())) {
            canEdit = true;
        } else if (AppSettings.isQuickEditDisabled(this)) {
            canEdit = true;
        } else if (AppSettings.periods != null && AppSettings.periods.size() > 0) {
            // Quick shift: finds the stored period closest to the new start and keeps its old
            // dates for the log.
            PeriodCompat tmp = AppSettings.dateUtils.getClosestPeriod(this,
                    startDate);
            long oldStartTime = tmp.getStartDate();
            long oldEndTime = AppSettings.dateUtils.addDays(oldStartTime, Math.abs(tmp.getPeriodLength(true)));
            // The selected span is written to that period as its cycle length before it is saved
            // again.
            tmp.setCycleLength(AppSettings.dateUtils.daysBetween(startDate, endDate));
            int kk = Integer.MAX_VALUE;
            if (tmp != null) {
                kk = AppSettings.dateUtils.daysBetween(tmp.getStartDate(), startDate);
            }
            // Starts less than 4 days from that period's start, in either direction, move it. A
            // stored start on the 10th and a new start on the 12th give kk = 2: it is deleted,
            // restarted on the 12th, re-added and given an end from its length. A new start on the
            // 15th gives 5 and goes to the checks below.
            if (Math.abs(kk) < 4) {
                AppState.getInstance().source = "EditPeriod";
                if (AppSettings.dateUtils.deletePeriod(this,
                        AppSettings.passwordStore, tmp)) {
                    long tmpStartDate = tmp.getStartDate();
                    tmpStartDate = AppSettings.dateUtils.addDays(tmpStartDate, kk);
                    tmp.setStartDate(tmpStartDate);
                    int targetLength = tmp.getPeriodLength(true);
                    if (AppSettings.dateUtils.addPeriod(this,
                            AppSettings.passwordStore, tmp)) {
                        if (targetLength >= 0) {
                            long da = AppSettings.dateUtils.addDays(tmp.getStartDate(), targetLength);
                            AppSettings.dateUtils.setPeriodEnd(this, AppSettings.passwordStore,
                                    da);
                            PeriodLogger.getInstance().replacePeriod(this, oldStartTime,
                                    oldEndTime, tmp.getStartDate(), da);
                        }
                    }
                }
                // The screen closes with RESULT_OK on this path even if the delete or add call
                // returned false.
                this.setResult(RESULT_OK);
                PeriodEditActivity.this.finish();
                canEdit = false;
            } else {
                canEdit = true;
            }
        }

        if (canEdit) {
            PeriodCompat crossPeriod = null;
            PeriodCompat crossNextPeriod = null;
            // Looks for the first period whose day start is before the new start; crossNextPeriod
            // becomes the one at index i - 1. If nothing matches, both stay null.
            for (int i = 0; i < AppSettings.periods.size(); i++) {
                crossPeriod = AppSettings.periods.get(i);
                if (AppSettings.dateUtils.getDayStart(crossPeriod.getStartDate()) < startDate) {
                    PeriodCompat period = AppSettings.periods.get(0);
                    // If the new start is at or past the latest period's start plus its length, no
                    // earlier period is checked for overlap.
                    if (startDate >= AppSettings.dateUtils.addDays(period.getStartDate(), period.getPeriodLength())) {
                        crossPeriod = null;
                    }
                    if (i != 0) {
                        crossNextPeriod = AppSettings.periods.get(i - 1);
                    }
                    break;
                }
                crossPeriod = null;
            }
            canEdit = true;

            if (crossPeriod != null) {
                // The earlier period ends at its start + |length|.
                long endTime = AppSettings.dateUtils.addDays(crossPeriod.getStartDate(), Math.abs(crossPeriod.getPeriodLength(true)));
                // A start on or before that end overlaps it: a dialog reports the clash and
                // nothing is saved.
                if (startDate <= endTime) {
                    new PeriodExistDialog().showPeriodExistDialog(this, AppConfig.getInstance().locale, crossPeriod.getStartDate(),  Math.abs(crossPeriod.getPeriodLength(true)), startDate);
                    canEdit = false;
                } else if (startDate <= AppSettings.dateUtils.addDays(endTime, 2)) {
                    AppSettings.dateUtils.setPeriodEnd(this, AppSettings.passwordStore, startDate);
                    setResult(RESULT_OK);
                    PeriodEditActivity.this.finish();
                    canEdit = false;
                } else if (AlarmScheduler.getInstance().isInRange(crossPeriod.getStartDate(), startDate, Math.abs(crossPeriod.getPeriodLength(true)))){
                    final int maxLength = AppSettings.dateUtils.daysBetween(crossPeriod.getStartDate(), startDate);
                    TwoPeriodDialog dialog = new TwoPeriodDialog();
                    TwoPeriodDialog.ContinueCallback callback = new TwoPeriodDialog.ContinueCallback() {
                        @Override
                        public void onContinue() {
                            // The callback repeats the final stage. A type-2 entry past the latest
                            // period adds a new period with startDate and sets its end. Otherwise
                            // the latest period is deleted, moved to startDate, re-added and given
                            // endDate.
                            final PeriodCompat period = AppSettings.periods.get(0);
                            if (editType == 2
                                    && entryEndDate >= AppSettings.dateUtils.addDays(period.getStartDate(),
                                    period.getPeriodLength())) {
                                // A new period holds only the start; setPeriodEnd applies the end
                                // after the add succeeds.
                                PeriodCompat addedPeriod = new com.jalravia.period.model_compat.PeriodCompat();
                                addedPeriod.setStartDate(startDate);
                                // AppState source is set right before each addPeriod in this class.
                                // Keep it ahead of the call.
                                AppState.getInstance().source = "EditPeriod";
                                boolean result = AppSettings.dateUtils.addPeriod(PeriodEditActivity.this,
                                        AppSettings.passwordStore, addedPeriod);
                                AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                        "输入开始", "",
                                        null);
                                if (result) {
                                    AppSettings.dateUtils.setPeriodEnd(PeriodEditActivity.this,
                                            AppSettings.passwordStore, endDate);
                                    PeriodLogger.getInstance().addPeriod(PeriodEditActivity.this, startDate, endDate);
                                    AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                            "输入结束", "",
                                            null);
                                }

                                PeriodEditActivity.this.setResult(RESULT_OK);
                                PeriodEditActivity.this.finish();
                            } else {
                                // Old dates are read before the delete so the logger can record
                                // the change.
                                long oldStartTime = period.getStartDate();
                                long oldEndTime = AppSettings.dateUtils.addDays(period.getStartDate(), Math.abs(period.getPeriodLength(true)));
                                if (AppSettings.dateUtils.deletePeriod(PeriodEditActivity.this,
                                        AppSettings.passwordStore, period)) {
                                    period.setStartDate(startDate);
                                    AppState.getInstance().source = "EditPeriod";
                                    boolean result = AppSettings.dateUtils.addPeriod(PeriodEditActivity.this,
                                            AppSettings.passwordStore, period);
                                    AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                            "修改开始", "",
                                            null);
                                    if (result) {
                                        AppSettings.dateUtils.setPeriodEnd(PeriodEditActivity.this, AppSettings.passwordStore, endDate);
                                        AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                                "修改结束", "",
                                                null);
                                        PeriodLogger.getInstance().updatePeriod(PeriodEditActivity.this, oldStartTime, oldEndTime, startDate, endDate);
                                    }
                                }
                                PeriodEditActivity.this.setResult(RESULT_OK);
                                PeriodEditActivity.this.finish();
                            }
                        }
                    };
                    dialog.showTwoPeriodDialog(this, AppConfig.getInstance().locale, crossPeriod.getStartDate(), Math.abs(crossPeriod.getPeriodLength(true)), maxLength, callback, startDate);
                    canEdit = false;
                }
            }
            // Runs only if the earlier-period checks let the save continue. The following period
            // is checked against the default length, and if isInRange accepts it, the same
            // confirmation dialog is shown with the days up to the next start.
            if (canEdit && crossNextPeriod != null) {
                long crossNextStartTime = crossNextPeriod.getStartDate();
                int periodLength = AppSettings.dateUtils.getDefaultPeriodLength(this);
                if (AlarmScheduler.getInstance().isInRange(startDate, crossNextStartTime, periodLength)){
                    final int maxLength = AppSettings.dateUtils.daysBetween(startDate, crossNextStartTime);
                    TwoPeriodDialog dialog = new TwoPeriodDialog();
                    TwoPeriodDialog.ContinueCallback callback = new TwoPeriodDialog.ContinueCallback() {
                        @Override
                        public void onContinue() {
                            // Same add-or-move steps as the earlier callback.
                            final PeriodCompat period = AppSettings.periods.get(0);

                            if (editType == 2
                                    && entryEndDate >= AppSettings.dateUtils.addDays(period.getStartDate(),
                                    period.getPeriodLength())) {
                                PeriodCompat addedPeriod = new com.jalravia.period.model_compat.PeriodCompat();
                                addedPeriod.setStartDate(startDate);
                                AppState.getInstance().source = "EditPeriod";
                                boolean result = AppSettings.dateUtils.addPeriod(PeriodEditActivity.this,
                                        AppSettings.passwordStore, addedPeriod);
                                AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                        "输入开始", "",
                                        null);
                                if (result) {
                                    AppSettings.dateUtils.setPeriodEnd(PeriodEditActivity.this,
                                            AppSettings.passwordStore, endDate);
                                    PeriodLogger.getInstance().addPeriod(PeriodEditActivity.this, startDate, endDate);
                                    AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                            "输入结束", "",
                                            null);
                                }

                                PeriodEditActivity.this.setResult(RESULT_OK);
                                PeriodEditActivity.this.finish();
                            } else {
                                long oldStartTime = period.getStartDate();
                                long oldEndTime = AppSettings.dateUtils.addDays(period.getStartDate(), Math.abs(period.getPeriodLength(true)));
                                if (AppSettings.dateUtils.deletePeriod(PeriodEditActivity.this,
                                        AppSettings.passwordStore, period)) {
                                    period.setStartDate(startDate);
                                    AppState.getInstance().source = "EditPeriod";
                                    boolean result = AppSettings.dateUtils.addPeriod(PeriodEditActivity.this,
                                            AppSettings.passwordStore, period);
                                    AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                            "修改开始", "",
                                            null);
                                    if (result) {
                                        AppSettings.dateUtils.setPeriodEnd(PeriodEditActivity.this, AppSettings.passwordStore, endDate);
                                        PeriodLogger.getInstance().updatePeriod(PeriodEditActivity.this, oldStartTime, oldEndTime, startDate, endDate);
                                        AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                                "修改结束", "",
                                                null);
                                    }
                                }
                                PeriodEditActivity.this.setResult(RESULT_OK);
                                PeriodEditActivity.this.finish();
                            }
                        }
                    };
                    dialog.showTwoPeriodDialog(this, AppConfig.getInstance().locale, startDate, periodLength, maxLength, callback, startDate);
                    canEdit = false;
                }
            }
        }

        // Final stage, reached when no dialog was needed.
        if (canEdit) {
            boolean isModifyEdit = true;
            final PeriodCompat period = AppSettings.periods.get(0);
            // If the start falls on the same day as the latest period's start, only that period's
            // end is updated.
            if (AppSettings.dateUtils.daysBetween(period.getStartDate(), startDate) == 0) {
                AppSettings.dateUtils.setPeriodEnd(this, AppSettings.passwordStore, endDate);
            } else {
                // A type-2 entry past the latest period adds a new period.
                if (editType == 2
                        && entryEndDate >= AppSettings.dateUtils.addDays(period.getStartDate(),
                        period.getPeriodLength())) {
                    PeriodCompat addedPeriod = new com.jalravia.period.model_compat.PeriodCompat();
                    addedPeriod.setStartDate(startDate);
                    AppState.getInstance().source = "EditPeriod";
                    boolean result = AppSettings.dateUtils.addPeriod(this,
                            AppSettings.passwordStore, addedPeriod);
                    AnalyticsHelper.getInstance().sendEvent(this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                            "输入开始", "",
                            null);
                    if (result) {
                        AppSettings.dateUtils.setPeriodEnd(PeriodEditActivity.this,
                                AppSettings.passwordStore, endDate);
                        AnalyticsHelper.getInstance().sendEvent(this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                "输入结束", "",
                                null);
                        PeriodLogger.getInstance().addPeriod(PeriodEditActivity.this, startDate, endDate);
                    }
                } else {
                    // Otherwise the latest period is moved. The delete must succeed before the
                    // period is restarted on startDate and re-added; then its end and the log are
                    // updated.
                    long oldStartTime = period.getStartDate();
                    long oldEndTime = AppSettings.dateUtils.addDays(period.getStartDate(), Math.abs(period.getPeriodLength(true)));
                    isModifyEdit = AppSettings.dateUtils.deletePeriod(this,
                            AppSettings.passwordStore, period);
                    AnalyticsHelper.getInstance().sendEvent(this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                            "修改开始", "",
                            null);
                    if (isModifyEdit) {
                        period.setStartDate(startDate);
                        AppState.getInstance().source = "EditPeriod";
                        boolean result = AppSettings.dateUtils.addPeriod(this,
                                AppSettings.passwordStore, period);
                        if (result) {
                            AppSettings.dateUtils.setPeriodEnd(this, AppSettings.passwordStore, endDate);
                            AnalyticsHelper.getInstance().sendEvent(this, isEditPeriodMode ? "EditPeriod" : "PeriodEnd",
                                    "修改结束", "",
                                    null);
                            PeriodLogger.getInstance().updatePeriod(PeriodEditActivity.this, oldStartTime, oldEndTime, startDate, endDate);
                        }
                    }
                }
            }
            // Closes with RESULT_OK whether or not the storage calls succeeded.
            setResult(RESULT_OK);
            PeriodEditActivity.this.finish();
        }

        // Runs on every path, including those that only showed a dialog.
        AppSettings.setPeriodEdited(this, true);
    }

    /**
     * Explains a long span of num days; the OK button only dismisses the dialog.
     * BadTokenException, thrown when the activity's window is no longer valid, is caught so
     * showing the dialog cannot crash the screen.
     */
    private void showMensesTipDialog(int num) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    this);
            builder.setMessage(getString(R.string.period_edit_menses_tip, num));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create();
            builder.show();
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then deletes the latest stored period (index 0).
     */
    private void showDeleteDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    this);
            builder.setMessage(getString(R.string.delete_period_tip));
            builder.setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (AppSettings.periods != null
                                    && AppSettings.periods.size() > 0) {
                                // The start is read before deletion so the logger gets the removed
                                // period's start.
                                long oldStartTime = AppSettings.periods.get(0).getStartDate();
                                boolean result = AppSettings.dateUtils.deletePeriod(PeriodEditActivity.this, AppSettings.passwordStore, AppSettings.periods.get(0));
                                // The screen closes with RESULT_OK right away; logging and the
                                // analytics event follow only if the delete succeeded.
                                setResult(RESULT_OK);
                                PeriodEditActivity.this.finish();
                                if (result) {
                                    PeriodLogger.getInstance().deletePeriod(PeriodEditActivity.this, oldStartTime);
                                    AnalyticsHelper.getInstance().sendEvent(PeriodEditActivity.this, pageName, "删除经期", "",
                                            null);
                                }
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create();
            builder.show();
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * First-time hint for type 0 edits; the OK button clears the stored flag so the hint is not
     * shown again.
     */
    private void showEditTipDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(getString(R.string.edit_period_tip1));
            builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.setShowEditPeriodTip(PeriodEditActivity.this, false);
                        }
                    });
            builder.create();
            builder.show();
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the done action to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done saves through saveEdit; home closes without saving and without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_done:
                saveEdit();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Page name used as the category of the delete analytics event.
     */
    @Override
    public void setPageName() {
        pageName = "经期更新界面";
    }

}
