/*
 * Feeds the home screen's RecyclerView with cards. cardTypes maps each adapter position to a
 * numeric card code, and every holder wraps one base layout whose inner LinearLayout is cleared
 * and refilled with a newly built card on each bind. All cards read their content from the single
 * shared DayViewModel, and taps open other screens through the host BaseActivity, then notify the
 * optional CardClickListener. Each card builder catches its own exceptions, reports them through
 * AnalyticsHelper and returns null, which binding treats as "add nothing". The period status card
 * also shares gesture fields and changes the list's touch slop during a drag.
 */
package com.jalravia.period.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.EntryActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.AppSettings.DateUtils;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.googledrive.GoogleDriveHelper;
import com.jalravia.period.model_compat.DayViewModel;
import com.jalravia.period.period.PeriodStartCalendarActivity;
import com.jalravia.period.setting.BackupActivity;
import com.jalravia.period.setting.ForumActivity;
import com.jalravia.period.setting.PeriodPredictionActivity;
import com.jalravia.period.setting.PregnancyActivity;
import com.jalravia.period.setting.ReminderActivity;
import com.jalravia.period.setting.SetPinActivity;
import com.jalravia.period.subnote.NotePillActivity;
import com.jalravia.period.subnote.NoteSymptomActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.view.CellDefinitionLoader;
import com.jalravia.period.view.PeriodStatusView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Works as a dispatcher from card code to builder method. Nothing is cached between binds:
 * scrolling a card back into view inflates it again from the current cardData.
 */
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    /**
     * Keys must run from 0 to size()-1, because getItemCount uses the map size and getItemViewType
     * looks up the position directly. A missing key returns null, and unboxing that null to int
     * throws a NullPointerException.
     */
    private Map<Integer, Integer> cardTypes;
    /**
     * Holds the state of the displayed day that every card reads: prediction type and level, day
     * offset, hint and reminder texts, pregnancy week values, the day's cell and an optional
     * ready-made view.
     */
    private DayViewModel cardData;
    /**
     * Captured once in the constructor. Later layout widths are fixed fractions of screenWidth,
     * and screenHeight serves as the enlarged touch slop during a horizontal drag.
     */
    private int screenWidth, screenHeight;
    /**
     * Written only by createTopCard. It is reset at the start of each build and read at the end of
     * the same build to choose the right-hand layout.
     */
    private boolean noLastPeriod;
    /**
     * Used only to change the list's touch slop while the status card is dragged. Every access
     * checks it for null, so the adapter also works without it.
     */
    private RecyclerView recyclerView;

    /**
     * Stores the collaborators as given and reads the display size once. A later change in screen
     * size is not picked up by the two fields, only by createCardLayoutParams.
     */
    public MainAdapter(BaseActivity activity, Map<Integer, Integer> cardTypes, DayViewModel cardData, RecyclerView recyclerView) {
        this.activity = activity;
        this.cardTypes = cardTypes;
        this.cardData = cardData;
        this.recyclerView = recyclerView;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }

    /**
     * Only swaps the reference and raises no change notification. The list reflects the new map
     * once the adapter is told of the change or rebinds.
     */
    public void setCardTypes(Map<Integer, Integer> cardTypes) {
        this.cardTypes = cardTypes;
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card code doubles as the view type. onCreateViewHolder ignores it, so holders of
        // every type are interchangeable in the recycled pool.
        return cardTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every card type shares this base layout. Inflating with a null root means the XML root's
        // layout params are not applied here.
        View view = LayoutInflater.from(activity).inflate(R.layout.npc_base_cardview, null);

        return new CardViewHolder(view);

    }

    /**
     * Only holds a reference to the inner container. The actual card content is rebuilt inside it
     * on every bind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout parentLayout;


        public CardViewHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        LinearLayout parentLayout = ((CardViewHolder) holder).getParentLayout();

        if (null != parentLayout) {
            // A recycled holder may still contain a card from another position or type. Clearing
            // first keeps cards from stacking up inside one row.
            parentLayout.removeAllViews();

            // Codes 0, 1, 2, 5, 7, 9 to 16 have builders. Any other code, for example 3, falls to
            // default and leaves the row empty, as does a builder that returns null.
            switch (getItemViewType(position)) {
                case 0:
                    View topView = createTopCard();
                    if (null != topView) {
                        parentLayout.addView(topView);
                    }
                    break;
                case 1:
                    View shadowView = createShadowCard();
                    if (null != shadowView) {
                        parentLayout.addView(shadowView);
                    }
                    break;
                case 2:
                    View periodStatusView = createPeriodStatusCard();
                    if (null != periodStatusView) {
                        parentLayout.addView(periodStatusView);
                    }
                    break;
                case 5:
                    View noteView = createNoteCard();
                    if (null != noteView) {
                        parentLayout.addView(noteView);
                    }
                    break;
                case 7:
                    View symptomView = createSymptomCard();
                    if (null != symptomView) {
                        parentLayout.addView(symptomView);
                    }
                    break;
                case 9:
                    View pinView = createPinCard();
                    if (null != pinView) {
                        parentLayout.addView(pinView);
                    }
                    break;
                case 10:
                    View backupView = createBackupCard();
                    if (null != backupView) {
                        parentLayout.addView(backupView);
                    }
                    break;
                case 11:
                    View bottomView = createBottomCard();
                    if (null != bottomView) {
                        parentLayout.addView(bottomView);
                    }
                    break;
                case 12:
                    View calendarView = createCalendarCard();
                    if (null != calendarView) {
                        parentLayout.addView(calendarView);
                    }
                    break;
                case 13:
                    View reportView = createReportCard();
                    if (null != reportView) {
                        parentLayout.addView(reportView);
                    }
                    break;
                case 14:
                    View reminderView = createReminderCard();
                    if (null != reminderView) {
                        parentLayout.addView(reminderView);
                    }
                    break;
                case 15:
                    View forumView = createForumCard();
                    if (null != forumView) {
                        parentLayout.addView(forumView);
                    }
                    break;
                case 16:
                    // The ready-made view in cardData.view is reused rather than inflated. A view
                    // can have only one parent, so it is first detached from wherever it was last
                    // added. removeAllViews clears every child of that old parent, not just this
                    // view.
                    if (null != cardData.view) {
                        ViewGroup oldViewParent = (ViewGroup) cardData.view.getParent();
                        if (null != oldViewParent) {
                            oldViewParent.removeAllViews();
                        }
                        // Forces the reused view to the full current screen width with a wrapped
                        // height before it is added.
                        cardData.view.setLayoutParams(createCardLayoutParams());
                        parentLayout.addView(cardData.view);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the display width again on each call instead of using screenWidth. Height is
     * WRAP_CONTENT, so the card sizes itself vertically.
     */
    private ViewGroup.LayoutParams createCardLayoutParams() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return lp;
    }

    private View createTopCard() {

        try {
            // Must be cleared first. Otherwise a value from an earlier bind with no last period
            // would wrongly change the right-hand layout at the end of this build.
            noLastPeriod = false;

            View topLayout = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_top_green, null);

            RelativeLayout leftLayout = ((RelativeLayout) topLayout.findViewById(R.id.left_layout));
            LinearLayout typeLayout = (LinearLayout) topLayout.findViewById(R.id.type_layout);
            LinearLayout periodInfoLayout = (LinearLayout) topLayout.findViewById(R.id.period_info_layout);
            LinearLayout pregnancyLayout = (LinearLayout) topLayout.findViewById(R.id.preganacy_layout);

            TextView typeText = (TextView) topLayout.findViewById(R.id.type_text);
            TextView tapText = (TextView) topLayout.findViewById(R.id.tap_text);
            ImageView petImg = (ImageView) topLayout.findViewById(R.id.pet_img);
            // Prediction types 4, 5 and 6 replace the period panel with the pregnancy panel. All
            // other types, including 0, go through the period branch below.
            if (cardData.predictionType == 4
                    || cardData.predictionType == 5
                    || cardData.predictionType == 6) {
                periodInfoLayout.setVisibility(View.GONE);
                pregnancyLayout.setVisibility(View.VISIBLE);
                updatePregnancyInfo(cardData.predictionType, pregnancyLayout);
            } else {
                periodInfoLayout.setVisibility(View.VISIBLE);
                pregnancyLayout.setVisibility(View.GONE);
                TextView daysTipTop = (TextView) topLayout.findViewById(R.id.days_tip_top);
                RelativeLayout daysValueLayout = (RelativeLayout) topLayout.findViewById(R.id.days_value_layout);
                TextView daysValue = (TextView) topLayout.findViewById(R.id.days_value);
                // Three or more digits get the smaller size so the number fits. For example 120 is
                // drawn at 50sp while 99 stays at 77sp.
                if (cardData.dayOffset > 99) {
                    daysValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                } else {
                    daysValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 77f);
                }

                TextView daysUnit = (TextView) topLayout.findViewById(R.id.days_unit);
                TextView daysTipBottom = (TextView) topLayout.findViewById(R.id.days_tip_bottom);

                TextView periodIsComing = (TextView) topLayout.findViewById(R.id.period_is_coming);
                periodIsComing.setVisibility(View.GONE);

                TextView periodDate = (TextView) topLayout.findViewById(R.id.period_date);
                TextView periodText = (TextView) topLayout.findViewById(R.id.period_text);
                TextView fertileDate = (TextView) topLayout.findViewById(R.id.fertile_date);
                ImageView fertileImg = (ImageView) topLayout.findViewById(R.id.fertile_img);
                // "iw" is the language code Java's Locale reports for Hebrew. For that language
                // only, both date fields get the same minimum width.
                if (activity.locale.getLanguage().toLowerCase().equals("iw")) {
                    float density = activity.getResources().getDisplayMetrics().density;
                    // The cast applies to the product. A density of 2.75 gives 2.75 * 150 = 412
                    // px.
                    int minWidth = (int) (density * 150);
                    periodDate.setMinWidth(minWidth);
                    fertileDate.setMinWidth(minWidth);
                }
                RelativeLayout fertileLayout = (RelativeLayout) topLayout.findViewById(R.id.fertile_layout);
                TextView fertileText = (TextView) topLayout.findViewById(R.id.fertile_text);

                LinearLayout medLayout = (LinearLayout) topLayout.findViewById(R.id.med_layout);
                ImageView medImg = (ImageView) topLayout.findViewById(R.id.med_img);
                TextView medText = (TextView) topLayout.findViewById(R.id.med_text);

                // Type 0 means no period has been entered yet. The left side and the tap hint are
                // hidden, the prompt to enter a period is shown, and noLastPeriod later widens the
                // right-hand layout.
                if (cardData.predictionType == 0) {
                    leftLayout.setVisibility(View.GONE);
                    typeText.setText(activity.getString(R.string.main_enter_last_period));
                    tapText.setVisibility(View.GONE);
                    noLastPeriod = true;
                } else {
                    leftLayout.setVisibility(View.VISIBLE);
                    tapText.setVisibility(View.VISIBLE);
                    // The helpers fill the shared day-count views: 3 uses updateDaysLeft, 2 uses
                    // updateOfPeriodText and 1 uses updateDaysLate. Any other type blanks the
                    // texts.
                    switch (cardData.predictionType) {
                        case 3:
                            updateDaysLeft(daysTipTop, daysValue, daysUnit, daysTipBottom);
                            break;
                        case 2:
                            updateOfPeriodText(daysTipTop, daysValueLayout, daysValue, daysUnit, daysTipBottom);
                            break;
                        case 1:
                            // Limits the late-period message to 40% of the screen. On a 1080 px
                            // wide screen that is 432 px.
                            periodIsComing.setMaxWidth((int) (screenWidth * 0.40f));
                            updateDaysLate(daysTipTop, daysValue, daysUnit, daysTipBottom, periodIsComing);
                            break;
                        default:
                            daysTipTop.setVisibility(View.GONE);
                            daysTipTop.setText("");
                            daysValue.setText("");
                            daysTipBottom.setText("");
                            break;
                    }

                    // INVISIBLE rather than GONE keeps the space of the hidden row, so the rows
                    // below do not shift.
                    if (cardData.hasHint) {
                        periodDate.setVisibility(View.VISIBLE);
                        periodText.setVisibility(View.VISIBLE);
                        periodDate.setText(cardData.hintText);
                        periodText.setText(activity.getString(R.string.main_next_period));
                    } else {
                        periodDate.setVisibility(View.INVISIBLE);
                        periodText.setVisibility(View.INVISIBLE);
                    }

                    // Picks the fertile row's label and date from reminderType. Codes 2 and 4 show
                    // "today". Code 0 and any unknown code hide the row but keep its space.
                    switch (cardData.reminderType) {
                        case 1:
                            fertileText.setText(activity.getString(R.string.main_next_fertile));
                            fertileDate.setVisibility(View.VISIBLE);
                            fertileDate.setText(cardData.reminderText);
                            fertileLayout.setVisibility(View.VISIBLE);
                            fertileImg.setVisibility(View.GONE);
                            break;
                        case 2:
                            fertileText.setText(activity.getString(R.string.fertile_active));
                            fertileDate.setVisibility(View.VISIBLE);
                            fertileDate.setText(R.string.today);
                            fertileLayout.setVisibility(View.VISIBLE);
                            fertileImg.setVisibility(View.GONE);
                            break;
                        case 3:
                            fertileText.setText(activity.getString(R.string.main_next_fertile));
                            fertileDate.setVisibility(View.GONE);
                            fertileLayout.setVisibility(View.VISIBLE);
                            fertileImg.setVisibility(View.VISIBLE);
                            // Measures hintText with periodDate's paint so the image is at least
                            // as wide as the next-period date text, which keeps the two rows
                            // aligned. Tapping the image explains why there is no forecast.
                            fertileImg.setMinimumWidth((int) (periodDate.getPaint().measureText(cardData.hintText)));
                            fertileImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showNoForecastDialog();
                                }
                            });

                            break;
                        case 4:
                            fertileText.setText(activity.getString(R.string.ovulation_day));
                            fertileDate.setVisibility(View.VISIBLE);
                            fertileDate.setText(R.string.today);
                            fertileLayout.setVisibility(View.VISIBLE);
                            fertileImg.setVisibility(View.GONE);
                            break;
                        case 0:
                        default:
                            fertileDate.setVisibility(View.INVISIBLE);
                            fertileImg.setVisibility(View.GONE);
                            fertileLayout.setVisibility(View.INVISIBLE);
                            break;
                    }

                    // The day count, the next-period date and the next-fertile date all open the
                    // calendar the same way: from=1, request code 1, followed by the card
                    // listener.
                    daysValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击today status", "", null);
                            Intent intent = new Intent(activity, CalendarActivity.class);
                            intent.putExtra("from", 1);
                            activity.startActivityForResult(intent, 1);
                            if (null != listener) listener.onCardAction();
                        }
                    });
                    periodDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击next period date", "", null);
                            Intent intent = new Intent(activity, CalendarActivity.class);
                            intent.putExtra("from", 1);
                            activity.startActivityForResult(intent, 1);
                            if (null != listener) listener.onCardAction();
                        }
                    });
                    fertileDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击next fertile_date", "", null);
                            Intent intent = new Intent(activity, CalendarActivity.class);
                            intent.putExtra("from", 1);
                            activity.startActivityForResult(intent, 1);
                            if (null != listener) listener.onCardAction();
                        }
                    });

                    // When highlighted, the medication row takes the place of the fertile row
                    // entirely. A dotLevel other than 1 or 2 leaves the image as the layout
                    // defines it.
                    if (cardData.highlighted) {
                        fertileDate.setVisibility(View.GONE);
                        fertileImg.setVisibility(View.GONE);
                        fertileLayout.setVisibility(View.GONE);
                        medLayout.setVisibility(View.VISIBLE);
                        switch (cardData.dotLevel) {
                            case 1:
                                medImg.setImageResource(R.drawable.npc_main_top_med_on);
                                break;
                            case 2:
                                medImg.setImageResource(R.drawable.npc_main_top_med_off);
                                break;
                        }
                        medText.setText(cardData.label);
                    } else {
                        medLayout.setVisibility(View.GONE);
                    }
                    // Attached even when medLayout is hidden. It passes the day's cell to
                    // NotePillActivity with request code 4.
                    medLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, NotePillActivity.class);
                            intent.putExtra("cell", cardData.cell);
                            activity.startActivityForResult(intent, 4);
                            if (null != listener) listener.onCardAction();
                        }
                    });


                }
            }

            // Set outside the prediction branches, so the label and the pet image also open the
            // editor in pregnancy mode and with no last period.
            typeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPeriodEditor();
                }
            });
            petImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPeriodEditor();
                }
            });

            // Runs after the branches above, so for levels 1 to 4 it overwrites the prompt set for
            // prediction type 0. Level 0 and unknown levels keep the earlier text.
            switch (cardData.predictionLevel) {
                case 2:
                    typeText.setText(activity.getString(R.string.main_period_end));
                    tapText.setText(activity.getString(R.string.main_tap_me));
                    break;
                case 1:
                    typeText.setText(activity.getString(R.string.main_period_start));
                    tapText.setText(activity.getString(R.string.main_tap_me));
                    break;
                case 4:
                    typeText.setText(activity.getString(R.string.edit_period));
                    tapText.setText(activity.getString(R.string.main_tap_me));
                    break;
                case 3:
                    typeText.setText(activity.getString(R.string.pregnancy));
                    tapText.setText(activity.getString(R.string.option));
                    break;
            }

            LinearLayout leftLayoutMargin = (LinearLayout) topLayout.findViewById(R.id.left_layout_margin);
            // The left spacer is 6.5% of the screen width, which is 70 px on a 1080 px screen.
            leftLayoutMargin.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenWidth * 0.065f), ViewGroup.LayoutParams.WRAP_CONTENT));
            // With no last period the right layout spans 80% of the width after a 10% left margin:
            // 864 px and 108 px on 1080 px. Otherwise the right spacer gets 45%, which is 486 px.
            if (noLastPeriod) {
                typeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RelativeLayout rightLayout = (RelativeLayout) topLayout.findViewById(R.id.right_layout);
                // The cast assumes the right layout's params come from a parent that uses margin
                // params.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams();
                mlp.width = (int) (screenWidth * 0.80f);
                mlp.leftMargin = (int) (screenWidth * 0.10f);
                rightLayout.setLayoutParams(mlp);
            } else {
                LinearLayout rightLayoutMargin = (LinearLayout) topLayout.findViewById(R.id.right_layout_margin);
                rightLayoutMargin.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenWidth * 0.450f), ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            return topLayout;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 0, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static content with no bindings. It only inflates the shadow layout.
     */
    private View createShadowCard() {
        try {
            View shadowCardView = LayoutInflater.from(activity).inflate(R.layout.npc_card_shadow, null);
            return shadowCardView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 1, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gesture state for the status card's touch listener. These are adapter fields, so every
     * status card built by this adapter shares them. Each ACTION_DOWN resets them.
     */
    int downX = 0;
    int downY = 0;
    boolean scrolling = false;
    long downTime = 0;

    private View createPeriodStatusCard() {
        try {
            // Returns null, which leaves the row empty, when no periods are recorded or the card
            // is hidden in settings. The settings check runs only when the list is non-empty.
            if (null == AppSettings.periodList || AppSettings.periodList.size() <= 0 || AppSettings.isPeriodStatusHidden(activity)) {
                return null;
            }
            View statusView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_period_status, null);

            final TextView dateView = (TextView) statusView.findViewById(R.id.date);
            final TextView statusText = (TextView) statusView.findViewById(R.id.period_status_text);
            final TextView pregnancyRate = (TextView) statusView.findViewById(R.id.pregnancy_rate);
            final PeriodStatusView periodStatusView = (PeriodStatusView) statusView.findViewById(R.id.period_status_view);

            // Read once when the card is built. Both the initial visibility and the later text
            // updates use this captured value until the card is rebuilt.
            final boolean showPregnancy = AppSettings.isPregnancyChanceShown(activity);

            if (!showPregnancy) {
                pregnancyRate.setVisibility(View.GONE);
            }


            // Always returns true, so the status view never receives events from the normal
            // dispatch. It gets only the move events passed on below, never ACTION_DOWN or
            // ACTION_UP.
            periodStatusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    final int action = ev.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            // Adding 0.5 before the cast rounds non-negative coordinates to the
                            // nearest pixel. For example 10.6 becomes 11 and 10.4 becomes 10.
                            downX = (int) (ev.getX() + 0.5f);
                            downY = (int) (ev.getY() + 0.5f);
                            scrolling = false;
                            downTime = System.currentTimeMillis();

                            break;

                        case MotionEvent.ACTION_MOVE:
                            int x = (int) (ev.getX() + 0.5f);
                            int y = (int) (ev.getY() + 0.5f);

                            int dX = Math.abs(x - downX);
                            int dY = Math.abs(y - downY);

                            // A move counts once either axis passes 14 px. A move of dx 20 and dy
                            // 5 is horizontal and starts scrolling. Mostly vertical moves leave
                            // scrolling false.
                            if (dY > 14 || dX > 14) {
                                if (dX > dY) {
                                    // a horizontal drag keeps the RecyclerView from taking over the gesture
                                    setTouchSlop(screenHeight);
                                    scrolling = true;
                                }
                            }

                            // Moves reach the status view once a horizontal scroll has started, or
                            // after the finger has been down more than 200 ms. A press held 250 ms
                            // then moved slightly is passed on even without 14 px of travel.
                            if (scrolling || System.currentTimeMillis() - downTime > 200) {
                                periodStatusView.onTouchEvent(ev);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (null != recyclerView) {
                                // Puts the list's slop back to the default preset through the
                                // public API.
                                recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
                            }
                            // Ends the gesture. The next ACTION_DOWN also resets the flag.
                            scrolling = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (null != recyclerView) {
                                recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
                            }
                            scrolling = false;
                            break;

                    }
                    return true;
                }
            });

            // Called by the status view when a day becomes selected. Status text priority is
            // predicted, then period day, ovulation, fertile. A day matching none of these gets an
            // empty status.
            periodStatusView.setUpdateTextListener(new PeriodStatusView.OnDaySelectedListener() {
                @Override
                public void onDaySelected(PeriodStatusView.DayStatus dayStatus, float width) {
                    // Resets to 17sp before measuring. Otherwise the size shrunk for a previous
                    // day would be measured again and the text would keep getting smaller.
                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    String dateString = DateUtils.formatDate(activity, dayStatus.dayStamp, activity.getResources().getConfiguration().locale);
                    String statusString = "";
                    if (dayStatus.isPredicted) {
                        statusString = activity.getString(R.string.main_next_period);
                    } else if (dayStatus.isPeriod) {
                        statusString = activity.getString(R.string.period_day, dayStatus.dayNumber);
                    } else if (dayStatus.isOvulationDay) {
                        statusString = activity.getString(R.string.ovulation_day);
                    } else if (dayStatus.isFertile) {
                        statusString = activity.getString(R.string.fertile_active);
                    }
                    dateView.setText(dateString);
                    statusText.setText(statusString);

                    float dateWidth = dateView.getPaint().measureText(dateString);
                    float statusWidth = statusText.getPaint().measureText(statusString);
                    float width1 = dateWidth + statusWidth;

                    float size = 17f;

                    // Shrinks both texts in proportion once they fill 90% of the width, then takes
                    // 1 more off. For width 300 and measured width 340, size = 300 * 17 / 340 - 1
                    // = 14sp.
                    if (width1 >= width * 0.9f) {
                        size = (float) ((float) width * 17f / (float) width1 - 1f);
                    }

                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                    statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

                    if (showPregnancy) {



                        String pregancyString = "";

                        // Type -1 and any code outside 0 to 2 leave the line empty. 0, 1 and 2
                        // show low, medium and high chance with the level word in upper case.
                        switch (dayStatus.type) {
                            case -1:
                                pregancyString = "";
                                break;
                            case 0:
                                pregancyString = activity.getString(R.string.low).toUpperCase() + " - " + activity.getString(R.string.pregnancy_chance);
                                break;
                            case 1:
                                pregancyString = activity.getString(R.string.medium).toUpperCase() + " - " + activity.getString(R.string.pregnancy_chance);
                                break;
                            case 2:
                                pregancyString = activity.getString(R.string.high).toUpperCase() + " - " + activity.getString(R.string.pregnancy_chance);
                                break;
                        }

                        // Same reset, measure and shrink rule as the date line, applied to the
                        // pregnancy line on its own.
                        pregnancyRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

                        float pregnancyWidth = pregnancyRate.getPaint().measureText(pregancyString);
                        float pregnancySize = 17f;

                        if (pregnancyWidth >= width * 0.9f) {
                            pregnancySize = (float) ((float) width * 17f / (float) pregnancyWidth - 1f);
                        }

                        pregnancyRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, pregnancySize);

                        pregnancyRate.setText(pregancyString);
                    }

                }
            });

            return statusView;


        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 1, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses reflection to write RecyclerView's private mTouchSlop field directly, with value
     * truncated to int. The accessible flag is switched back off afterwards. Any failure, such as
     * the field not being found, is printed and ignored, and the slop stays as it was.
     */
    private void setTouchSlop(float value) {
        if (null != recyclerView) {
            try {
                Field f = RecyclerView.class.getDeclaredField("mTouchSlop");
                f.setAccessible(true);
                f.set(recyclerView, (int) (value));
                f.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the day note's title, or a prompt to write one when the title is empty. A null title
     * makes equals throw inside the try, so the card is dropped.
     */
    private View createNoteCard() {
        try {
            View noteView = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_note, null);
            TextView card_note = (TextView) noteView.findViewById(R.id.card_note);
            String note = cardData.cell.getNote().getTitle();
            if (note.equals("")) {
                card_note.setText(activity.getString(R.string.write_diary));
            } else {
                card_note.setText(note);
            }

            noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, EntryActivity.class);
                    // Builds today's date from the current time. Calendar.MONTH is zero-based, so
                    // January is passed as 0 to DateUtils.toDate.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    intent.putExtra("date", DateUtils.toDate(calendar.get(Calendar.YEAR)
                            , calendar.get(Calendar.MONTH)
                            , calendar.get(Calendar.DATE)));
                    intent.putExtra("from", 1);
                    activity.startActivityForResult(intent, 1);
                    if (null != listener) listener.onCardAction();
                }
            });

            return noteView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 4, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The category string lists symptoms separated by '#'. The part of each token before its last
     * ':' is an index into the symptom definitions, so "3:1#7:2" shows the icons for indices 3 and
     * 7.
     */
    private View createSymptomCard() {
        try {
            View symptomView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_symp, null);
            LinearLayout sympList = (LinearLayout) symptomView.findViewById(R.id.symp_list);

            CellDefinitionLoader cellDefinitionLoader = new CellDefinitionLoader(activity);

            // A null category is treated as empty. No tokens are then read, i stays 0 and the tip
            // is shown instead of icons.
            String symString = cardData.cell.getNote().getCategory();

            if (symString == null) {
                symString = "";
            }

            StringTokenizer st = new StringTokenizer(symString, "#");

            int i = 0;

            float ratio = AppSettings.getScaleRatio(activity);
            // at most three symptom icons are shown
            while (st.hasMoreElements()) {
                // i counts tokens taken, so after the loop it is 0 with no symptoms and at least 1
                // otherwise. With five tokens it stops at 4, and only three icons are added.
                if (++i > 3) {
                    break;
                }
                String symTxt = "" + st.nextElement();
                // A token without ':' gives substring(0, -1) and a non-numeric prefix fails to
                // parse. Both throw inside the try and drop the whole card.
                int index = Integer.valueOf(symTxt.substring(0, symTxt.lastIndexOf(":")));


                ImageView iv = new ImageView(activity);
                // Icons are 29 units square and the spacer after each is 5.5 units, both
                // multiplied by the app's scale ratio.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (29f * ratio), (int) (29f * ratio));
                iv.setLayoutParams(lp);
                // Each symptom definition is a map whose "img" entry holds the drawable resource
                // id used as the icon background.
                iv.setBackgroundResource(((Integer) ((HashMap) cellDefinitionLoader.getSymptomList().get(index)).get("img")).intValue());
                sympList.addView(iv);

                TextView tv = new TextView(activity);
                lp = new ViewGroup.LayoutParams((int) (5.5f * ratio), (int) (5.5f * ratio));
                tv.setLayoutParams(lp);

                sympList.addView(tv);
            }

            TextView sympTip = (TextView) symptomView.findViewById(R.id.symp_tip);
            sympTip.setTextColor(ThemeColors.getThemeColor(activity));

            if (i > 0) {
                sympTip.setVisibility(View.GONE);
                sympList.setVisibility(View.VISIBLE);
            } else {
                sympTip.setVisibility(View.VISIBLE);
                sympList.setVisibility(View.GONE);
            }

            // Passes the day's cell to the symptom editor with request code 7.
            symptomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NoteSymptomActivity.class);
                    intent.putExtra("cell", cardData.cell);
                    activity.startActivityForResult(intent, 7);
                    if (null != listener) listener.onCardAction();
                }
            });
            return symptomView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 6, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the PIN setup screen with request code 9. The tip is tinted with the theme color.
     */
    private View createPinCard() {
        try {
            View pinView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_pin, null);

            TextView pinTip = (TextView) pinView.findViewById(R.id.tip);
            pinTip.setTextColor(ThemeColors.getThemeColor(activity));

            pinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SetPinActivity.class);
                    activity.startActivityForResult(intent, 9);
                    if (null != listener) listener.onCardAction();
                }
            });

            return pinView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 8, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the calendar with from=1 and request code 1, the same way the top card's date taps do.
     */
    private View createCalendarCard() {
        try {
            View calendarView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_calendar, null);
            calendarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击日历", "", null);
                    Intent intent = new Intent(activity, CalendarActivity.class);
                    intent.putExtra("from", 1);
                    activity.startActivityForResult(intent, 1);
                    if (null != listener) listener.onCardAction();
                }
            });
            return calendarView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 11, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the report screen with request code 1, the same code the calendar and reminder cards
     * use.
     */
    private View createReportCard() {
        try {
            View reportView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_report, null);

            TextView reportTip = (TextView) reportView.findViewById(R.id.tip);
            reportTip.setTextColor(ThemeColors.getThemeColor(activity));

            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ReportActivity.class);
                    activity.startActivityForResult(intent, 1);
                    if (null != listener) listener.onCardAction();
                }
            });
            return reportView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 12, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs a tap event, then opens the reminder screen with request code 1.
     */
    private View createReminderCard() {
        try {
            View reminderView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_reminder, null);

            TextView remindTip = (TextView) reminderView.findViewById(R.id.tip);
            remindTip.setTextColor(ThemeColors.getThemeColor(activity));

            reminderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击提醒", "", null);
                    Intent intent = new Intent(activity, ReminderActivity.class);
                    activity.startActivityForResult(intent, 1);
                    if (null != listener) listener.onCardAction();
                }
            });

            return reminderView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 13, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The only card that starts its screen with startActivity and no request code, so no result
     * comes back from it.
     */
    private View createForumCard() {
        try {
            View forumView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_forum, null);

            forumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击论坛", "", null);
                    Intent intent = new Intent(activity, ForumActivity.class);
                    activity.startActivity(intent);
                    if (null != listener) listener.onCardAction();
                }
            });

            return forumView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 14, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shown only while no Google Drive account email is stored. Once one exists this returns null
     * and the row stays empty.
     */
    private View createBackupCard() {
        try {
            View backupView = null;

            if (TextUtils.isEmpty(GoogleDriveHelper.getAccountEmail(activity))) {
                backupView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_backup, null);

                TextView backUpTip = (TextView) backupView.findViewById(R.id.tip);
                backUpTip.setTextColor(ThemeColors.getThemeColor(activity));

                backupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only inside a MainActivity whose interceptRequest(19) returns
                        // false. It then opens the backup screen with type 2 and request code 10.
                        // In any other case the tap does nothing.
                        if (activity instanceof MainActivity && !((MainActivity) activity).interceptRequest(19)) {
                            Intent intent = new Intent(activity, BackupActivity.class);
                            intent.putExtra("type", 2);
                            activity.startActivityForResult(intent, 10);
                            if (null != listener) listener.onCardAction();
                        }
                    }
                });
            }

            return backupView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 9, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static content with no bindings. It only inflates the bottom layout.
     */
    private View createBottomCard() {
        try {

            View bottomView = LayoutInflater.from(activity).inflate(R.layout.npc_mainpage_card_buttom, null);
            return bottomView;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MainAdapter", 10, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Has no try of its own, so an exception here propagates to createTopCard's catch and the
     * whole top card is dropped.
     */
    private void updateDaysLate(TextView daysTipTop, TextView daysValue, TextView daysUnit, TextView daysTipBottom, TextView periodIsComing) {
        String lan = activity.locale.getLanguage().toLowerCase();
        daysValue.setVisibility(View.VISIBLE);
        // An offset below 1, such as 0, shows the "period is coming" message instead of a number.
        if (cardData.dayOffset < 1) {
            daysTipTop.setVisibility(View.GONE);
            daysValue.setText("");
            daysUnit.setVisibility(View.VISIBLE);
            daysUnit.setText("");
            daysTipBottom.setVisibility(View.GONE);
            periodIsComing.setVisibility(View.VISIBLE);
            periodIsComing.setText(activity.getString(R.string.period_is_coming));
        } else {
            // For Japanese the plural string is split at "%s" so the number sits between its two
            // parts: "A%sB" puts A above and B below. A string without "%s" has no element 1 and
            // throws.
            if (lan.equals("ja")) {
                daysTipTop.setVisibility(View.VISIBLE);
                daysTipTop.setText(activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_late_1, R.string.main_days_late, R.string.main_days_late_2)).split("%s")[0]);
                daysValue.setText(String.valueOf(cardData.dayOffset));
                daysUnit.setVisibility(View.GONE);
                daysTipBottom.setVisibility(View.VISIBLE);
                daysTipBottom.setText(activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_late_1, R.string.main_days_late, R.string.main_days_late_2)).split("%s")[1]);
            } else {
                // Other languages keep the whole plural string under the number. The plural
                // resource is chosen by CycleFormatter.getPluralResId from dayOffset.
                daysTipTop.setVisibility(View.GONE);
                daysValue.setText(String.valueOf(cardData.dayOffset));
                daysUnit.setVisibility(View.GONE);
                daysTipBottom.setVisibility(View.VISIBLE);
                daysTipBottom.setText(activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_late_1, R.string.main_days_late, R.string.main_days_late_2)));
            }
        }


    }

    /**
     * For the listed languages the plural text is split at "%s" around the number, as for Japanese
     * in updateDaysLate. Exceptions are caught here, so the views keep whatever was set before the
     * failure.
     */
    private void updateDaysLeft(TextView daysTipTop, TextView daysValue, TextView daysUnit, TextView daysTipBottom) {
        try {
            String lan = activity.locale.getLanguage().toLowerCase();
            daysValue.setVisibility(View.VISIBLE);
            daysUnit.setVisibility(View.GONE);
            daysTipBottom.setVisibility(View.VISIBLE);

            daysValue.setText(String.valueOf(cardData.dayOffset));
            if (lan.equals("ru") || lan.equals("es")
                    || lan.equals("pt") || lan.equals("ja")
                    || lan.equals("th") || lan.equals("hr")) {

                daysTipTop.setVisibility(View.VISIBLE);
                daysTipTop.setText(activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2)).split("%s")[0]);
                daysUnit.setVisibility(View.GONE);
                daysTipBottom.setText(activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2)).split("%s")[1]);
            } else {
                daysTipTop.setVisibility(View.GONE);
                daysTipBottom.setText(activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views that show which day of the period it is. Languages are handled in five
     * groups, each laying out the number, the ordinal affix and the main_of_period text
     * differently.
     */
    private void updateOfPeriodText(TextView daysTipTop, RelativeLayout daysValueLayout, TextView daysValue, TextView daysUnit, TextView daysTipBottom) {
        try {
            String lan = activity.locale.getLanguage().toLowerCase();
            daysValue.setVisibility(View.VISIBLE);
            daysTipBottom.setVisibility(View.VISIBLE);
            if (lan.equals("ja") || lan.equals("ko") || lan.equals("th")
                    || lan.equals("sr") || lan.equals("ur")
                    || lan.equals("nb") || lan.equals("da")
                    || lan.equals("mk") || lan.equals("iw")
                    || lan.equals("fa") || lan.equals("vi")
                    || lan.equals("uk") || lan.equals("hi")
                    || lan.equals("in") || lan.equals("tr")
                    || lan.equals("ro")
                    || lan.equals("ar")) {
                // This runs after createTopCard has set the size, so for these two languages it
                // replaces the 77sp with 50sp.
                if (lan.equals("ro") || lan.equals("in")) {
                    daysValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                }
                daysValue.setText(DateUtils.formatDayNumber(cardData.dayOffset, activity.locale));
                daysTipTop.setVisibility(View.VISIBLE);
                // Splits the template around "%s". A part that trims to empty hides its tip view,
                // and with no second part the bottom tip is hidden.
                String[] splItem = activity.getString(R.string.main_of_period).split("%s");
                String mainOfPeriod = splItem[0].trim();
                if (mainOfPeriod.equals("")) {
                    daysTipTop.setVisibility(View.GONE);
                } else {
                    daysTipTop.setVisibility(View.VISIBLE);
                    daysTipTop.setText(mainOfPeriod);
                }
                daysUnit.setVisibility(View.GONE);
                if (splItem.length > 1) {
                    String mainOfPeriod2 = splItem[1].trim();

                    if (mainOfPeriod2.equals("")) {
                        daysTipBottom.setVisibility(View.GONE);
                    } else {
                        daysTipBottom.setVisibility(View.VISIBLE);
                        daysTipBottom.setText(mainOfPeriod2);

                    }
                } else {
                    daysTipBottom.setVisibility(View.GONE);
                }


            } else if (lan.equals("my")) {
                // For "my" the number's margins are cleared, and day 1 gets 40sp while other days
                // get 50sp. This branch expects "%s" in the template: without it periodText[1]
                // throws and is caught below.
                ViewGroup.MarginLayoutParams periodValueMlp = (ViewGroup.MarginLayoutParams) daysValueLayout.getLayoutParams();
                periodValueMlp.setMargins(0, 0, 0, 0);
                daysValueLayout.setLayoutParams(periodValueMlp);

                if (cardData.dayOffset == 1) {
                    daysValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
                } else {
                    daysValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                }
                daysValue.setText(DateUtils.formatDayNumber(cardData.dayOffset, activity.locale));
                daysTipTop.setVisibility(View.VISIBLE);
                String mainOfPeriod = activity.getString(R.string.main_of_period);
                String[] periodText = mainOfPeriod.split("%s");
                daysTipTop.setText(periodText[0].trim());
                daysUnit.setVisibility(View.GONE);
                daysTipBottom.setText(periodText[1].trim());
            } else if (lan.equals("zh")) {
                daysValue.setText(String.valueOf(cardData.dayOffset));
                daysTipTop.setVisibility(View.VISIBLE);
                daysTipTop.setText(DateUtils.getDayNumberAffix(cardData.dayOffset, activity.locale));
                daysUnit.setVisibility(View.GONE);
                daysTipBottom.setText(activity.getString(R.string.main_of_period));
            } else if ((lan.equals("es") || lan.equals("it") || lan.equals("pt")
                    || lan.equals("ru"))) {
                daysValue.setText(DateUtils.formatDayNumber(cardData.dayOffset, activity.locale));
                daysTipTop.setVisibility(View.GONE);
                daysUnit.setVisibility(View.GONE);
                daysUnit.setText("");
                daysTipBottom.setText(activity.getString(R.string.main_of_period));
            } else {
                daysValue.setText(String.valueOf(cardData.dayOffset));
                daysTipTop.setVisibility(View.GONE);
                daysUnit.setVisibility(View.VISIBLE);
                daysUnit.setText(DateUtils.getDayNumberAffix(cardData.dayOffset, activity.locale));
                daysTipBottom.setText(activity.getString(R.string.main_of_period));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the fertile image when no forecast is available. The positive button opens the
     * link stored in a string resource with ACTION_VIEW. The negative button opens the prediction
     * settings with from=1 and finishes the current activity.
     */
    private void showNoForecastDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder dBuilder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            dBuilder.setTitle(activity.getString(R.string.no_fo_title));
            dBuilder.setMessage(activity.getString(R.string.no_fo_tip));
            dBuilder.setPositiveButton(activity.getString(R.string.check_more_information), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.setting_qa_z))));
                    if (null != listener) listener.onCardAction();
                }
            });
            dBuilder.setNegativeButton(activity.getString(R.string.change_length), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, PeriodPredictionActivity.class);
                    intent.putExtra("from", 1);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });

            dBuilder.create();
            dBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Notified right after a card starts another screen. The negative dialog button and the
     * pregnancy branch of openPeriodEditor finish the activity instead and do not call it.
     */
    public interface CardClickListener {
        void onCardAction();
    }

    /**
     * Optional: every call site checks it for null. It is read when a tap happens, so a listener
     * set after binding is still used.
     */
    private CardClickListener listener;

    public void setListener(CardClickListener listener) {
        this.listener = listener;

    }

    /**
     * For status 4 and 5 this shows the day count with its plural tip; status 6 leaves those views
     * as the layout sets them. The week and day line below is filled for every status.
     */
    private void updatePregnancyInfo(int status, View pregnancyLayout) {
        TextView pregnancyText = (TextView) pregnancyLayout.findViewById(R.id.pregnancy_text);
        TextView pregnancyTip = (TextView) pregnancyLayout.findViewById(R.id.preganacy_tip);

        TextView pregnancyWdText = (TextView) pregnancyLayout.findViewById(R.id.pregnancy_wd_text);
        TextView pregnancyWdtip = (TextView) pregnancyLayout.findViewById(R.id.preganacy_wd_tip);

        pregnancyTip.setMaxWidth((int) (screenWidth * 0.42f));

        if (status == 4 || status == 5) {

            String pregnancyTipText;

            if (status == 4) {
                pregnancyTipText = activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_to_baby_1, R.string.main_days_to_baby, R.string.main_days_to_baby_2));
            } else {
                pregnancyTipText = activity.getString(CycleFormatter.getPluralResId(activity, cardData.dayOffset, R.string.main_days_late_to_baby_1, R.string.main_days_late_to_baby, R.string.main_days_late_to_baby_2));
            }

            // Sets 77sp, then reads the size back in pixels for the span. At density 3 and normal
            // font scale that is 231 px, so the number is drawn at (int)(231 * 3 / 4) = 173 px.
            pregnancyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 77f);
            float size = pregnancyText.getTextSize();


            String numText = String.valueOf(cardData.dayOffset);
            Spannable SS = new SpannableString(numText);
            SS.setSpan(new AbsoluteSizeSpan((int) (size * 3 / 4f)), 0, String.valueOf(cardData.dayOffset).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            pregnancyText.setText(SS);
            pregnancyTip.setText(pregnancyTipText);
        }

        float size = pregnancyWdText.getTextSize();
        // The template is filled with the week number and the weekday, each padded with spaces.
        // Their positions are then found so only the numbers keep the larger size.
        String content = activity.getString(R.string.main_time_to_baby, cardData.weekNumber + " ", " " + cardData.weekDay + " ");
        Spannable SS = new SpannableString(content);
        int w1start = content.indexOf(String.valueOf(cardData.weekNumber));
        int w2start = content.lastIndexOf(String.valueOf(cardData.weekDay));


        // If either number is not found in the text, no spans are set and the line keeps the
        // view's own size.
        if (w1start >= 0 && w2start >= 0) {
            String lan = activity.locale.getLanguage().toLowerCase();
            if (lan.equals("ar") || lan.equals("fa")) {
                // The whole line is first enlarged, then the text after each number is set back.
                // For ar and fa with a 40 px base, the numbers are 60 px and the following text 32
                // px. Otherwise the numbers are 80 px and the text 40 px. Text before the week
                // number keeps the enlarged size.
                SS.setSpan(new AbsoluteSizeSpan((int) (size * 3f / 2f), false), 0, content.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                SS.setSpan(new AbsoluteSizeSpan((int) (size * 4 / 5f), false), w1start + String.valueOf(cardData.weekNumber).length(), w2start, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                SS.setSpan(new AbsoluteSizeSpan((int) (size * 4 / 5f), false), w2start + String.valueOf(cardData.weekDay).length(), content.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            } else {

                SS.setSpan(new AbsoluteSizeSpan((int) (size * 2f), false), 0, content.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                SS.setSpan(new AbsoluteSizeSpan((int) (size), false), w1start + String.valueOf(cardData.weekNumber).length(), w2start, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                SS.setSpan(new AbsoluteSizeSpan((int) (size), false), w2start + String.valueOf(cardData.weekDay).length(), content.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        pregnancyWdText.setText(SS);

        pregnancyWdtip.setText(activity.getString(R.string.since_pregnency));
    }

    /**
     * Opened by tapping the top card's label or pet image. Levels 0 and 1 open the period calendar
     * with edit_type 3 and request code 0. Levels 2 and 4 use edit_type 1 and 0 with request code
     * 101. Level 3 replaces the current screen with the pregnancy screen. Other levels do nothing.
     */
    private void openPeriodEditor() {
        if (cardData.predictionLevel == 1) {
            AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "输入_经期开始", "点击宠物", null);
        } else if (cardData.predictionLevel == 2) {
            AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "输入_经期结束", "点击宠物", null);
        }
        switch (cardData.predictionLevel) {
            case 0:
            case 1:
                Intent intent = new Intent(activity, PeriodStartCalendarActivity.class);
                intent.putExtra("edit_type", 3);
                activity.startActivityForResult(intent, 0);
                if (null != listener) listener.onCardAction();
                break;
            case 2:
                intent = new Intent(activity, PeriodStartCalendarActivity.class);
                intent.putExtra("edit_type", 1);
                activity.startActivityForResult(intent, 101);
                if (null != listener) listener.onCardAction();
                break;
            case 3:
                AnalyticsHelper.getInstance().sendEventByMode(activity, "首页MainAdapter", "点击怀孕", "点击宠物", null);
                intent = new Intent(activity, PregnancyActivity.class);
                intent.putExtra("from", 1);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 4:
                intent = new Intent(activity, PeriodStartCalendarActivity.class);
                intent.putExtra("edit_type", 0);
                activity.startActivityForResult(intent, 101);
                if (null != listener) listener.onCardAction();
                break;
        }
    }

}
