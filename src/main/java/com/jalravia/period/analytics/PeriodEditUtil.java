/*
 * Keeps a per-day map of DisplayFlags in step with the stored period list. buildDayMap turns
 * AppSettings.periods into start markers (visible) and end markers (locked). setChecked edits that
 * map when the user taps a day, and savePeriodEdits turns the map back into periods, notes and
 * database rows. The instance methods share the dayStates map given to the constructor and change
 * it in place, so whoever holds that map sees each edit. A tap runs setChecked → uncheckDay, or
 * setChecked → autoExtendByFive → autoExtendByTwo, which may open PeriodTypeDialog and report the
 * choice later through ChangeListener.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.os.Handler;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.PeriodTypeDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.DisplayFlags;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PeriodEditUtil {
    /**
     * Used as the category of every analytics event sent from this class.
     */
    private static String TAG = "PeriodEditUtil";
    private Context context;
    private ChangeListener listener;
    /**
     * Caller-owned map, edited in place and not copied. The key is a day value as produced by
     * AppSettings.utils.addDays. visible marks a period's first day and locked its last day; a day
     * with both is a one-day period. reminder is what setChecked tests to decide whether a tap
     * unchecks the day.
     */
    private HashMap<Long, DisplayFlags> dayStates;
    /**
     * Only passed on to PeriodTypeDialog; the extend rules read AppSettings.utils.getPeriodLength
     * instead.
     */
    private int periodLength;

    public PeriodEditUtil(Context context, HashMap<Long, DisplayFlags> dayStates, int periodLength, ChangeListener listener) {
        this.context = context;
        this.dayStates = dayStates;
        this.periodLength = periodLength;
        this.listener = listener;
    }

    /**
     * Builds a fresh map from AppSettings.periods, with one entry for each day from a period's
     * start through start plus the absolute value of getPeriodLength(true). For example, a period
     * starting on day D with length 4 yields D (visible, unlocked, synced from isPredicted),
     * D+1..D+3 with neither flag, and D+4 locked. With length 0 the single entry D is both visible
     * and locked. When two periods cover the same day, the later one in the list overwrites the
     * entry.
     */
    public static HashMap<Long, DisplayFlags> buildDayMap() {
        HashMap<Long, DisplayFlags> dayMap = new HashMap<>();
        for (int i = 0; i < AppSettings.periods.size(); i++) {
            PeriodCompat period = AppSettings.periods.get(i);
            // Math.abs keeps len non-negative for ordinary values, so the inner loop always writes
            // at least the start day (j = 0).
            int len = Math.abs(period.getPeriodLength(true));
            for (int j = 0; j <= len; j++) {
                DisplayFlags state = new DisplayFlags();
                if (j == 0) {
                    state.setSynced(period.isPredicted());
                    state.setVisible(true);
                    if (len == 0) {
                        state.setLocked(true);
                    } else {
                        state.setLocked(false);
                    }
                } else {
                    if (j == len) {
                        state.setVisible(false);
                        state.setLocked(true);
                    } else {
                        state.setVisible(false);
                        state.setLocked(false);
                    }
                }
                dayMap.put(AppSettings.utils.addDays(period.getStartDate(), j), state);
            }
        }

        return dayMap;
    }

    /** Marks the days in [start, end) that have notes, as markNotes does. */
    public static void markNoteDays(Context c, HashMap<Long, DisplayFlags> dayStates, long start, long end) {
        // Loads the notes of the half-open range and folds them into the given map in one step.
        markNotes(loadNotes(c, start, end), dayStates);
    }

    /** The current user's notes of the days in [start, end). */
    public static ArrayList<NoteCompat> loadNotes(Context c, long start, long end) {
        // The bounds are compared against the notes' date column, which is the same value
        // markNotes later uses as the map key.
        return AppSettings.db.getNotes(c, "uid = " + AppSettings.getUserId(c) + " and date >= " + start + " and date< " + end);
    }

    /**
     * Sets enabled and shown on every day that has a note with a non-zero mark type, adding a new
     * inactive entry when the day is not in the map yet.
     */
    public static void markNotes(ArrayList<NoteCompat> list, HashMap<Long, DisplayFlags> dayStates) {
        for (int i = 0; i < list.size(); i++) {
            NoteCompat note = list.get(i);
            // savePeriodEdits writes type2 2 for days that are enabled and shown and 0 for days
            // that are only enabled. Reloading therefore marks exactly the days saved with a
            // non-zero type.
            if (note.getType2() != 0) {
                long date = note.getDate();
                if (!dayStates.containsKey(date)) {
                    DisplayFlags state = new DisplayFlags();
                    // A new note-only day starts with active and reminder false, so setChecked
                    // does not treat it as a checked day.
                    state.setActive(false);
                    state.setReminder(false);
                    state.setEnabled(true);
                    state.setShown(true);
                    dayStates.put(date, state);
                } else {
                    DisplayFlags state = dayStates.get(date);
                    state.setEnabled(true);
                    state.setShown(true);
                }
            }
        }
    }

    /**
     * Rebuilds AppSettings.periods from the map, writes note marks back, and then makes the
     * database rows match the new list. Days are walked in ascending order, so each visible day
     * opens a period and the next locked day closes it. The message to h is only queued, after the
     * in-memory list is complete; the database deletes and inserts below still run inside this
     * call.
     */
    public static void savePeriodEdits(Context context, HashMap<Long, DisplayFlags> dayStates, Handler h, int message) {
        ArrayList<PeriodCompat> oldPeriods = new ArrayList<>();
        // Snapshot taken before the list is cleared at the rebuild step, because the delete and
        // insert passes compare against it.
        oldPeriods.addAll(AppSettings.periods);

        ArrayList<PeriodCompat> newPeriods = new ArrayList<>();
        Object[] dates = dayStates.keySet().toArray();
        // The keys are Long objects; sorting them ascending is what guarantees that a start day is
        // seen before its end day.
        Arrays.sort(dates);
        long savedStart = 0;
        PeriodCompat newPeriod = new PeriodCompat();

        ArrayList<Long> emergencyDates = new ArrayList<>();
        ArrayList<Long> normalDates = new ArrayList<>();

        for (int i = 0; i < dates.length; i++) {
            long date = (long) dates[i];
            DisplayFlags state = dayStates.get(date);
            // Enabled and shown leads to a note with type2 2; enabled only leads to type2 0, which
            // clears an earlier mark. Days that are not enabled leave their notes untouched.
            if (state.getEnabled()) {
                if (state.getShown()) {
                    emergencyDates.add(date);
                } else {
                    normalDates.add(date);
                }
            }
            if (state.getVisible() && state.getLocked()) {
                newPeriod = new PeriodCompat();
                newPeriod.setStartDate(date);
                // cycleLength holds the start-to-end distance here; 0 marks a one-day period, and
                // the delete pass compares it.
                newPeriod.setCycleLength(0);
                newPeriod.setPredicted(state.getSynced());
                newPeriods.add(newPeriod);
            } else if (state.getVisible()) {
                newPeriod = new PeriodCompat();
                newPeriod.setStartDate(date);
                newPeriod.setPredicted(state.getSynced());
                // The period is only added once its locked end day arrives; savedStart supplies
                // the start for that distance.
                savedStart = date;
            } else if (state.getLocked()) {
                // Closes the period opened by the last visible day with the number of days from
                // savedStart to this end.
                newPeriod.setCycleLength(AppSettings.utils.daysBetween(savedStart, date));
                newPeriods.add(newPeriod);
            }
        }

        for (int i = 0; i < emergencyDates.size(); i++) {
            long date = emergencyDates.get(i);
            NoteCompat note = AppSettings.db.getNote(context, date, false);
            if (note == null) {
                note = new NoteCompat();
                note.setDate(date);
            }
            // An existing note keeps its other fields; only type2 is changed before saving.
            note.setType2(2);
            AppSettings.utils.saveNote(context, AppSettings.db, note);
        }

        for (int i = 0; i < normalDates.size(); i++) {
            long date = normalDates.get(i);
            NoteCompat note = AppSettings.db.getNote(context, date, false);
            if (note == null) {
                note = new NoteCompat();
                note.setDate(date);
            }
            note.setType2(0);
            AppSettings.utils.saveNote(context, AppSettings.db, note);
        }

        AppSettings.periods.clear();
        for (int i = 0; i < newPeriods.size(); i++) {
            PeriodCompat period = newPeriods.get(i);
            // Inserting at index 0 reverses the ascending order, so periods.get(0) is the latest
            // start. For example, starts D1 < D2 < D3 become the list [D3, D2, D1].
            AppSettings.periods.add(0, period);

            // Each period's periodLength is the distance to the next later start. The latest one
            // has no successor, so it takes getCycleLength for a blank PeriodCompat.
            if (i == newPeriods.size() - 1) {
                period.setPeriodLength(AppSettings.utils.getCycleLength(context, new PeriodCompat()));
            } else {
                period.setPeriodLength(AppSettings.utils.daysBetween(period.getStartDate(), newPeriods.get(i + 1).getStartDate()));
            }
        }

        if (AppSettings.periods.size() > 0) {
            // The pregnant setting follows the predicted flag of the latest period; an empty list
            // clears it.
            AppSettings.setPregnant(context, AppSettings.periods.get(0).isPredicted());
        } else {
            AppSettings.setPregnant(context, false);
        }

        h.sendEmptyMessage(message);

        ArrayList<PeriodCompat> deleteList = new ArrayList<>();
        for (int i = 0; i < oldPeriods.size(); i++) {
            PeriodCompat oldPeriod = oldPeriods.get(i);
            boolean matched = false;
            for (int j = 0; j < newPeriods.size(); j++) {
                PeriodCompat period = newPeriods.get(j);
                // An old period survives only when both start and cycleLength match. Example: old
                // start D with cycleLength 4 and new start D with cycleLength 5 means D is deleted
                // here and then inserted again by the add pass.
                if (period.getStartDate() == oldPeriod.getStartDate() && period.getCycleLength() == oldPeriod.getCycleLength()) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                deleteList.add(oldPeriod);
            }
        }
        for (int i = 0; i < deleteList.size(); i++) {
            PeriodCompat l = deleteList.get(i);
            AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "updatePeriod-delete", "", null);
            AppSettings.db.deletePeriod(context, l.getStartDate());
            // Removing the deleted period from oldPeriods lets the add pass, which matches by
            // start only, reinsert periods whose length changed.
            oldPeriods.remove(l);
        }

        for (int i = 0; i < newPeriods.size(); i++) {
            PeriodCompat l = newPeriods.get(i);
            boolean matched = false;
            for (int j = 0; j < oldPeriods.size(); j++) {
                PeriodCompat period = oldPeriods.get(j);
                // Only start dates are compared, because the old periods still in the list already
                // match a new period in both start and length.
                if (period.getStartDate() == l.getStartDate()) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "updatePeriod-add", "", null);
                // The row's uid column is written from the flow level field.
                l.setFlowLevel(AppSettings.getUid(context));
                AppSettings.db.insertPeriod(context, l);
            }
        }

    }

    /**
     * Handles a tap on a day; checked false does nothing. A day already marked reminder goes to
     * uncheckDay; any other day goes to the auto-extend rules. The listener hears onChanged(true)
     * when the map changed synchronously. When autoExtendByTwo opens PeriodTypeDialog it returns
     * false, so the listener is called from the dialog callback instead.
     */
    public void setChecked(long date, boolean checked) {
        if (checked) {
            boolean pushData = false;
            // The containsKey check also guarantees that uncheckDay finds a non-null entry.
            if (dayStates.containsKey(date) && dayStates.get(date).getReminder()) {
                uncheckDay(date);
                PeriodLogger.getInstance().writeEntry(context, "cancel check " + AppSettings.utils.formatDate(date));
                pushData = true;
            } else {
                int periodDays = AppSettings.utils.getPeriodLength(context);
                // Search window on each side of the tapped day. Period length 5 gives max(7, 7) =
                // 7, period length 3 gives 7, and period length 6 gives 8.
                int defaultStartAuto = Math.max(periodDays + 2, 7);
                AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-selectCheckStart-perioidLength-" + periodDays + "-value-" + defaultStartAuto, "", null);
                pushData = autoExtendByFive(date, defaultStartAuto);
                PeriodLogger.getInstance().writeEntry(context, "Do check " + AppSettings.utils.formatDate(date));
            }
            if (pushData) {
                AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-OnChangedListener", "", null);
                listener.onChanged(true);
            }
        }
    }

    /**
     * Removes a checked day by its role: one-day period, start, end, or middle day. A day that
     * also carries a note mark (shown, as set by markNotes) keeps its entry with its period flags
     * cleared; otherwise the entry is deleted. A day whose active flag is already false is
     * reactivated instead of removed.
     */
    private void uncheckDay(long date) {
        DisplayFlags state = dayStates.get(date);
        if (state.getActive()) {
            AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "discheck", "", null);
            if ((state.getVisible() && state.getLocked())) {
                if (state.getShown()) {
                    state.setReminder(false);
                    state.setVisible(false);
                    state.setLocked(false);
                    state.setActive(false);
                } else {
                    dayStates.remove(date);
                }
            } else if (state.getVisible()) {
                int changeTIll = 0;
                long savedSe = 0;
                // Captured before the entry is cleared or removed, so the next start can inherit
                // the old synced value.
                boolean isSyned = state.getSynced();
                if (state.getShown()) {
                    state.setReminder(false);
                    state.setVisible(false);
                    state.setLocked(false);
                    state.setActive(false);
                } else {
                    dayStates.remove(date);
                }

                // latest marked day
                for (long key : dayStates.keySet()) {
                    if (savedSe <= key) {
                        savedSe = key;
                    }
                }

                // Walks forward from the removed start. Inactive reminder days are dropped, and
                // the first active one becomes the new start with the old synced value. The walk
                // stops there or once it passes the largest key. Example: start D removed, D+1
                // inactive, D+2 active → D+1 is cleared, D+2 becomes visible.
                boolean check = true;
                while (check) {
                    changeTIll++;
                    long untilDate = AppSettings.utils.addDays(date, changeTIll);
                    if (dayStates.containsKey(untilDate)) {
                        if (dayStates.get(untilDate).getReminder()) {
                            DisplayFlags s = dayStates.get(untilDate);

                            if (s.getActive()) {
                                s.setVisible(true);
                                s.setSynced(isSyned);
                                dayStates.put(untilDate, s);
                                check = false;
                            } else {
                                if (s.getShown()) {
                                    s.setReminder(false);
                                    s.setVisible(false);
                                    s.setLocked(false);
                                    s.setActive(false);
                                } else {
                                    dayStates.remove(untilDate);
                                }
                            }
                        }
                    }
                    if (check) {
                        if (savedSe > untilDate) {
                            check = true;
                        } else {
                            check = false;
                        }
                    }
                }
            } else if (state.getLocked()) {
                if (state.getShown()) {
                    state.setReminder(false);
                    state.setVisible(false);
                    state.setLocked(false);
                    state.setActive(false);
                } else {
                    dayStates.remove(date);
                }

                // earliest marked day
                long start = 0;
                for (long key : dayStates.keySet()) {
                    // start == 0 is treated as unset, so the first key always seeds the minimum.
                    if (start >= key || start == 0) {
                        start = key;
                    }
                }
                int i = 0;
                boolean check = true;

                // Mirror of the start case, walking backward. The first active reminder day
                // becomes the new end (locked); inactive ones are cleared or removed. The walk
                // stops there or at the earliest key.
                while (check) {
                    i++;
                    long date0 = AppSettings.utils.addDays(date, -i);
                    if (dayStates.containsKey(date0)) {
                        if (dayStates.get(date0).getReminder()) {
                            DisplayFlags s = dayStates.get(date0);
                            if (s.getActive()) {
                                s.setLocked(true);
                                dayStates.put(date0, s);
                                check = false;
                            } else {
                                if (s.getShown()) {
                                    s.setReminder(false);
                                    s.setVisible(false);
                                    s.setLocked(false);
                                    s.setActive(false);
                                } else {
                                    dayStates.remove(date0);
                                }
                            }
                        }
                    }
                    if (check) {
                        if (start < date0) {
                            check = true;
                        } else {
                            check = false;
                        }
                    }
                }

            } else {
                long start = 0;
                long end = 0;
                // For a middle day, the smallest and largest keys bound the two searches below.
                for (long key : dayStates.keySet()) {
                    if (start >= key || start == 0) {
                        start = key;
                    }
                    if (end <= key) {
                        end = key;
                    }
                }

                int changeTIll = 0;
                boolean check = true;

                // changeTIll ends as the distance to the nearest active day before the tapped day,
                // or to the earliest key if none is active.
                while (check) {
                    changeTIll++;
                    long date0 = AppSettings.utils.addDays(date, -changeTIll);
                    if (dayStates.containsKey(date0)) {
                        if (dayStates.get(date0).getActive()) {
                            check = false;
                        }
                    }

                    if (check) {
                        if (start < date0) {
                            check = true;
                        } else {
                            check = false;
                        }
                    }
                }


                int changeFrom = 0;
                check = true;

                // changeFrom likewise ends at the nearest active day after the tapped day, or at
                // the largest key.
                while (check) {
                    changeFrom++;
                    long date0 = AppSettings.utils.addDays(date, changeFrom);
                    if (dayStates.containsKey(date0)) {
                        if (dayStates.get(date0).getActive()) {
                            check = false;
                        }
                    }
                    if (check) {
                        if (end > date0) {
                            check = true;
                        } else {
                            check = false;
                        }
                    }
                }


                // split the period in two around the unchecked day
                if ((changeFrom + changeTIll) > 5) {
                    for (int i = 1; i <= changeTIll; i++) {
                        long date0 = AppSettings.utils.addDays(date, -i);
                        DisplayFlags s = dayStates.get(date0);

                        // The walk may stop at the map's bound instead of an active day, so a
                        // missing entry is created and the boundary flag can still be set.
                        if (s == null) {
                            s = new DisplayFlags();
                        }

                        if (i == changeTIll) {
                            s.setLocked(true);
                            dayStates.put(date0, s);
                        } else {
                            // Entries that carry note state (enabled or shown) are kept so
                            // savePeriodEdits can still write their note.
                            if (s.getEnabled() || s.getShown()) {
                                s.setReminder(false);
                                s.setActive(false);
                                dayStates.put(date0, s);
                            } else {
                                dayStates.remove(date0);
                            }
                        }
                    }

                    for (int i = 1; i <= changeFrom; i++) {
                        long date0 = AppSettings.utils.addDays(date, i);
                        DisplayFlags s = dayStates.get(date0);
                        if (s == null) {
                            s = new DisplayFlags();
                        }

                        if (i == changeFrom) {
                            s.setVisible(true);
                            dayStates.put(date0, s);
                        } else {
                            if (s.getEnabled() || s.getShown()) {
                                s.setReminder(false);
                                s.setActive(false);
                                dayStates.put(date0, s);
                            } else {
                                dayStates.remove(date0);
                            }
                        }
                    }
                    dayStates.remove(date);
                } else {
                    // The day stays inside the period but inactive; a later tap reaches the final
                    // else below and reactivates it.
                    state.setActive(false);
                    dayStates.put(date, state);
                }
            }
        } else {
            AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-fakeDischeck", "", null);
            // A tapped day that is inactive is simply made active again; nothing else in the map
            // changes.
            state.setActive(true);
            dayStates.put(date, state);
        }
    }

    /**
     * Tries two cases in order. First, a period that started within defaultStartAuto days before
     * the tapped date is extended to end on it. Second, a period whose first marked day falls
     * within defaultStartAuto days after the date has its start moved back to it. Anything else
     * goes to autoExtendByTwo. Returns true when the map changed here, otherwise autoExtendByTwo's
     * result.
     */
    private boolean autoExtendByFive(long date, int defaultStartAuto) {
        boolean autoExtendByFive = true;
        for (int i = 1; i <= defaultStartAuto; i++) {
            long date0 = AppSettings.utils.addDays(date, -i);
            if (dayStates.containsKey(date0)) {
                if (dayStates.get(date0).getReminder()) {
                    // Only a reminder day that is also visible (a period start) counts; nearer end
                    // or middle days are passed over.
                    if (dayStates.get(date0).getVisible()) {
                        DisplayFlags pR = dayStates.get(date0);
                        // Clearing locked turns a one-day period into an open start, since the
                        // tapped date becomes the new end.
                        pR.setLocked(false);
                        dayStates.put(date0, pR);
                        if (!dayStates.containsKey(date)) {
                            DisplayFlags state = new DisplayFlags();
                            state.setVisible(false);
                            state.setLocked(true);
                            dayStates.put(date, state);
                        } else {
                            DisplayFlags state = dayStates.get(date);
                            state.setVisible(false);
                            state.setLocked(true);
                            // An existing entry, such as a note day, also gets active, reminder
                            // and enabled so it counts as checked; a new entry only receives
                            // visible and locked.
                            state.setActive(true);
                            state.setReminder(true);
                            state.setEnabled(true);
                            dayStates.put(date, state);
                        }

                        // If another period starts one or two days after the date, the two periods
                        // are joined. The date stops being an end, that start stops being a start,
                        // and the day in between is filled when j is 2. Example: a start at D+2
                        // makes D unlocked, D+2 not visible, and D+1 marked reminder and inactive.
                        for (int j = 1; j <= 2; j++) {
                            long date00 = AppSettings.utils.addDays(date, j);
                            if (dayStates.containsKey(date00)) {
                                if (dayStates.get(date00).getVisible()) {
                                    DisplayFlags dr = dayStates.get(date);
                                    dr.setLocked(false);
                                    dayStates.put(date, dr);

                                    dr = dayStates.get(date00);
                                    dr.setVisible(false);
                                    dayStates.put(date00, dr);

                                    for (int k = 1; k < j; k++) {
                                        long date1 = AppSettings.utils.addDays(date, j - k);
                                        if (dayStates.containsKey(date1)) {
                                            DisplayFlags n = dayStates.get(date1);
                                            n.setReminder(true);
                                            n.setActive(false);
                                        } else {
                                            DisplayFlags n = new DisplayFlags();
                                            n.setVisible(false);
                                            n.setLocked(false);
                                            n.setActive(false);
                                            dayStates.put(date1, n);
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        // Fills the days strictly between the found start and the date. Existing
                        // entries lose locked and gain reminder; missing ones are added with their
                        // period flags false. Example: a start at D-3 fills D-2 and D-1, which
                        // also unlocks an old end lying there.
                        for (int k = 1; k < i; k++) {
                            long date0k = AppSettings.utils.addDays(date, -k);
                            if (dayStates.containsKey(date0k)) {
                                DisplayFlags s = dayStates.get(date0k);
                                s.setLocked(false);
                                s.setReminder(true);
                                dayStates.put(date0k, s);
                            } else {
                                DisplayFlags s = new DisplayFlags();
                                s.setVisible(false);
                                s.setLocked(false);
                                s.setActive(false);
                                dayStates.put(date0k, s);
                            }
                        }
                        AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-autoExtendEndIn5", "", null);
                        autoExtendByFive = false;
                        break;
                    }
                }
            }
        }

        if (autoExtendByFive) {
            for (int i = 1; i <= defaultStartAuto; i++) {
                long date0 = AppSettings.utils.addDays(date, i);
                if (dayStates.containsKey(date0)) {
                    // Any reminder day ahead within the window counts; the search ends at the
                    // first one found, whether it is handled here or deferred.
                    if (dayStates.get(date0).getReminder()) {
                        // a marked day shortly before leaves the decision to autoExtendByTwo
                        autoExtendByFive = false;
                        for (int j = 1; j <= 2; j++) {
                            long date00 = AppSettings.utils.addDays(date, -j);
                            if (dayStates.containsKey(date00)) {
                                if (dayStates.get(date00).getReminder()) {
                                    autoExtendByFive = true;
                                    break;
                                }
                            }
                        }

                        if (!autoExtendByFive) {

                            DisplayFlags pR = dayStates.get(date0);
                            // The first reminder day after the date gives up its visible and
                            // synced flags, and the date takes over that synced value as the new
                            // start.
                            boolean sEnabled = pR.getSynced();
                            pR.setVisible(false);
                            pR.setSynced(false);
                            dayStates.put(date0, pR);

                            DisplayFlags dr;
                            if (!dayStates.containsKey(date)) {
                                dr = new DisplayFlags();
                            } else {
                                dr = dayStates.get(date);
                                dr.setActive(true);
                                dr.setReminder(true);
                                dr.setEnabled(true);
                                dayStates.put(date, dr);
                            }
                            dr.setVisible(true);
                            dr.setLocked(false);
                            dr.setSynced(sEnabled);
                            dayStates.put(date, dr);

                            // Fills the days between the new start and the old one. Example: the
                            // old start at D+3 fills D+1 and D+2.
                            for (int k = 1; k < i; k++) {
                                long date1 = AppSettings.utils.addDays(date, k);

                                if (!dayStates.containsKey(date1)) {
                                    dr = new DisplayFlags();
                                } else {
                                    dr = dayStates.get(date1);
                                    dr.setReminder(true);
                                    dr.setEnabled(true);
                                }
                                dr.setVisible(false);
                                dr.setLocked(false);
                                dr.setActive(false);
                                dayStates.put(date1, dr);
                            }
                            AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-autoExtendStartIn5", "", null);
                        }

                        break;
                    }
                }
            }
        }

        if (autoExtendByFive) {
            return autoExtendByTwo(date, defaultStartAuto);
        }
        return true;
    }

    /**
     * Handles taps that autoExtendByFive left open. A reminder day one or two days before extends
     * that period to end on l. Otherwise, a reminder day 3..10 days before, or defaultStartAuto+1
     * to getPeriodLength+11 days after, leads to PeriodTypeDialog when that period's start lies
     * within 14 days. Failing those, l becomes a new one-day period. Returns false only when the
     * dialog is shown.
     */
    private boolean autoExtendByTwo(long l, int defaultStartAuto) {
        boolean autoExtendByTwo = true;
        for (int i = 1; i <= 2; i++) {
            long date0 = AppSettings.utils.addDays(l, -i);
            if (dayStates.containsKey(date0)) {
                // Unlike the first search in autoExtendByFive, any reminder day qualifies here, so
                // an end or middle day one or two days back also extends that period.
                if (dayStates.get(date0).getReminder()) {
                    DisplayFlags pR = dayStates.get(date0);
                    pR.setLocked(false);
                    dayStates.put(date0, pR);
                    if (!dayStates.containsKey(l)) {
                        DisplayFlags state = new DisplayFlags();
                        state.setVisible(false);
                        state.setLocked(true);
                        dayStates.put(l, state);
                    } else {
                        DisplayFlags state = dayStates.get(l);
                        state.setVisible(false);
                        state.setLocked(true);
                        state.setActive(true);
                        state.setReminder(true);
                        state.setEnabled(true);
                        dayStates.put(l, state);
                    }

                    // Same joining step as in autoExtendByFive: a start one or two days after l is
                    // merged into the extended period.
                    for (int j = 1; j <= 2; j++) {
                        long date00 = AppSettings.utils.addDays(l, j);
                        if (dayStates.containsKey(date00)) {
                            if (dayStates.get(date00).getVisible()) {
                                DisplayFlags dr = dayStates.get(l);
                                dr.setLocked(false);
                                dayStates.put(l, dr);

                                dr = dayStates.get(date00);
                                dr.setVisible(false);
                                dayStates.put(date00, dr);

                                for (int k = 1; k < j; k++) {
                                    long date1 = AppSettings.utils.addDays(l, j - k);
                                    if (dayStates.containsKey(date1)) {
                                        DisplayFlags n = dayStates.get(date1);
                                        n.setReminder(true);
                                        n.setActive(false);
                                    } else {
                                        DisplayFlags n = new DisplayFlags();
                                        n.setVisible(false);
                                        n.setLocked(false);
                                        n.setActive(false);
                                        dayStates.put(date1, n);
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // When the reminder day was two days back (i = 2), the day l-1 between them is
                    // filled.
                    for (int k = 1; k < i; k++) {
                        long date0k = AppSettings.utils.addDays(l, -k);
                        DisplayFlags s;
                        if (!dayStates.containsKey(date0k)) {
                            s = new DisplayFlags();
                        } else {
                            s = dayStates.get(date0k);
                            s.setReminder(true);
                            s.setEnabled(true);
                        }

                        s.setVisible(false);
                        s.setLocked(false);
                        s.setActive(false);
                        dayStates.put(date0k, s);
                    }

                    AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-autoExtendEndIn2", "", null);
                    autoExtendByTwo = false;
                    break;
                }
            }
        }

        if (autoExtendByTwo) {
            for (int i = 3; i <= 10; i++) {
                long date0 = AppSettings.utils.addDays(l, -i);
                // A reminder day 3..10 days back means a nearby period lies before l, so
                // searchForward stays false.
                if (dayStates.containsKey(date0) && dayStates.get(date0).getReminder()) {
                    autoExtendByTwo = false;
                    break;
                }
            }

            // true when a marked day follows, false when the nearby period lies before
            boolean searchForward = false;
            if (autoExtendByTwo) {
                int maxRange = AppSettings.utils.getPeriodLength(context) + 1;
                // Example: getPeriodLength 5 and defaultStartAuto 7 give days l+8 through l+16.
                // The days up to l+7 were already searched by autoExtendByFive.
                for (int i = defaultStartAuto + 1; i <= maxRange + 10; i++) {
                    long date0 = AppSettings.utils.addDays(l, i);
                    if (dayStates.containsKey(date0) && dayStates.get(date0).getReminder()) {
                        autoExtendByTwo = false;
                        searchForward = true;
                        break;
                    }
                }
            }

            if (autoExtendByTwo) {
                // No neighbour was found, so l becomes visible and locked: a one-day period.
                if (!dayStates.containsKey(l)) {
                    DisplayFlags state = new DisplayFlags();
                    state.setVisible(true);
                    state.setLocked(true);
                    dayStates.put(l, state);
                } else {
                    DisplayFlags state = dayStates.get(l);
                    state.setVisible(true);
                    state.setLocked(true);
                    state.setActive(true);
                    state.setReminder(true);
                    state.setEnabled(true);
                    dayStates.put(l, state);
                }
                AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-add", "", null);
            } else {
                int distance = 0;
                int endDistance = 0;
                long periodDate;
                DisplayFlags s;
                // find the start of the neighbouring period within 15 days
                do {
                    distance++;
                    if (searchForward) {
                        periodDate = AppSettings.utils.addDays(l, distance);
                    } else {
                        periodDate = AppSettings.utils.addDays(l, -distance);
                    }
                    s = dayStates.get(periodDate);
                    // endDistance keeps the farthest locked day passed. Walking backward, the
                    // neighbour's end is met before its start. Example: a neighbour from l-8 to
                    // l-4 stops the loop at distance 8 with endDistance 4, so the dialog gets a
                    // span of 4.
                    if (s != null && s.getLocked()) {
                        endDistance = distance;
                    }
                } while ((s == null || !s.getVisible()) && distance < 15);

                // Walking forward, the start is met first, so a second walk continues from it to
                // the next locked day, staying within 15 days of the start. Example: start l+9 and
                // end l+13 give endDistance 13 and a span of 4.
                if (distance < 15 && searchForward) {
                    endDistance = distance - 1;
                    DisplayFlags e;
                    do {
                        endDistance++;
                        long date1 = AppSettings.utils.addDays(l, endDistance);
                        e = dayStates.get(date1);
                    } while ((e == null || !e.getLocked()) && Math.abs(distance - endDistance) < 15);
                }

                // The dialog appears only when a start was found at a distance below 15; otherwise
                // control falls through to the one-day period below.
                if (distance < 15) {
                    AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-ShowWeakTip", "", null);
                    // Returning false keeps setChecked from notifying the listener; the callback
                    // below reports the user's choice instead.
                    new PeriodTypeDialog().showPeriodTypeDialog(context, periodLength, periodDate, Math.abs(distance - endDistance), distance, new PeriodTypeDialog.OnTypeSelectedListener() {
                        @Override
                        public void onTypeSelected(int which) {
                            switch (which) {
                                case -1: {
                                    // Replaces any entry with a fresh one that is not enabled, so
                                    // savePeriodEdits writes no note for the day.
                                    DisplayFlags flags = new DisplayFlags();
                                    flags.setActive(false);
                                    flags.setReminder(false);
                                    flags.setEnabled(false);
                                    flags.setShown(true);
                                    dayStates.put(l, flags);
                                    listener.onChanged(false);
                                    break;
                                }
                                case 0:
                                    // Enabled and shown make savePeriodEdits store a note with
                                    // type2 2. reminder false keeps the day out of the checked
                                    // days.
                                    if (!dayStates.containsKey(l)) {
                                        DisplayFlags flags = new DisplayFlags();
                                        flags.setActive(false);
                                        flags.setReminder(false);
                                        flags.setEnabled(true);
                                        flags.setShown(true);
                                        dayStates.put(l, flags);
                                    } else {
                                        DisplayFlags flags = dayStates.get(l);
                                        flags.setActive(false);
                                        flags.setReminder(false);
                                        flags.setEnabled(true);
                                        flags.setShown(true);
                                    }
                                    listener.onChanged(false);
                                    break;
                                case 1:
                                    // Same one-day period as the no-neighbour path, reported as a
                                    // period change with onChanged(true).
                                    if (!dayStates.containsKey(l)) {
                                        DisplayFlags flags = new DisplayFlags();
                                        flags.setVisible(true);
                                        flags.setLocked(true);
                                        dayStates.put(l, flags);
                                    } else {
                                        DisplayFlags flags = dayStates.get(l);
                                        flags.setVisible(true);
                                        flags.setLocked(true);
                                        flags.setActive(true);
                                        flags.setReminder(true);
                                        flags.setEnabled(true);
                                        dayStates.put(l, flags);
                                    }
                                    listener.onChanged(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, l);
                    return false;
                }

                // No neighbour start within reach, so l is stored as a one-day period.
                if (!dayStates.containsKey(l)) {
                    DisplayFlags state = new DisplayFlags();
                    state.setVisible(true);
                    state.setLocked(true);
                    dayStates.put(l, state);
                } else {
                    DisplayFlags state = dayStates.get(l);
                    state.setVisible(true);
                    state.setLocked(true);
                    state.setActive(true);
                    state.setReminder(true);
                    state.setEnabled(true);
                    dayStates.put(l, state);
                }
                AnalyticsHelper.getInstance().sendEventByMode(context, TAG, "check-add", "", null);
            }
        }
        return true;
    }

    /**
     * isExtend is true when periods in the map changed, and false for dialog choices that only
     * change a day's note mark.
     */
    public interface ChangeListener {
        void onChanged(boolean isExtend);
    }

}
