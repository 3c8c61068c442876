/*
 * Binds a list of notes to rows of a timeline list, one row per note. getView inflates or recycles
 * a row, caches its child views in a TimelineViewHolder, then shows or hides each section from the
 * note's fields. The sections are a colored date block, intercourse, weight and temperature icons,
 * note and pill text, ovulation result, pill names, mood icons and grouped symptoms. Text sections
 * pass through highlightKeyword, which marks the search keyword in red. When loadingMore is set,
 * the last row shows only a progress bar. The pill list is loaded on the first bound row and
 * shared by every later row.
 */
package com.jalravia.period.adapter;

import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.UnitConverter;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillSchedule;
import com.jalravia.period.theme.ThemeColors;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineAdapter extends BaseAdapter {

    /**
     * Host activity, used to inflate rows, read resources and settings, and load pills.
     */
    private BaseActivity activity;
    /**
     * Backing list, shown in list order. getCount, getItem and the last-row checks in getView all
     * read it directly.
     */
    private ArrayList<NoteCompat> notes;
    /**
     * Passed only to PillSchedule.buildPillSummary. The date texts use the activity's
     * configuration locale instead.
     */
    private Locale locale;
    /**
     * When true, the row at the last position shows the progress bar instead of note content.
     */
    private boolean loadingMore;
    /**
     * Null until the first content row is bound, then filled once from PillDao for the current
     * user and kept for the adapter's lifetime.
     */
    private ArrayList<Pill> pills;
    /**
     * Search text to highlight. An empty string turns highlighting off in highlightKeyword.
     */
    private String keyword;
    /**
     * Keyed by symptom id. Each inner map's "name" entry holds a string resource id, read when no
     * rename matches.
     */
    private LinkedHashMap<Integer, HashMap<String, Integer>> symptomInfoMap;
    /**
     * Keyed by mood icon id. Each inner map's "img" entry holds the background resource id for
     * that icon.
     */
    private LinkedHashMap<Integer, HashMap<String, Integer>> iconInfoMap;
    /**
     * Longest run of text kept in front of a keyword match. Any earlier text is dropped from the
     * shown snippet.
     */
    private final int snippetPrefixLength = 20;
    /**
     * Upper bound on the snippet's prefix, keyword and following text. Text past it is cut and
     * "..." is added.
     */
    private final int maxTextLength = 10000;

    public TimelineAdapter(BaseActivity activity, ArrayList<NoteCompat> notes, String keyword, LinkedHashMap<Integer, HashMap<String, Integer>> iconInfoMap,
        LinkedHashMap<Integer, HashMap<String, Integer>> symptomInfoMap, Locale locale) {
        this.activity = activity;
        this.notes = notes;
        this.keyword = keyword;
        this.iconInfoMap = iconInfoMap;
        this.symptomInfoMap = symptomInfoMap;
        this.locale = locale;
        // A note count that is an exact multiple of 13 starts with loadingMore set; any other
        // count starts with it cleared. For example, 26 notes give true and 27 give false. An
        // empty list also gives true, since 0 % 13 is 0.
        if (getCount() % 13 == 0) {
            setLoadingMore(true);
        } else {
            setLoadingMore(false);
        }
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups. Fields are
     * filled once when the row is inflated, then reused through the row's tag.
     */
    class TimelineViewHolder {
        // date
        LinearLayout timeLayout;
        TextView dayText;
        TextView weekText;
        TextView yearText;
        // icon
        LinearLayout periodIcon;
        LinearLayout intercourseIcon;
        TextView intercourseValue;
        // content line
        TextView weightTempKey;
        ImageView weightTempLine;
        // weight
        LinearLayout weightIcon;
        TextView weightValue;
        // temp
        LinearLayout tempIcon;
        TextView tempValue;
        // note
        TextView noteKey;
        ImageView noteLine;
        TextView noteContent;
        // ovulation test
        TextView ovulationKey;
        ImageView ovulationLine;
        TextView ovulationText;
        // pill
        TextView pillKey;
        ImageView pillLine;
        TextView pillText;
        // mood
        TextView moodKey;
        ImageView moodLine;
        LinearLayout moodIcons;
        // symptom
        TextView symptomKey;
        ImageView symptomLine;
        TextView symptomText;
        // layout
        CardView contentLayout;
        ProgressBar loadMoreProgress;
        FloatingActionButton addButton;
    }

    public boolean getLoadingMore() {
        return loadingMore;
    }

    /**
     * Only changes the flag. The rows already shown are not redrawn until the list asks for views
     * again.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * The day is always two digits, so the 5th shows as "05". SimpleDateFormat here uses the
     * default locale, while the week and year texts use the activity's configuration locale.
     */
    private void bindDateViews(TimelineViewHolder holder, long time) {
        SimpleDateFormat day = new SimpleDateFormat("dd");
        Date date = new Date();
        date.setTime(time);
        holder.dayText.setText(day.format(date));
        holder.weekText.setText(AppSettings.DateUtils.formatWeek(activity, time, activity.getResources().getConfiguration().locale));
        holder.yearText.setText(AppSettings.DateUtils.formatYear(activity, time, activity.getResources().getConfiguration().locale));
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id names a position, not a particular note.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TimelineViewHolder holder;
        if (row == null) {
            // Inflated without a parent. The holder is stored as the row's tag so later recycled
            // rows take the else branch.
            row = LayoutInflater.from(activity).inflate(R.layout.npc_timeline_item, null);
            holder = new TimelineViewHolder();
            // layout
            holder.contentLayout = (CardView) row.findViewById(R.id.timeline_item_content_layout);
            // date
            holder.timeLayout = (LinearLayout) row.findViewById(R.id.timeline_item_time_layout);
            holder.dayText = (TextView) row.findViewById(R.id.timeline_item_time_day);
            holder.weekText = (TextView) row.findViewById(R.id.timeline_item_time_week);
            holder.yearText = (TextView) row.findViewById(R.id.timeline_item_time_year);
            // icon
            holder.periodIcon = (LinearLayout) row.findViewById(R.id.timeline_item_icon_period);
            holder.intercourseIcon = (LinearLayout) row.findViewById(R.id.timeline_item_icon_intercourse);
            holder.intercourseValue = (TextView) row.findViewById(R.id.timeline_item_icon_intercourse_value);
            // content line
            holder.weightTempLine = (ImageView) row.findViewById(R.id.timeline_item_content_w_t_line);
            holder.weightTempKey = (TextView) row.findViewById(R.id.timeline_item_content_w_t_key);
            // weight
            holder.weightIcon = (LinearLayout) row.findViewById(R.id.timeline_item_icon_weight);
            holder.weightValue = (TextView) row.findViewById(R.id.timeline_item_icon_weight_value);
            // temp
            holder.tempIcon = (LinearLayout) row.findViewById(R.id.timeline_item_icon_temp);
            holder.tempValue = (TextView) row.findViewById(R.id.timeline_item_icon_temp_value);
            // note
            holder.noteKey = (TextView) row.findViewById(R.id.timeline_item_content_note_key);
            holder.noteLine = (ImageView) row.findViewById(R.id.timeline_item_content_note_line);
            holder.noteContent = (TextView) row.findViewById(R.id.timeline_item_content_note_text);
            // ovulation test
            holder.ovulationKey = (TextView) row.findViewById(R.id.timeline_item_content_ovulation_key);
            holder.ovulationLine = (ImageView) row.findViewById(R.id.timeline_item_content_ovulation_line);
            holder.ovulationText = (TextView) row.findViewById(R.id.timeline_item_content_ovulation_text);
            // pill
            holder.pillKey = (TextView) row.findViewById(R.id.timeline_item_content_pill_key);
            holder.pillLine = (ImageView) row.findViewById(R.id.timeline_item_content_pill_line);
            holder.pillText = (TextView) row.findViewById(R.id.timeline_item_content_pill_text);
            // mood
            holder.moodKey = (TextView) row.findViewById(R.id.timeline_item_content_mood_key);
            holder.moodLine = (ImageView) row.findViewById(R.id.timeline_item_content_mood_line);
            holder.moodIcons = (LinearLayout) row.findViewById(R.id.timeline_item_content_mood_list);
            // symptom
            holder.symptomKey = (TextView) row.findViewById(R.id.timeline_item_content_sym_key);
            holder.symptomLine = (ImageView) row.findViewById(R.id.timeline_item_content_sym_line);
            holder.symptomText = (TextView) row.findViewById(R.id.timeline_item_content_sym_text);

            holder.loadMoreProgress = (ProgressBar) row.findViewById(R.id.timeline_item_more);
            holder.addButton = (FloatingActionButton) row.findViewById(R.id.timeline_add);
            // The add button is tinted from the theme's color state list once per inflated row,
            // not on each bind.
            holder.addButton.setBackgroundTintList(ThemeColors.getColorStateList(activity));
            row.setTag(holder);
        } else {
            holder = (TimelineViewHolder) row.getTag();
        }
        // The last position becomes a loading row only while loadingMore is set. Its content card
        // is hidden and the note at that position is not bound.
        if (position == notes.size() - 1 && getLoadingMore()) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.loadMoreProgress.setVisibility(View.VISIBLE);
        } else {
            // On the last content row the add button stays INVISIBLE, which keeps its layout
            // space. Other rows use GONE, which frees the space.
            if (position == notes.size() - 1) {
                holder.addButton.setVisibility(View.INVISIBLE);
            } else {
                holder.addButton.setVisibility(View.GONE);
            }
            // Rows are recycled, so every section below sets its visibility on both branches.
            // Leaving one out would show a previous note's data.
            holder.contentLayout.setVisibility(View.VISIBLE);
            // Cleared before the type switch, so the period icon appears only for type 1 notes
            // where isIntimate is true.
            holder.periodIcon.setVisibility(View.GONE);
            holder.loadMoreProgress.setVisibility(View.GONE);

            NoteCompat note = (NoteCompat) getItem(position);
            // Type 1 colors the date block by flow level, type 2 uses the menses_color_pre
            // background with the timeline_forecase_* text colors, and any other type uses the
            // default colors.
            switch (note.getType2()) {
                case 1:
                    String symptomList = note.getCategory();
                    int color = 0;
                    if (symptomList != null) {
                        // The category string holds "#"-separated "id:kind" tokens. The loop stops
                        // at the first token for id 24 and takes its kind as the level.
                        StringTokenizer st = new StringTokenizer(symptomList, "#");
                        String sid = "";
                        int i = -1;
                        while (st.hasMoreElements()) {
                            String sidAndKind = st.nextElement().toString();
                            sid = sidAndKind.substring(0, sidAndKind.lastIndexOf(":"));
                            // symptom 24 holds the flow level
                            if (Integer.valueOf(sid) != 24) {
                                continue;
                            }
                            i = Integer.valueOf(sidAndKind.substring(sidAndKind.lastIndexOf(":") + 1));
                            break;
                        }
                        // If no token has id 24, i stays -1 and the default color is used. A null
                        // category leaves color at 0, which also falls to the default. For
                        // example, "3:2#24:3" gives 3 and menses_color_3.
                        color = i;
                    }
                    switch (color) {
                        case 1:
                            holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_1));
                            break;
                        case 2:
                            holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_2));
                            break;
                        case 3:
                            holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_3));
                            break;
                        case 4:
                            holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_4));
                            break;
                        default:
                            holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_0));
                            break;
                    }
                    holder.dayText.setTextColor(activity.getResources().getColor(R.color.timeline_day_color));
                    holder.weekText.setTextColor(activity.getResources().getColor(R.color.timeline_week_color));
                    holder.yearText.setTextColor(activity.getResources().getColor(R.color.timeline_year_color));
                    if (note.isIntimate()) {
                        holder.periodIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_pre));
                    holder.dayText.setTextColor(activity.getResources().getColor(R.color.timeline_forecase_day_color));
                    holder.weekText.setTextColor(activity.getResources().getColor(R.color.timeline_forecase_week_color));
                    holder.yearText.setTextColor(activity.getResources().getColor(R.color.timeline_forecase_year_color));
                    break;
                default:
                    holder.timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.menses_color_default));
                    holder.dayText.setTextColor(activity.getResources().getColor(R.color.timeline_normal_day_color));
                    holder.weekText.setTextColor(activity.getResources().getColor(R.color.timeline_normal_week_color));
                    holder.yearText.setTextColor(activity.getResources().getColor(R.color.timeline_normal_year_color));
                    break;
            }

            bindDateViews(holder, note.getTime());

            // icon
            if (AppSettings.showIntercourse(activity) && note.isReminded()) {
                holder.intercourseIcon.setVisibility(View.VISIBLE);
                if (note.getRemark().startsWith("#")) {
                    holder.intercourseValue.setText(activity.getString(R.string.protected_text));
                } else {
                    holder.intercourseValue.setText(activity.getString(R.string.unprotected));
                }
            } else {
                holder.intercourseIcon.setVisibility(View.GONE);
            }

            // weight
            double weight = note.getRatio();
            if (weight != 0) {
                holder.weightIcon.setVisibility(View.VISIBLE);
                // Unit setting 0 adds the lb label and any other value adds kg. The stored value
                // goes through UnitConverter.convertWeight with that unit before it is formatted.
                int weightUnit = AppSettings.getWeightUnit(activity);
                double displayWeight = UnitConverter.convertWeight(weight, weightUnit);
                holder.weightValue.setText(UnitConverter.formatDecimal(2, displayWeight)
                    + activity.getString((weightUnit == 0 ? R.string.lb : R.string.kg)));
            } else {
                holder.weightIcon.setVisibility(View.GONE);
            }

            // temp
            double temp = note.getAmount();
            if (temp != 0) {
                holder.tempIcon.setVisibility(View.VISIBLE);
                if (AppSettings.getTempUnit(activity) != 0) {
                    // Computes F = 9 × C / 5 + 32 with the division rounded half-up to 5 places,
                    // then rounded to 2 places. For example, 36.5 gives 328.5 / 5 = 65.7, plus 32
                    // is 97.70, which shows as "97.7" through doubleValue.
                    BigDecimal fTemp = new BigDecimal(9.0).multiply(new BigDecimal(temp)).divide(new BigDecimal(5.0), 5, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(32.0));
                    fTemp = fTemp.setScale(2, BigDecimal.ROUND_HALF_UP);
                    holder.tempValue.setText(String.valueOf(fTemp.doubleValue()) + activity.getString(R.string.F));
                } else {
                    // Celsius is rounded half-up to 2 places, so 36.567 shows as 36.57. Going
                    // through doubleValue drops trailing zeros, so 36.50 shows as 36.5.
                    BigDecimal cTemp = new BigDecimal(temp);
                    cTemp = cTemp.setScale(2, BigDecimal.ROUND_HALF_UP);
                    holder.tempValue.setText(cTemp.doubleValue() + activity.getString(R.string.C));
                }
            } else {
                holder.tempIcon.setVisibility(View.GONE);
            }

            // The divider and its label between the icon group and the weight and temperature
            // group appear only when both groups have a visible item.
            boolean hasIcons = holder.periodIcon.getVisibility() == View.VISIBLE || holder.intercourseIcon.getVisibility() == View.VISIBLE;
            boolean hasValues = holder.weightIcon.getVisibility() == View.VISIBLE || holder.tempIcon.getVisibility() == View.VISIBLE;
            if (hasIcons && hasValues) {
                holder.weightTempLine.setVisibility(View.VISIBLE);
                holder.weightTempKey.setVisibility(View.VISIBLE);
            } else {
                holder.weightTempLine.setVisibility(View.GONE);
                holder.weightTempKey.setVisibility(View.GONE);
            }

            // Pills are loaded once, on the first content row bound, and reused for every later
            // row.
            if (this.pills == null) {
                this.pills = AppSettings.PillDao.getPills(activity, AppSettings.getCurrentUser(activity));
            }

            boolean hasNote = false;
            boolean hasPill = false;
            String noteText = note.getTitle();
            if (noteText != null && !noteText.equals("")) hasNote = true;
            // buildPillSummary gets the note, the cached pills and the locale. Only a non-null,
            // non-empty result counts as pill text.
            String pillLabel = PillSchedule.buildPillSummary(activity, pills, note, locale);
            if (pillLabel != null && !pillLabel.equals("")) hasPill = true;

            if (!hasNote && !hasPill) {
                holder.noteKey.setVisibility(View.GONE);
                holder.noteLine.setVisibility(View.GONE);
                holder.noteContent.setVisibility(View.GONE);
            } else {
                holder.noteKey.setVisibility(View.VISIBLE);
                holder.noteLine.setVisibility(View.VISIBLE);
                holder.noteContent.setVisibility(View.VISIBLE);
                // When there is both a note and pill text, they are joined with a newline, and the
                // combined string is highlighted as one text.
                if (hasNote) {
                    String pillSuffix = (hasPill) ? "\n" + pillLabel : pillLabel;
                    highlightKeyword(note.getTitle() + pillSuffix, holder.noteContent);
                } else {
                    highlightKeyword(pillLabel, holder.noteContent);
                }
            }

            // Positive values show the positive-result text, negative values the negative-result
            // text, and zero hides the section.
            int ovustionTest = note.getOvulationTest();
            if (ovustionTest != 0) {
                holder.ovulationKey.setVisibility(View.VISIBLE);
                holder.ovulationLine.setVisibility(View.VISIBLE);
                holder.ovulationText.setVisibility(View.VISIBLE);
                String text;
                if (ovustionTest > 0) {
                    text = activity.getString(R.string.result_position);
                } else {
                    text = activity.getString(R.string.result_negative);
                }
                highlightKeyword(text, holder.ovulationText);
            } else {
                holder.ovulationKey.setVisibility(View.GONE);
                holder.ovulationLine.setVisibility(View.GONE);
                holder.ovulationText.setVisibility(View.GONE);
            }

            String pn = note.joinPillNames();
            if (pn != null && !pn.equals("")) {
                holder.pillKey.setVisibility(View.VISIBLE);
                holder.pillLine.setVisibility(View.VISIBLE);
                holder.pillText.setVisibility(View.VISIBLE);
                // Each comma gets two spaces after it, the ends are trimmed, and the last
                // character is dropped. For example, "A,B," becomes "A,  B,  ", then "A,  B,",
                // then "A,  B".
                pn = note.joinPillNames().replace(",", ",  ").trim();
                highlightKeyword(pn.substring(0, pn.length() - 1), holder.pillText);
            } else {
                holder.pillKey.setVisibility(View.GONE);
                holder.pillLine.setVisibility(View.GONE);
                holder.pillText.setVisibility(View.GONE);
            }

            // The remark doubles as the mood list. Its leading "#" is the same protected marker
            // read for the intercourse icon, so it is stripped before parsing. For example,
            // "#2,5," becomes "2,5," and "#" alone becomes empty, which hides the mood section.
            String moodList = note.getRemark();
            if (moodList != null && !moodList.equals("")) {
                if (moodList.startsWith("#")) {
                    if (moodList.length() > 1) {
                        moodList = moodList.substring(1);
                    } else {
                        moodList = "";
                    }
                }
                if (!moodList.equals("")) {
                    holder.moodKey.setVisibility(View.VISIBLE);
                    holder.moodLine.setVisibility(View.VISIBLE);
                    holder.moodIcons.setVisibility(View.VISIBLE);
                    renderIcons(holder.moodIcons, moodList);
                } else {
                    holder.moodKey.setVisibility(View.GONE);
                    holder.moodLine.setVisibility(View.GONE);
                    holder.moodIcons.setVisibility(View.GONE);
                }
            } else {
                holder.moodKey.setVisibility(View.GONE);
                holder.moodLine.setVisibility(View.GONE);
                holder.moodIcons.setVisibility(View.GONE);
            }

            // Each "#"-separated "id:kind" token in the category is sorted by kind into s1 to s4.
            // Every name is followed by a comma and two spaces. Kinds outside 1 to 4 are skipped.
            String symList = note.getCategory();
            if (symList == null || symList.equals("")) {
                holder.symptomKey.setVisibility(View.GONE);
                holder.symptomLine.setVisibility(View.GONE);
                holder.symptomText.setVisibility(View.GONE);
            } else {
                holder.symptomKey.setVisibility(View.VISIBLE);
                holder.symptomLine.setVisibility(View.VISIBLE);
                holder.symptomText.setVisibility(View.VISIBLE);

                holder.symptomKey.setText(activity.getString(R.string.notelist_symptom) + ":");
                StringBuffer strSymptom = new StringBuffer();
                String symptomText = note.getCategory();
                StringTokenizer stA = new StringTokenizer(symptomText, "#");
                StringBuffer s1 = new StringBuffer();
                StringBuffer s2 = new StringBuffer();
                StringBuffer s3 = new StringBuffer();
                StringBuffer s4 = new StringBuffer();
                String sths = "";
                // An empty rename setting means every symptom name comes from the resource named
                // in symptomInfoMap. Otherwise the names are looked up in the rename JSON first.
                sths = AppSettings.getSymptomRenameJson(activity);
                if (sths.equals("")) {
                    while (stA.hasMoreElements()) {
                        String sidAndKind = "" + stA.nextElement();
                        int sid = Integer.valueOf(sidAndKind.substring(0, sidAndKind.lastIndexOf(":")));
                        int kind = Integer.valueOf(sidAndKind.substring(sidAndKind.lastIndexOf(":") + 1));
                        switch (kind) {
                            case 1:
                                s1.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                s1.append(",  ");
                                break;
                            case 2:
                                s2.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                s2.append(",  ");
                                break;
                            case 3:
                                s3.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                s3.append(",  ");
                                break;
                            case 4:
                                s4.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                s4.append(",  ");
                                break;
                        }
                    }
                } else {
                    try {
                        JSONObject symJson = new JSONObject(sths);
                        // For each token, the first object in "symp_rename_list" that has the
                        // symptom id as a key supplies the shown name, and the rest of the array
                        // is skipped. Tokens with no match fall back to the resource name.
                        JSONArray jsonarray = symJson.getJSONArray("symp_rename_list");
                        boolean renamed = false;
                        while (stA.hasMoreElements()) {
                            String sidAndKind = "" + stA.nextElement();
                            int sid = Integer.valueOf(sidAndKind.substring(0, sidAndKind.lastIndexOf(":")));
                            int kind = Integer.valueOf(sidAndKind.substring(sidAndKind.lastIndexOf(":") + 1));
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject item = jsonarray.getJSONObject(i);
                                if (!item.has(sid + "")) {
                                    continue;
                                }
                                switch (kind) {
                                    case 1:
                                        s1.append(item.get(sid + "").toString());
                                        s1.append(",  ");
                                        break;
                                    case 2:
                                        s2.append(item.get(sid + "").toString());
                                        s2.append(",  ");
                                        break;
                                    case 3:
                                        s3.append(item.get(sid + "").toString());
                                        s3.append(",  ");
                                        break;
                                    case 4:
                                        s4.append(item.get(sid + "").toString());
                                        s4.append(",  ");
                                        break;
                                }
                                renamed = true;
                                break;
                            }
                            if (!renamed) {
                                switch (kind) {
                                    case 1:
                                        s1.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                        s1.append(",  ");
                                        break;
                                    case 2:
                                        s2.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                        s2.append(",  ");
                                        break;
                                    case 3:
                                        s3.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                        s3.append(",  ");
                                        break;
                                    case 4:
                                        s4.append(activity.getResources().getString(symptomInfoMap.get(sid).get("name")));
                                        s4.append(",  ");
                                        break;
                                }
                            } else {
                                // The flag is cleared after a rename so the next token starts
                                // unrenamed.
                                renamed = false;
                            }
                        }
                    } catch (JSONException e) {
                        AnalyticsHelper.getInstance().reportError(activity, "TimeLineAdapter", 1, e, "");
                        e.printStackTrace();
                    }
                }
                // Groups are printed from kind 4 down to kind 1, marked with four down to one "+",
                // one group per line. Trimming leaves a trailing comma, which substring removes.
                // For example, ids 5:1, 7:4, 9:1 with names A, B, C give "++++ B\n+ A,  C".
                StringBuffer strTmp = new StringBuffer();
                String sTmp = s4.toString().trim();
                if (sTmp.length() > 0) {
                    strTmp.append(sTmp);
                    strSymptom.append("++++ ");
                    strSymptom.append(sTmp.substring(0, sTmp.length() - 1));
                }
                sTmp = s3.toString().trim();
                if (sTmp.length() > 0) {
                    // strTmp only records that an earlier group was written, so a newline goes in
                    // front of any later group.
                    if (strTmp.length() > 0) {
                        strSymptom.append("\n");
                    }
                    strTmp.append(sTmp);
                    strSymptom.append("+++ ");
                    strSymptom.append(sTmp.substring(0, sTmp.length() - 1));
                }
                sTmp = s2.toString().trim();
                if (sTmp.length() > 0) {
                    if (strTmp.length() > 0) {
                        strSymptom.append("\n");
                    }
                    strTmp.append(sTmp);
                    strSymptom.append("++ ");
                    strSymptom.append(sTmp.substring(0, sTmp.length() - 1));
                }
                sTmp = s1.toString().trim();
                if (sTmp.length() > 0) {
                    if (strTmp.length() > 0) {
                        strSymptom.append("\n");
                    }
                    strSymptom.append("+ ");
                    strSymptom.append(sTmp.substring(0, sTmp.length() - 1));
                }
                holder.symptomKey.setText(activity.getString(R.string.notelist_symptom) + ":");
                highlightKeyword(strSymptom.toString(), holder.symptomText);
            }
        }
        return row;
    }

    /**
     * Rebuilds the mood icon strip from a comma-separated list of icon ids. A comma-free value
     * outside the five legacy values is parsed as a single id.
     */
    private void renderIcons(LinearLayout layout, String moodList) {
        // legacy single-value entries map to icon ids
        if (!moodList.contains(",")) {
            if (moodList.equals("0")) {
                moodList = "23,";
            } else if (moodList.equals("1")) {
                moodList = "2,";
            } else if (moodList.equals("2")) {
                moodList = "43,";
            } else if (moodList.equals("3")) {
                moodList = "27,";
            } else if (moodList.equals("4")) {
                moodList = "13,";
            }
        }
        // Recycled rows still hold the previous note's icons, so they are removed before new ones
        // are added.
        layout.removeAllViews();
        StringTokenizer stA = new StringTokenizer(moodList, ",");
        int counter = 1;
        // hasMoreElements is checked first, so counter only grows while tokens remain. Values 1 to
        // 6 pass and the seventh stops the loop, so at most six icons are drawn.
        while (stA.hasMoreElements() && counter++ <= 6) {
            String id = "" + stA.nextElement();
            HashMap<String, Integer> map = iconInfoMap.get(Integer.valueOf(id));
            ImageView img = new ImageView(activity);
            // Each icon is a square of 32 times the screen density in pixels, so 32
            // density-independent pixels per side.
            int l = (int) (AppSettings.getDensity(activity) * 32);
            img.setLayoutParams(new ViewGroup.LayoutParams(l, l));
            img.setBackgroundResource(map.get("img"));
            layout.addView(img);
        }
    }

    private void highlightKeyword(String noteText, TextView text) {
        if (!keyword.equals("")) {
            int index = noteText.toLowerCase().indexOf(keyword.toLowerCase());
            if (index > -1) {
                String before = "";
                if (index != 0) {
                    // With more than 20 characters ahead of the match, only the 20 just before it
                    // are kept, with no marker for the cut. A match at 20 or less keeps everything
                    // before it.
                    if (index > snippetPrefixLength) {
                        before += noteText.substring(index - snippetPrefixLength, index);
                    } else {
                        before = noteText.substring(0, index);
                    }
                }
                // The matched text keeps the case used in noteText, while the span length comes
                // from the keyword. Both have the same length.
                String keyword1 = noteText.substring(index, keyword.length() + index);
                String after = noteText.substring(index + keyword.length());
                // The text after the match is cut so the prefix, keyword and remainder together
                // stay within maxTextLength, and "..." is added only when a cut happens.
                final int remainingCharCount = maxTextLength - before.length() - keyword.length();
                String prevAfter = after;
                after = (prevAfter.length() > remainingCharCount) ? prevAfter.substring(0, remainingCharCount) + "..." : prevAfter;
                SpannableString spanableText = new SpannableString(before + keyword1 + after);
                spanableText.setSpan(new ForegroundColorSpan(Color.RED), before.length(),
                    (before + keyword).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                text.setText(spanableText);
            } else {
                text.setText(noteText);
            }
        } else {
            text.setText(noteText);
        }
    }
}
