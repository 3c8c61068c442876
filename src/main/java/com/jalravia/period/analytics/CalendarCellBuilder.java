/*
 * Builds the cells for a month grid: menses days, predicted menses, fertile and ovulation days,
 * pregnancy-chance levels, attached notes and cycle-day numbers. getCalendarCells asks
 * buildCellMap for a date-keyed map of marked cells covering the month plus two days on either
 * side. It then walks each day of the month, reusing a mapped cell or creating a blank one, and
 * layers notes and ovulation-test results on top. Both methods share dayNumbers: buildCellMap
 * fills it, and getCalendarCells copies it into cycleDays by day of month and then clears it, so
 * the map must be built within the same call. AppSettings.periods is read with the newest record
 * at index 0.
 */
package com.jalravia.period.analytics;

import android.content.Context;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarCellBuilder {

    /**
     * Maps a date key to a cycle-day number. buildCellMap fills it, and every getCalendarCells
     * call empties it at the end.
     */
    private HashMap<String, Integer> dayNumbers = new HashMap<>();
    /**
     * Maps a 1-based day of month to a cycle-day number for the month last built. It is rebuilt on
     * each getCalendarCells call and stays empty when no period map was built.
     */
    public HashMap<Integer, Integer> cycleDays = new HashMap<>();

    public CalendarCellBuilder() {

    }

    /**
     * Expects time to fall in the month to show. Days run from 1 to the month's last day through
     * getDateMillis, so the list holds one cell per day, in order.
     */
    public ArrayList<Cell> getCalendarCells(Context context, CycleCalculator cycleCalculator, DatabaseUtils dbUtils, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int month_days = cycleCalculator.getDaysInMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        // 172800000 ms is two days and 86400000 ms is one day. When time is day 1 of a 31-day
        // month, endDate is day 31 plus two days, which is time plus 32 days.
        long endDate = time + 172800000L
                + (month_days - 1) * 86400000L;
        HashMap<String, Cell> map = new HashMap<>();
        int count = AppSettings.periods.size();
        if (count > 0) {
            // Cells are marked only when the window reaches at least the earliest stored period,
            // the last index. Months entirely before it keep an empty map and get only note data.
            if (endDate >= AppSettings.periods.get(count - 1).getStartDate()) {
                long startDate = time - 172800000L;
                // A window that begins before the earliest period is used as is. Otherwise
                // CycleCalculator.getRangeStart picks the start that is passed on.
                if (startDate <= AppSettings.periods.get(count - 1).getStartDate()) {
                    map = buildCellMap(context, cycleCalculator, dbUtils, startDate, endDate);
                } else {
                    long st = cycleCalculator.getRangeStart(context, startDate, endDate);
                    map = buildCellMap(context, cycleCalculator, dbUtils, st, endDate);
                }
            }
        }

        ArrayList<Cell> days = new ArrayList<>();

        // Notes are loaded from two days before time, so day 1 can look back at the previous day's
        // ovulation test.
        HashMap<String, NoteCompat> noteMap = dbUtils.queryNotesByDay(context, time - 172800000L, endDate);


        cycleDays.clear();
        long nextMenstrual = 0;
        if (count > 0) {
            // This is the expected next start: the newest record's start plus its
            // getPeriodLength(), which buildCellMap treats as the cycle length.
            nextMenstrual = cycleCalculator.addDays(AppSettings.periods.get(0).getStartDate(),
                    AppSettings.periods.get(0).getPeriodLength());
        }
        // Carries a positive ovulation test over to the next day. A test on the 10th gives chance
        // level 2 on both the 10th and the 11th.
        boolean isOvulation = false;
        for (int i = 0; i < month_days; i++) {
            long date = cycleCalculator.getDateMillis(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), i + 1);
            String dateStr = cycleCalculator.getDateKey(date);
            Cell cell;
            // Mapped cells keep their menses, fertile and prediction flags. Other days get a blank
            // cell whose note carries the date and the user id.
            if (map.containsKey(dateStr)) {
                cell = map.get(dateStr);

            } else {
                cell = new Cell();
                cell.getNote().setDate(date);
                cell.getNote().setType(AppSettings.getUid(context));
            }
            // Add Notes
            if (noteMap.containsKey(dateStr)) {
                // A stored note replaces the cell's note entirely, including the date and type set
                // just above.
                cell.setNote(noteMap.get(dateStr));
            }
            if (isOvulation) {
                isOvulation = false;
                cell.setPregnancy_chance(2);
            }

            // Day 1 has no earlier loop pass to carry the flag, so the previous day's note is
            // looked up directly. This carries an ovulation test across the month boundary.
            if (i == 0) {
                Calendar alarmDate = Calendar.getInstance();
                alarmDate.setTimeInMillis(date);
                alarmDate.add(Calendar.DATE, -1);
                long perTime = alarmDate.getTimeInMillis();
                String dateStrPer = cycleCalculator.getDateKey(perTime);
                if (noteMap.get(dateStrPer) != null && noteMap.get(dateStrPer).getOvulationTest() == 1) {
                    cell.setPregnancy_chance(2);
                }
            }
            if (noteMap.get(dateStr) != null && noteMap.get(dateStr).getOvulationTest() == 1) {
                cell.setPregnancy_chance(2);
                isOvulation = true;
            }

            cell.setDay(i + 1);
            days.add(cell);
            // With no periods, nextMenstrual stays 0 and every day is marked as prediction.
            // Otherwise only days strictly after the expected next start are marked.
            if (nextMenstrual != 0) {
                if (nextMenstrual < date) {
                    cell.setPrediction(true);
                }
            } else {
                cell.setPrediction(true);
            }
            // Copies the cycle number for this date when buildCellMap numbered it, keyed by day of
            // month.
            if (dayNumbers.containsKey(dateStr)) {
                cycleDays.put(i + 1, dayNumbers.get(dateStr));
            }
        }
        // Clearing here keeps cycle numbers from one build out of the next month's build.
        dayNumbers.clear();

        return days;
    }

    /**
     * Returns cells keyed by getDateKey for menses days, projected periods and, for records
     * without the isPredicted flag, the fertile window and ovulation day. It also fills dayNumbers
     * for the 35 days ending at endDate. Later writes for the same key replace or update earlier
     * cells.
     */
    public HashMap<String, Cell> buildCellMap(Context context, CycleCalculator cycleCalculator, DatabaseUtils dbUtils, long startDate, long endDate) {
        HashMap<String, Cell> map = new HashMap<>();
        // remove the out date record

        ArrayList<PeriodCompat> periodsWithinScope = new ArrayList<>();
        // A working copy lets projected periods be prepended without changing AppSettings.periods.
        ArrayList<PeriodCompat> items = new ArrayList<>();
        for (int i = 0; i < AppSettings.periods.size(); i++) {
            items.add(AppSettings.periods.get(i));
        }
        if (AppSettings.periods.size() == 0) {
            return map;
        }
        // Index 0 is the newest record, and both the projections and the prediction test start
        // from it.
        PeriodCompat min = AppSettings.periods.get(0);
        // After an ended pregnancy the regular cycle follows its expected end.
        int cycle = cycleCalculator.getFollowingCycleLength(context, min);

        long addCycle = 0;
        if (min.getPeriodLength() != 0) {
            // Counts whole cycles between the newest start and endDate. A start 61 days before
            // endDate with a 28-day cycle gives 61/28 = 2 projected periods. A zero
            // getPeriodLength() leaves this at 0, so nothing is projected.
            addCycle = (endDate - min.getStartDate())
                    / (cycle * 86400000L);
        }

        // Projection is skipped only when the newest record carries the isPredicted flag while
        // pregnancy mode is on.
        if ((!min.isPredicted() || !AppSettings.isPregnancyMode(context)) && addCycle > 0) {
            int timeZoneOffset = -AppSettings.DateUtils.getTimeZoneOffset(context);
            for (int i = 0; i < addCycle; i++) {
                PeriodCompat period = new PeriodCompat();
                // items.get(0) is the period prepended last, so each projection starts one cycle
                // after it. The first projection uses the newest record's own getPeriodLength();
                // later ones use the cycle value stored on each projection.
                PeriodCompat firstPeriod = items.get(0);
                period.setStartDate(cycleCalculator.addDays(firstPeriod.getStartDate(), firstPeriod.getPeriodLength()));
                period.setCycleLength(timeZoneOffset);
                period.setPeriodLength(cycle);
                items.add(0, period);
            }

        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            long start = items.get(i).getStartDate();

            long end = AppSettings.DateUtils.plusDays(start,
                    Math.abs(items.get(i).getPeriodLength(true)));
            // Keeps only periods whose menses span, from start to start plus
            // abs(getPeriodLength(true)) days, overlaps the range from startDate to endDate.
            if (end < startDate || start > endDate) {
                continue;
            }
            periodsWithinScope.add(items.get(i));

        }

        // cells for each period in range
        for (int i = 0; i < periodsWithinScope.size(); i++) {
            PeriodCompat data = periodsWithinScope.get(i);

            Cell cell = new Cell();
            // period start day
            cell.getNote().setDate(data.getStartDate());
            cell.getNote().setType(AppSettings.getUid(context));
            cell.setMensesDay(true);
            cell.setMensesStart(true);
            // A menses length of 0 makes the start day also the end day.
            if (data.getPeriodLength(true) == 0) {
                cell.setMensesEnd(true);
            }
            cell.setPrenancy(data.isPredicted());
            boolean isPrediction = false;
            // Any period starting after the newest stored record is a projection, so its cells are
            // marked as prediction.
            if (data.getStartDate() > AppSettings.periods
                    .get(0).getStartDate()) {
                cell.setPrediction(true);
                isPrediction = true;
            }
            map.put(cycleCalculator.getDateKey(data.getStartDate()), cell);
            int length = Math
                    .abs(data.getPeriodLength(true));

            // getPeriodLength(true) counts the days after the start day. A length of 4 adds cells
            // for start+1 through start+4, and start+4 is marked as the end when the length is
            // positive.
            for (int j = 0; j < length; j++) {
                Cell c = new Cell();
                c.setMensesDay(true);
                c.setPrediction(isPrediction);
                c.setPrenancy(data.isPredicted());
                long time = cycleCalculator.addDays(data.getStartDate(), j + 1);
                if (data.getPeriodLength(true) > 0
                        && j == length - 1) {
                    c.setMensesEnd(true);
                }
                c.getNote().setDate(time);
                c.getNote().setType(AppSettings.getUid(context));
                map.put(cycleCalculator.getDateKey(time), c);
            }

            // ov date
            long mensesDate = data.getStartDate();
            long nextMenses = cycleCalculator.addDays(mensesDate, data.getPeriodLength());

            // Cycle-day numbering covers the 35 days (3024000000 ms) ending at endDate. Only
            // cycles whose span from start to next start touches that window are numbered.
            long firstDay = endDate - 3024000000L;
            long lastDay = endDate;
            if (nextMenses >= firstDay && mensesDate <= endDate) {

                int varStart = 0;
                int varEnd = data.getPeriodLength();
                // varStart and varEnd clip the offsets to the window. A start 40 days before
                // endDate begins numbering at offset 5.
                if (mensesDate <= firstDay) {
                    varStart = AppSettings.DateUtils.daysBetween(mensesDate, firstDay);
                }

                if (nextMenses >= lastDay) {
                    varEnd = AppSettings.DateUtils.daysBetween(mensesDate, lastDay);
                }

                // For records with the isPredicted flag, offset j gets j+1 minus
                // getPregnancyDate(). Results of zero or less are not stored.
                if (data.isPredicted()) {
                    for (int j = varStart; j < varEnd; j++) {
                        long var = cycleCalculator.addDays(data.getStartDate(), j);
                        if (var < firstDay || var > lastDay) {
                            continue;
                        }
                        int count = j + 1;
                        if (count - data.getPregnancyDate() > 0
                                && !dayNumbers.containsKey(cycleCalculator.getOffsetDateKey(
                                data.getStartDate(), j))) {
                            dayNumbers.put(cycleCalculator.getOffsetDateKey(data.getStartDate(), j),
                                    count - data.getPregnancyDate());
                        }

                    }
                } else {
                    for (int j = varStart; j < varEnd; j++) {
                        long var = cycleCalculator.addDays(data.getStartDate(), j);
                        if (var < firstDay || var > lastDay) {
                            continue;
                        }
                        // The first period to claim a date keeps it. Since items runs newest
                        // first, newer cycles win where their spans overlap.
                        if (!dayNumbers.containsKey(cycleCalculator.getOffsetDateKey(
                                data.getStartDate(), j))) {
                            // Cycle days are 1-based: the start day is day 1 and start+4 is day 5.
                            dayNumbers.put(cycleCalculator.getOffsetDateKey(data.getStartDate(), j), j + 1);
                        }
                    }
                }


            }


            // Fertile and ovulation marks are computed only for records without the isPredicted
            // flag.
            if (!data.isPredicted()) {

                // ovulation offset
                int ov_day = cycleCalculator.getOvulationOffset(context, dbUtils, data);

                int ov_back = Math.abs(ov_day);
                int length_cycle = data.getPeriodLength();
                int length_period = Math.abs(data
                        .getPeriodLength(true));
                // ov_diff is the ovulation day's offset from the start: the cycle length minus the
                // absolute ovulation offset.
                int ov_diff = length_cycle - ov_back;

                // Needs a cycle of at least 21 days and an ovulation day that falls after the last
                // menses day.
                if (length_cycle >= 21 && ov_diff >= length_period + 1) {

                    long ov_date = cycleCalculator.addDays(data.getStartDate(), ov_diff + 1);
                    // isOv is true when ov_back is 1 or less. In that case the k = 0 day would
                    // land on or after the next cycle's start, so it is skipped.
                    boolean isOv = cycleCalculator.addDays(data.getStartDate(), ov_diff + 1) > cycleCalculator.addDays(
                            data.getStartDate(), length_cycle - 1);
                    // Walks back up to seven days from start+ov_diff+1, where k = 1 is the
                    // ovulation day start+ov_diff. Example with cycle 28, ov_day 14 and menses 5,
                    // so ov_diff is 14. k=0 gives offset 15 at chance 1. k=1 gives offset 14 as
                    // ovulation at chance 2. k=2 and 3 give offsets 13 and 12 at chance 2. k=4 to
                    // 6 give offsets 11 to 9 at chance 1.
                    for (int k = isOv ? 1 : 0; k < 7; k++) {
                        long fer_date = cycleCalculator.addDays(data.getStartDate(), ov_diff + 1
                                - k);
                        // Stops rather than crossing before the period's start day.
                        if (fer_date < data.getStartDate()) {
                            break;
                        }
                        Cell ferCell;
                        if (map.containsKey(cycleCalculator.getDateKey(fer_date))) {
                            ferCell = map.get(cycleCalculator.getDateKey(fer_date));
                        } else {
                            ferCell = new Cell();
                            ferCell.getNote().setDate(fer_date);
                            ferCell.getNote().setType(AppSettings.getUid(context));
                            ferCell.setPrenancy(data.isPredicted());
                            ferCell.setPrediction(isPrediction);
                        }

                        if (k == 1) {


                            // A negative offset marks this day as fertile instead of as ovulation.
                            if (ov_day < 0) {
                                ferCell.setFertile(true);

                            } else {
                                ferCell.setOvulation(true);
                            }
                            ferCell.setPregnancy_chance(2);
                            map.put(cycleCalculator.getDateKey(fer_date), ferCell);
                            int vary_ov = ov_back;
                            // Days from ov_date onward get chance level 1: four days when ov_back
                            // exceeds 5, otherwise ov_back - 1 days. With ov_back 14 this marks
                            // offsets 15 to 18.
                            if (vary_ov > 5) {
                                vary_ov = 4;
                            } else {
                                vary_ov = vary_ov - 1;
                            }

                            for (int j = 0; j < vary_ov; j++) {
                                long smoo_date = cycleCalculator.addDays(ov_date, j);
                                Cell smooth_cell;
                                if (map.containsKey(cycleCalculator.getDateKey(smoo_date))) {
                                    smooth_cell = map.get(cycleCalculator.getDateKey(smoo_date));
                                } else {
                                    smooth_cell = new Cell();
                                    smooth_cell.getNote().setDate(smoo_date);
                                    smooth_cell.getNote().setType(AppSettings.getUid(context));
                                    smooth_cell.setPrenancy(data.isPredicted());
                                    smooth_cell.setPrediction(isPrediction);
                                }
                                smooth_cell.setPregnancy_chance(1);
                                map.put(cycleCalculator.getDateKey(smoo_date), smooth_cell);
                            }
                            // Skips the fertile branch below so the ovulation day's level 2 isn't
                            // reset to 1.
                            continue;
                        }

                        // The bound k <= ov_diff - length_period keeps fertile days after the last
                        // menses day. k = 2 and 3 get level 2, and the rest get level 1.
                        if (k <= ov_diff - length_period - 1 + 1) {
                            ferCell.setFertile(true);
                            if ((k == 2 || k == 3)) {
                                ferCell.setPregnancy_chance(2);
                            } else {
                                ferCell.setPregnancy_chance(1);
                            }

                            map.put(cycleCalculator.getDateKey(fer_date), ferCell);
                        }
                    }
                }

            }

        }
        return map;
    }
}
