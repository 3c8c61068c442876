/*
 * Builds the cards of a RecyclerView that shows and edits one day's record (a `Cell` and its
 * note): flow level, diary text, pills, intercourse switch, symptoms, moods, weight, temperature,
 * test and cervix entries. Each list position carries a view type from `itemTypes`.
 * `onBindViewHolder` clears the recycled card and calls the matching `build…Card` method, which
 * inflates a fresh layout and fills it from the shared `cell`. Taps open note sub-screens with
 * `startActivityForResult`, passing the same `cell` as the "cell" extra. Flow stars and the
 * intercourse switch instead write the note straight to the database, then call
 * `notifyDataSetChanged` so every card is rebuilt from the updated `cell`.
 */
package com.jalravia.period.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.UnitConverter;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.PregnancyModelDialog;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.period.PeriodStartCalendarActivity;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.subnote.NoteAddNoteActivity;
import com.jalravia.period.subnote.NoteCmActivity;
import com.jalravia.period.subnote.NoteIntercourseActivity;
import com.jalravia.period.subnote.NoteMoodActivity;
import com.jalravia.period.subnote.NotePillActivity;
import com.jalravia.period.subnote.NoteSymptomActivity;
import com.jalravia.period.subnote.NoteTempActivity;
import com.jalravia.period.subnote.NoteTestActivity;
import com.jalravia.period.subnote.NoteWeightActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.CellDefinitionLoader;
import com.jalravia.period.view.MoodImageMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Adapter whose rows are all the same card shell, filled with different content per view type;
 * every card reads and writes the one `cell` held here.
 */
public class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host activity, used to inflate layouts, read strings and settings, and start the note
     * sub-screens; their results come back to this activity under the request codes used below.
     */
    private BaseActivity activity;
    /**
     * The day shown by every card; card builders read it on each bind, and some click handlers
     * change its note in place before saving it.
     */
    private Cell cell;
    /**
     * One view type per position; its size is the item count, and each value chooses a card in
     * `onBindViewHolder` (0 to 6).
     */
    private ArrayList<Integer> itemTypes;
    /**
     * Optional callback told after a flow change is saved; it stays null until `setListener` is
     * called, and each call site checks for that.
     */
    private OnChangeListener listener;

    /**
     * Only stores the new day; cards already on screen keep their old content until the caller
     * triggers a rebind, for example with `notifyDataSetChanged`.
     */
    public void setCell(Cell cell) {
        this.cell = cell;
    }

    public Cell getCell() {
        return this.cell;
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the host activity, the ordered list of card types and the day to show; no view work
     * happens until the RecyclerView asks for holders.
     */
    public EntryAdapter(BaseActivity activity, ArrayList<Integer> itemTypes, Cell cell) {
        this.activity = activity;
        this.itemTypes = itemTypes;
        this.setCell(cell);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * The stored integer is the view type itself, so two positions with the same value get the
     * same card.
     */
    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same card shell; the real content is added at bind time, so
        // holders of any type can be reused for any card.
        View view = LayoutInflater.from(activity).inflate(R.layout.npc_base_cardview, null);
        CardViewHolder holder = new CardViewHolder(view);
        return holder;
    }

    /**
     * Holds the inner container (id `parent`) that receives one card's content view.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout layout;
        public CardViewHolder(View view) {
            super(view);
            // Stays null if the inflated shell has no `parent` view; binding then does nothing for
            // this holder.
            layout = (LinearLayout) view.findViewById(R.id.parent);
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout layout = ((CardViewHolder) holder).getLayout();
        if (layout != null) {
            // Holders are recycled, so the previous card's content must go first; otherwise a
            // reused holder would show two cards stacked.
            layout.removeAllViews();

            // Values outside 0 to 6 match no case, leaving the card empty; each builder returns
            // null after a caught failure, and a null view is skipped rather than added.
            switch (getItemViewType(position)) {
                case 0: {
                    View view = buildEditCard();
                    if (view != null) {
                        layout.addView(view);
                    }
                    break;
                }
                case 1: {
                    View view = buildPeriodCard();
                    if (view != null) {
                        layout.addView(view);
                    }
                    break;
                }
                case 2: {
                    View view = buildNoteCard();
                    if (view != null) {
                        layout.addView(view);
                    }
                    break;
                }
                case 3: {
                    View view = buildMedSexCard();
                    if (view != null) {
                        layout.addView(view);
                    }
                    break;
                }
                case 4: {
                    View view = buildSymptomMoodCard();
                    if (view != null) {
                        layout.addView(view);
                    }
                    break;
                }
                case 5: {
                    View view = buildWeightTempCard();
                    if (view != null) {
                        layout.addView(view);
                    }
                    break;
                }
                case 6: {
                    // The test and cervix card is built for non-menses days and for predicted
                    // days; an actual recorded menses day leaves this card empty.
                    if (!cell.isMensesDay() || cell.isPrediction()) {
                        View view = buildTestCmCard();
                        if (view != null) {
                            layout.addView(view);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Top card with the edit-period link; inflation or setup errors are reported with index 0 and
     * produce no card.
     */
    private View buildEditCard() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_top, null);
            View back = view.findViewById(R.id.entry_edit_layout);
            back.setBackgroundResource(ThemeColors.getThemeColorResId());
            TextView editTxt = (TextView) view.findViewById(R.id.entry_edit);
            editTxt.setText(activity.getString(R.string.edit_period).toUpperCase());
            editTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In pregnancy mode the edit screen opens only after the user turns the mode
                    // off in the dialog; both paths log the same event and start the same screen.
                    if (AppSettings.isPregnancyMode(activity)) {
                        PregnancyModelDialog dialog = new PregnancyModelDialog();
                        dialog.setListener(new PregnancyModelDialog.TurnOffListener() {
                            @Override
                            public void onTurnOff() {
                                AnalyticsHelper.getInstance().sendEventByMode(activity, "新Entry", "点击period-edit", "", null);
                                Intent intent = new Intent(activity, PeriodStartCalendarActivity.class);
                                // Edit type 2 and request code 12 are the same in both branches,
                                // so the result arrives the same way whether or not the dialog was
                                // shown first.
                                intent.putExtra("edit_type", 2);
                                activity.startActivityForResult(intent, 12);
                            }
                        });
                        dialog.show(activity, 0);
                    } else {
                        AnalyticsHelper.getInstance().sendEventByMode(activity, "新Entry", "点击period-edit", "", null);
                        Intent intent = new Intent(activity, PeriodStartCalendarActivity.class);
                        intent.putExtra("edit_type", 2);
                        activity.startActivityForResult(intent, 12);
                    }


                }
            });
            return view;
        } catch (Exception e) {
            // Each builder reports its own index (0 for this card through 6 for the test card), so
            // the error report shows which card failed.
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 0, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Card with four flow stars; the stored level lights that many stars, and a tap sets a new
     * level or clears it.
     */
    private View buildPeriodCard() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_period, null);
            final ImageView imgFlow1 = (ImageView) view.findViewById(R.id.star_1);
            final ImageView imgFlow2 = (ImageView) view.findViewById(R.id.star_2);
            final ImageView imgFlow3 = (ImageView) view.findViewById(R.id.star_3);
            final ImageView imgFlow4 = (ImageView) view.findViewById(R.id.star_4);
            // The level is read once when the card is built and captured by all four listeners;
            // the listeners always compare against this value, and because `saveFlow` rebinds, the
            // next tap sees a card built with the new level.
            final int level = cell.getNote().getSymptomLevel();
            setFlowStars(level, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
            imgFlow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加流量", "1", null);
                    // Tapping the star equal to the stored level clears flow to 0; any other star
                    // sets that level. For example, with level 2 stored, star 2 gives 0 and star 3
                    // gives 3.
                    if (level == 1) {
                        // reset to 0
                        setFlowStars(0, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(0);
                    } else {
                        setFlowStars(1, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(1);
                    }
                }
            });

            imgFlow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加流量", "2", null);
                    if (level == 2) {
                        // reset to 0
                        setFlowStars(0, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(0);
                    } else {
                        setFlowStars(2, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(2);
                    }
                }
            });
            imgFlow3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加流量", "3", null);
                    if (level == 3) {
                        // reset to 0
                        setFlowStars(0, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(0);
                    } else {
                        setFlowStars(3, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(3);
                    }
                }
            });

            imgFlow4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加流量", "4", null);
                    if (level == 4) {
                        // reset to 0
                        setFlowStars(0, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(0);
                    } else {
                        setFlowStars(4, imgFlow1, imgFlow2, imgFlow3, imgFlow4);
                        saveFlow(4);
                    }
                }
            });
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 1, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lights stars 1 to `level`, each with its own "on" image, and turns the rest off; 0 and any
     * value outside 1 to 4 turn all four off.
     */
    private void setFlowStars(int level, ImageView star1, ImageView star2, ImageView star3, ImageView star4) {
        switch (level) {
            case 1:
                star1.setImageResource(R.drawable.npc_entry_flow_on_1);
                star2.setImageResource(R.drawable.npc_entry_flow_off);
                star3.setImageResource(R.drawable.npc_entry_flow_off);
                star4.setImageResource(R.drawable.npc_entry_flow_off);
                break;
            case 2:
                star1.setImageResource(R.drawable.npc_entry_flow_on_1);
                star2.setImageResource(R.drawable.npc_entry_flow_on_2);
                star3.setImageResource(R.drawable.npc_entry_flow_off);
                star4.setImageResource(R.drawable.npc_entry_flow_off);
                break;
            case 3:
                star1.setImageResource(R.drawable.npc_entry_flow_on_1);
                star2.setImageResource(R.drawable.npc_entry_flow_on_2);
                star3.setImageResource(R.drawable.npc_entry_flow_on_3);
                star4.setImageResource(R.drawable.npc_entry_flow_off);
                break;
            case 4:
                star1.setImageResource(R.drawable.npc_entry_flow_on_1);
                star2.setImageResource(R.drawable.npc_entry_flow_on_2);
                star3.setImageResource(R.drawable.npc_entry_flow_on_3);
                star4.setImageResource(R.drawable.npc_entry_flow_on_4);
                break;
            default:
                star1.setImageResource(R.drawable.npc_entry_flow_off);
                star2.setImageResource(R.drawable.npc_entry_flow_off);
                star3.setImageResource(R.drawable.npc_entry_flow_off);
                star4.setImageResource(R.drawable.npc_entry_flow_off);
                break;
        }
    }

    /**
     * Saves a flow level for the day; it may also mark the day as the period's end before saving
     * the level itself.
     */
    private void saveFlow(int level) {
        long endDay = cell.getNote().getDate();
        // A non-zero flow set within two days of the period's expected end marks this day as the period's end
        if (endDay <= AppSettings.DateUtils.addDays(System.currentTimeMillis(), 7) && cell.getPeriod() != null) {
            PeriodCompat period = cell.getPeriod();
            // End is the start date plus the absolute period length plus two days; for a 5-day
            // period starting on day S, end is S+7, so days at or before S+7 whose `daysBetween`
            // gap to it is 0 or 1 qualify.
            long end = AppSettings.DateUtils.addDays(period.getStartDate(), Math.abs(period.getPeriodLength(true)) + 2);
            if (end >= endDay && AppSettings.DateUtils.daysBetween(endDay, end) < 2) {
                // Clearing flow (level 0) never sets the end mark, and a day already marked is not
                // saved again, so the listener fires here at most once per call.
                if (level != 0 && !cell.isMensesEnd()) {
                    cell.setMensesEnd(true);
                    AppSettings.DateUtils.saveMensesEnd(activity, AppSettings.database, endDay);
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }
        }

        // The level is written to the note and saved after the end-mark step; when that step also
        // ran, the listener is called twice in one tap.
        cell.getNote().setSymptomLevel(level);
        AppSettings.DateUtils.updateNote(activity, AppSettings.database, cell.getNote());
        // Rebinding rebuilds the period card so its click listeners capture the new level.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Diary card showing the note's title, or a prompt to write one when the title is empty; a tap
     * opens the note editor with request code 3.
     */
    private View buildNoteCard() {
        View view = null;

        try {
            view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_note, null);
            TextView cardNote = (TextView) view.findViewById(R.id.card_note);
            String content = cell.getNote().getTitle();
            // An empty title shows the write-diary prompt instead of blank text; a null title
            // throws and lands in the catch, so no card is added.
            if (content.equals("")) {
                cardNote.setText(activity.getString(R.string.write_diary));
            } else {
                cardNote.setText(content);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addIntent = new Intent(activity, NoteAddNoteActivity.class);
                    addIntent.putExtra("cell", cell);
                    activity.startActivityForResult(addIntent, 3);
                }
            });
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 2, e, "");
            e.printStackTrace();
            return null;
        }
        return view;
    }

    /**
     * Card with the pill summary and the intercourse switch; pill taps open the pill screen
     * (request 4), intercourse taps open its screen (request 11).
     */
    private View buildMedSexCard() {
        View view = null;

        try {
            view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_med_sex, null);

            LinearLayout medLayout = (LinearLayout) view.findViewById(R.id.card_med_layout);

            TextView medTipTxt = (TextView) view.findViewById(R.id.med_tip);
            RelativeLayout sexBtnLayout = (RelativeLayout) view.findViewById(R.id.card_sex_layout);
            ImageView sexBtn = (ImageView) view.findViewById(R.id.sex_btn);

            medLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加药物", "", null);
                    Intent intent = new Intent(activity, NotePillActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 4);
                }
            });
            // All pills saved for the current user, to be marked active where the day's note lists
            // the same pill id.
            ArrayList<Pill> allItems = AppSettings.PillDao.getPills(activity, AppSettings.getUserId(activity));
            ArrayList<Pill> itemsInNote = cell.getNote().getPills();
            // For each saved pill, the first note pill with the same id is marked found and
            // removed from `itemsInNote`, so that one note entry cannot match two saved pills.
            for (int i = 0; i < allItems.size(); i++) {
                Pill item = allItems.get(i);
                for (int j = 0; j < itemsInNote.size(); j++) {
                    if (itemsInNote.get(j).getId() == item.getId()) {
                        item.setActive(true);
                        itemsInNote.remove(j);
                        break;
                    }
                }
                // When every note pill has been matched, the remaining saved pills need no search
                // and stay inactive.
                if (itemsInNote.size() == 0) {
                    break;
                }
            }
            //新增药品不在pill列表
            if (itemsInNote.size() > 0) {
                // Note pills whose id matched no saved pill are added as active entries with id 0,
                // so they count as taken in the summary below.
                for (int i = 0; i < itemsInNote.size(); i++) {
                    Pill newPill = new Pill();
                    newPill.setId(0L);
                    newPill.setName(itemsInNote.get(i).getName());
                    newPill.setActive(true);
                    newPill.setDate(System.currentTimeMillis());
                    newPill.setPillType(1);
                    newPill.setClassify(0);
                    allItems.add(newPill);
                }
            }
            // `count` is the number of pills not taken on this day.
            int count = 0;
            for (int i = 0; i < allItems.size(); i++) {
                if (!allItems.get(i).isActive()) {
                    count++;
                }
            }

            // No pills at all hides the tip; all pills taken shows the finish text; otherwise the
            // tip shows the count. With 3 saved pills and 1 of them in the note, `count` is 2 and
            // the pills-to-take text gets "2".
            if (count == 0) {
                //已吃完
                if (allItems.size() != 0) {
                    medTipTxt.setVisibility(View.VISIBLE);
                    medTipTxt.setText(activity.getString(R.string.finish));
                } else {
                    medTipTxt.setVisibility(View.GONE);
                    medTipTxt.setText("");
                }
            } else {
                //未吃完
                medTipTxt.setVisibility(View.VISIBLE);
                if (count == 1) {
                    medTipTxt.setText(activity.getString(R.string.pills_to_take, "" + count));
                } else {
                    medTipTxt.setText(activity.getString(R.string.pills_to_take, "" + count));
                }
            }

            // The whole intercourse row is hidden when the intercourse setting is off, but its
            // click listeners are still set.
            if (AppSettings.isIntercourseEnabled(activity)) {
                sexBtnLayout.setVisibility(View.VISIBLE);
            } else {
                sexBtnLayout.setVisibility(View.GONE);
            }
            sexBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row also turns the switch on if it was off, saving the note
                    // before opening the intercourse screen.
                    if (!cell.getNote().isReminded()) {
                        cell.getNote().setReminded(true);
                        notifyDataSetChanged();
                        AppSettings.DateUtils.updateNote(activity, AppSettings.database, cell.getNote());
                    }
                    Intent intent = new Intent(activity, NoteIntercourseActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 11);
                }
            });
            if (cell.getNote().isReminded()) {
                sexBtn.setImageResource(R.drawable.icon_switch_on);
            } else {
                sexBtn.setImageResource(R.drawable.icon_switch_off);
            }
            // Turning the switch off clears the times count and saves; turning it on saves and
            // opens the intercourse screen. Both end with a rebind, so the switch image follows
            // the note.
            sexBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cell.getNote().isReminded()) {
                        cell.getNote().setReminded(false);
                        cell.getNote().setSexTimes(0);
                        String mood = cell.getNote().getRemark();
                        // A leading '#' on the remark, which the mood parsing below keeps apart
                        // from the mood list, is removed when the switch goes off; a remark of
                        // just "#" becomes empty.
                        if (mood != null && mood.startsWith("#")) {
                            if (mood.length() > 1) {
                                mood = mood.substring(1, mood.length());
                            } else {
                                mood = "";
                            }
                            cell.getNote().setRemark(mood);
                        }

                        AppSettings.DateUtils.updateNote(activity, AppSettings.database, cell.getNote());
                    } else {
                        cell.getNote().setReminded(true);
                        AppSettings.DateUtils.updateNote(activity, AppSettings.database, cell.getNote());
                        Intent intent = new Intent(activity, NoteIntercourseActivity.class);
                        intent.putExtra("cell", cell);
                        // Plain `startActivity` here, unlike the row tap, so no result comes back
                        // to the host for this launch.
                        activity.startActivity(intent);
                    }
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 3, e, "");
            e.printStackTrace();
            return null;
        }
        return view;
    }

    /**
     * Card with up to three symptom icons and up to three mood icons from the note; tapping either
     * half opens its editor (requests 5 and 6).
     */
    private View buildSymptomMoodCard() {
        View view = null;

        try {
            view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_symp_mood, null);

            RelativeLayout sympLayout = (RelativeLayout) view.findViewById(R.id.card_symp_layout);

            ImageView sympImg1 = (ImageView) view.findViewById(R.id.symp_1);
            ImageView sympImg2 = (ImageView) view.findViewById(R.id.symp_2);
            ImageView sympImg3 = (ImageView) view.findViewById(R.id.symp_3);
            RelativeLayout moodLayout = (RelativeLayout) view.findViewById(R.id.card_mood_layout);

            ImageView moodImg1 = (ImageView) view.findViewById(R.id.mood_1);
            ImageView moodImg2 = (ImageView) view.findViewById(R.id.mood_2);
            ImageView moodImg3 = (ImageView) view.findViewById(R.id.mood_3);

            sympLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加症状", "", null);
                    Intent intent = new Intent(activity, NoteSymptomActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 5);
                }
            });
            sympImg1.setVisibility(View.GONE);
            sympImg2.setVisibility(View.GONE);
            sympImg3.setVisibility(View.GONE);

            CellDefinitionLoader loader = new CellDefinitionLoader(activity);

            //symptoms
            String symptomStr = cell.getNote().getCategory();
            // A null category is treated as no symptoms, so the string building below cannot fail
            // on null.
            if (symptomStr == null) {
                symptomStr = "";
            }
            // special note 51, 52, 53, 54, 55
            if (!symptomStr.contains("51:") && cell.getNote().getCervicalFluid1() != 0) {
                symptomStr += "51:" + cell.getNote().getCervicalFluid1() + "#";
            }
            if (!symptomStr.contains("52:") && cell.getNote().getCervicalFluid2() != 0) {
                symptomStr += "52:" + cell.getNote().getCervicalFluid2() + "#";
            }
            if (!symptomStr.contains("53:") && cell.getNote().getCervicalFluid3() != 0) {
                symptomStr += "53:" + cell.getNote().getCervicalFluid3() + "#";
            }
            if (!symptomStr.contains("54:") && cell.getNote().getCervicalFluid4() != 0) {
                symptomStr += "54:" + cell.getNote().getCervicalFluid4() + "#";
            }
            if (!symptomStr.contains("55:") && cell.getNote().getCervicalFluid5() != 0) {
                symptomStr += "55:" + cell.getNote().getCervicalFluid5() + "#";
            }


            // Entries are split on '#', and the id is the text before the last ':'. For example,
            // "3:2#51:1#" yields ids 3 and 51, whose images come from the loader's symptom map
            // under the key "img".
            StringTokenizer st = new StringTokenizer(symptomStr, "#");
            int index = 1;
            while (st.hasMoreElements()) {
                // 取每一项，formate: id:level
                String item = String.valueOf(st.nextElement());
                // An entry with no ':' makes `lastIndexOf` return -1 and `substring` throw; the
                // catch then drops the whole card.
                String subItem = item.substring(0, item.lastIndexOf(":"));
                int id = Integer.valueOf(subItem);
                // Icons fill slots 1 to 3 in string order; a fourth entry ends the loop, so only
                // the first three symptoms appear.
                if (index == 1) {
                    sympImg1.setVisibility(View.VISIBLE);
                    sympImg1.setImageResource((Integer) ((HashMap) loader.getSymptomMap().get(id)).get("img"));
                } else if (index == 2) {
                    sympImg2.setVisibility(View.VISIBLE);
                    sympImg2.setImageResource((Integer) ((HashMap) loader.getSymptomMap().get(id)).get("img"));
                } else if (index == 3) {
                    sympImg3.setVisibility(View.VISIBLE);
                    sympImg3.setImageResource((Integer) ((HashMap) loader.getSymptomMap().get(id)).get("img"));
                } else {
                    break;
                }
                index++;
            }

            moodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加心情", "", null);
                    Intent intent = new Intent(activity, NoteMoodActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 6);
                }
            });
            moodImg1.setVisibility(View.GONE);
            moodImg2.setVisibility(View.GONE);
            moodImg3.setVisibility(View.GONE);

            //moods
            MoodImageMap moodImageMap = new MoodImageMap(activity);
            // `index2` counts the mood icon slots, the same way `index` does for symptoms.
            int index2 = 1;
            String moodStr = cell.getNote().getRemark();
            if (moodStr == null) {
                moodStr = "";
            }
            boolean mood1 = false;
            // A leading '#' is split off and remembered in `mood1`, so the rest can be parsed as a
            // comma list and the marker can be restored when the remark is rewritten.
            if (moodStr.startsWith("#")) {
                mood1 = true;
                if (moodStr.length() > 1) {
                    moodStr = moodStr.substring(1);
                } else {
                    moodStr = "";
                }
            }
            // Without a comma, the remark is treated as a single legacy value; "0" to "4" are
            // rewritten to one-item lists, and any other value is kept as it is.
            if (!moodStr.contains(",")) {
                // convert a legacy single mood value to the list format
                if (moodStr.equals("0")) {
                    moodStr = "23,";
                } else if (moodStr.equals("1")) {
                    moodStr = "2,";
                } else if (moodStr.equals("2")) {
                    moodStr = "43,";
                } else if (moodStr.equals("3")) {
                    moodStr = "27,";
                } else if (moodStr.equals("4")) {
                    moodStr = "13,";
                }

                // The rewritten value, with its '#' marker restored, changes only the in-memory
                // note; nothing in this method writes it to the database.
                if (mood1) {
                    cell.getNote().setRemark("#" + moodStr);
                } else {
                    cell.getNote().setRemark(moodStr);
                }
            }
            // Each comma-separated token must be an integer mood id found in the mood map; a bad
            // token or unknown id throws and drops the card. An empty string gives no tokens and
            // no icons.
            st = new StringTokenizer(moodStr, ",");
            while (st.hasMoreElements()) {
                int id = Integer.valueOf(String.valueOf(st.nextElement()));
                if (index2 == 1) {
                    moodImg1.setVisibility(View.VISIBLE);
                    moodImg1.setImageResource((Integer) ((HashMap) moodImageMap.getMoodMap().get(id)).get("img"));
                } else if (index2 == 2) {
                    moodImg2.setVisibility(View.VISIBLE);
                    moodImg2.setImageResource((Integer) ((HashMap) moodImageMap.getMoodMap().get(id)).get("img"));
                } else if (index2 == 3) {
                    moodImg3.setVisibility(View.VISIBLE);
                    moodImg3.setImageResource((Integer) ((HashMap) moodImageMap.getMoodMap().get(id)).get("img"));
                } else {
                    break;
                }
                index2++;
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 4, e, "");
            e.printStackTrace();
            return null;
        }
        return view;

    }

    /**
     * Card for weight and temperature; each tip is shown only when a nonzero value is stored, and
     * taps open the editors (requests 7 and 8).
     */
    private View buildWeightTempCard() {
        View view = null;
        try {
            view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_weight_temp, null);

            LinearLayout weightLayout = (LinearLayout) view.findViewById(R.id.card_weight_layout);
            TextView weightTip = (TextView) view.findViewById(R.id.weight_tip);
            LinearLayout tempLayout = (LinearLayout) view.findViewById(R.id.card_temp_layout);
            TextView tempTip = (TextView) view.findViewById(R.id.temp_tip);

            weightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加体重", "", null);
                    Intent intent = new Intent(activity, NoteWeightActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 7);
                }
            });
            // The weight is kept in the note's ratio field; 0 means none recorded and hides the
            // tip.
            double weight = cell.getNote().getRatio();
            if (weight != 0) {
                int weightType = AppSettings.getWeightUnit(activity);
                // Converted to the chosen unit and formatted to two decimals; unit 1 is labelled
                // kg and any other value lb.
                weight = UnitConverter.convertWeight(weight, weightType);
                String weightStr = UnitConverter.formatDecimal(2, weight);

                weightTip.setVisibility(View.VISIBLE);
                weightTip.setText(weightStr + " " + (weightType == 1 ? activity.getString(R.string.kg) : activity.getString(R.string.lb)));
            } else {
                weightTip.setVisibility(View.GONE);
                weightTip.setText("");
            }

            tempLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加体温", "", null);
                    Intent intent = new Intent(activity, NoteTempActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 8);
                }
            });
            // The temperature is kept in the note's amount field; 0 means none recorded.
            double temp = cell.getNote().getAmount();
            if (temp != 0) {
                tempTip.setVisibility(View.VISIBLE);
                if (AppSettings.getTemperatureUnit(activity) == 0) {
                    // Unit 0 shows the stored value in Celsius, rounded half-up to two decimals.
                    tempTip.setText(new BigDecimal(temp).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + activity.getString(R.string.C));
                } else {
                    // Fahrenheit is C × 9 / 5 + 32, dividing at scale 5 and then rounding to 2.
                    // For example, 36.6 gives 329.4 / 5 = 65.88000, plus 32 = 97.88.
                    double f = new BigDecimal(temp).multiply(new BigDecimal(9.0)).divide(new BigDecimal(5.0), 5, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(32.0)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tempTip.setText(f + activity.getString(R.string.F));
                }
            } else {
                tempTip.setVisibility(View.GONE);
                tempTip.setText("");
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 5, e, "");
            e.printStackTrace();
            return null;
        }
        return view;
    }

    /**
     * Card with the last test result and the last cervix or mucus entry; both are read from
     * "type:level" strings, and taps open the editors (requests 9 and 10).
     */
    private View buildTestCmCard() {
        View view = null;

        try {
            view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_test_cm, null);
            LinearLayout testLayout = (LinearLayout) view.findViewById(R.id.card_test_layout);
            TextView testTipTxt = (TextView) view.findViewById(R.id.test_tip_key);
            LinearLayout cmLayout = (LinearLayout) view.findViewById(R.id.card_cm_layout);
            TextView cmTitle = (TextView) view.findViewById(R.id.cm_title);
            cmTitle.setText(activity.getString(R.string.cervix) + " & " + activity.getString(R.string.cervical_mucus));
            TextView cmTipTxt = (TextView) view.findViewById(R.id.cm_tip_key);

            // A string with no ':' makes index 1 out of range, and a non-number fails `parseInt`;
            // either way the catch drops the whole card.
            int type = Integer.parseInt(cell.getNote().getLastTestInput().split(":")[0]);
            int level = Integer.parseInt(cell.getNote().getLastTestInput().split(":")[1]);
            testTipTxt.setVisibility(View.VISIBLE);
            // Type 1 and type 3 show "+" only for level 1 and "-" otherwise; type 2 shows "-", "+"
            // or "++" for levels 1, 2 and above; other types hide the tip.
            switch (type) {
                case 1:
                    if (level == 1) {
                        testTipTxt.setText(activity.getString(R.string.legend_ovulation) + " +");
                    } else {
                        testTipTxt.setText(activity.getString(R.string.legend_ovulation) + " -");
                    }
                    break;
                case 2:
                    if (level == 1) {
                        testTipTxt.setText(activity.getString(R.string.legend_fertile) + " -");
                    } else if (level == 2) {
                        testTipTxt.setText(activity.getString(R.string.legend_fertile) + " +");
                    } else {
                        testTipTxt.setText(activity.getString(R.string.legend_fertile) + " ++");
                    }
                    break;
                case 3:
                    if (level == 1) {
                        testTipTxt.setText(activity.getString(R.string.pregnancy) + " +");
                    } else {
                        testTipTxt.setText(activity.getString(R.string.pregnancy) + " -");
                    }
                    break;
                default:
                    testTipTxt.setVisibility(View.GONE);
                    testTipTxt.setText("");
            }
            testLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加test", "", null);
                    Intent intent = new Intent(activity, NoteTestActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 9);
                }
            });

            // The cervix and mucus entry is parsed the same way as the test entry, with the same
            // failure behaviour.
            int type2 = Integer.parseInt(cell.getNote().getLastCMInput().split(":")[0]);
            int level2 = Integer.parseInt(cell.getNote().getLastCMInput().split(":")[1]);
            cmTipTxt.setVisibility(View.VISIBLE);
            switch (type2) {
                case 1:
                    // Mucus types 1 to 5 correspond to symptom ids 51 to 55; the tip is hidden
                    // when that id appears in the hidden list wrapped in commas, so ",5," cannot
                    // match ",51,".
                    if (AppSettings.getHiddenSymptoms(activity).contains(",51,")) {
                        cmTipTxt.setVisibility(View.GONE);
                    } else {
                        // Levels 1 to 3 show one to three plus signs; any other level, including
                        // 0, shows four.
                        if (level2 == 1) {
                            cmTipTxt.setText(activity.getString(R.string.symp_dry) + "+");
                        } else if (level2 == 2) {
                            cmTipTxt.setText(activity.getString(R.string.symp_dry) + "++");
                        } else if (level2 == 3) {
                            cmTipTxt.setText(activity.getString(R.string.symp_dry) + "+++");
                        } else {
                            cmTipTxt.setText(activity.getString(R.string.symp_dry) + "++++");
                        }
                    }
                    break;
                case 2:
                    if (AppSettings.getHiddenSymptoms(activity).contains(",52,")) {
                        cmTipTxt.setVisibility(View.GONE);
                    } else {
                        if (level2 == 1) {
                            cmTipTxt.setText(activity.getString(R.string.symp_sticky) + "+");
                        } else if (level2 == 2) {
                            cmTipTxt.setText(activity.getString(R.string.symp_sticky) + "++");
                        } else if (level2 == 3) {
                            cmTipTxt.setText(activity.getString(R.string.symp_sticky) + "+++");
                        } else {
                            cmTipTxt.setText(activity.getString(R.string.symp_sticky) + "++++");
                        }
                    }
                    break;
                case 3:
                    if (AppSettings.getHiddenSymptoms(activity).contains(",53,")) {
                        cmTipTxt.setVisibility(View.GONE);
                    } else {
                        if (level2 == 1) {
                            cmTipTxt.setText(activity.getString(R.string.symp_creamy) + "+");
                        } else if (level2 == 2) {
                            cmTipTxt.setText(activity.getString(R.string.symp_creamy) + "++");
                        } else if (level2 == 3) {
                            cmTipTxt.setText(activity.getString(R.string.symp_creamy) + "+++");
                        } else {
                            cmTipTxt.setText(activity.getString(R.string.symp_creamy) + "++++");
                        }
                    }
                    break;
                case 4:
                    if (AppSettings.getHiddenSymptoms(activity).contains(",54,")) {
                        cmTipTxt.setVisibility(View.GONE);
                    } else {
                        if (level2 == 1) {
                            cmTipTxt.setText(activity.getString(R.string.symp_watery) + "+");
                        } else if (level2 == 2) {
                            cmTipTxt.setText(activity.getString(R.string.symp_watery) + "++");
                        } else if (level2 == 3) {
                            cmTipTxt.setText(activity.getString(R.string.symp_watery) + "+++");
                        } else {
                            cmTipTxt.setText(activity.getString(R.string.symp_watery) + "++++");
                        }
                    }
                    break;
                case 5:
                    if (AppSettings.getHiddenSymptoms(activity).contains(",55,")) {
                        cmTipTxt.setVisibility(View.GONE);
                    } else {
                        if (level2 == 1) {
                            cmTipTxt.setText(activity.getString(R.string.symp_egg_white) + "+");
                        } else if (level2 == 2) {
                            cmTipTxt.setText(activity.getString(R.string.symp_egg_white) + "++");
                        } else if (level2 == 3) {
                            cmTipTxt.setText(activity.getString(R.string.symp_egg_white) + "+++");
                        } else {
                            cmTipTxt.setText(activity.getString(R.string.symp_egg_white) + "++++");
                        }
                    }
                    break;
                // Types 6 to 8 each show a label and one of three states: level 1, level 2, or
                // anything else for the third state.
                case 6:
                    if (level2 == 1) {
                        cmTipTxt.setText(activity.getString(R.string.cervix_position) + " - " + activity.getString(R.string.cervix_low));
                    } else if (level2 == 2) {
                        cmTipTxt.setText(activity.getString(R.string.cervix_position) + " - " + activity.getString(R.string.medium));
                    } else {
                        cmTipTxt.setText(activity.getString(R.string.cervix_position) + " - " + activity.getString(R.string.cervix_high));
                    }
                    break;
                case 7:
                    if (level2 == 1) {
                        cmTipTxt.setText(activity.getString(R.string.cervix_texture) + " - " + activity.getString(R.string.cervix_soft));
                    } else if (level2 == 2) {
                        cmTipTxt.setText(activity.getString(R.string.cervix_texture) + " - " + activity.getString(R.string.cervical_medium));
                    } else {
                        cmTipTxt.setText(activity.getString(R.string.cervix_texture) + " - " + activity.getString(R.string.cervix_firm));
                    }
                    break;
                case 8:
                    if (level2 == 1) {
                        cmTipTxt.setText(activity.getString(R.string.cervix) + " - " + activity.getString(R.string.cervix_closed));
                    } else if (level2 == 2) {
                        cmTipTxt.setText(activity.getString(R.string.cervix) + " - " + activity.getString(R.string.cervical_medium));
                    } else {
                        cmTipTxt.setText(activity.getString(R.string.cervix) + " - " + activity.getString(R.string.cervix_open));
                    }
                    break;
                // Unknown types, including 0, hide the cervix tip.
                default:
                    cmTipTxt.setVisibility(View.GONE);
                    cmTipTxt.setText("");
            }

            cmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "点击添加cm", "", null);
                    Intent intent = new Intent(activity, NoteCmActivity.class);
                    intent.putExtra("cell", cell);
                    activity.startActivityForResult(intent, 10);
                }
            });

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "EntryAdapter", 6, e, "");
            e.printStackTrace();
            return null;
        }

        return view;
    }

    /**
     * Called after a flow change has been saved, so the host can refresh views outside this list.
     */
    public interface OnChangeListener {
        void onChanged();
    }
}
