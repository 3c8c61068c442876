package com.jalravia.period.pill;

import android.content.Context;

import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.model_compat.NoteCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PillSchedule {
    /**
     * Builds the text listing the pills that apply to the note's date, each followed by its description.
     * @param activity is the containing activity.
     * @param pills is the list of pills to check.
     * @param note is the note.
     * @param locale is not used.
     * @return the pill names with their descriptions, one pill per line.
     */
    public static String buildPillSummary(BaseActivity activity, ArrayList<Pill> pills, NoteCompat note, Locale locale) {
        StringBuilder ret = new StringBuilder();
        // The normalized date is used both to compare against start dates and to pass to
        // describeFor.
        long date = AppSettings.calculator.normalizeDate( note.getDate() );

        for (int i=0; i<pills.size(); i++) {
            Pill pill = pills.get(i);
            switch( pill.getPillType() ) {
                case 3:
                    if (date < pill.getStartDate()) continue;
                    // This is a substring match on the joined names, so a name found inside
                    // another pill's name also counts as noted.
                    boolean noted = note.joinPillNames().contains(pill.getName());
                    if (noted) {
                        ret.append(pill.getName());
                        String description = pill.describeFor( activity, date ).trim();
                        if (!description.equals("")) {
                            ret.append("\n(" + description + ")");
                        }
                        ret.append("\n");
                    }
                    break;

                case 5:
                case 7:
                    // Types 5 and 7 are listed for every date from their start up to now, whether
                    // noted or not. Future dates are skipped.
                    if (date < pill.getStartDate() || date > System.currentTimeMillis()) continue;
                    ret.append(pill.getName());
                    if (!pill.describeFor( activity, date ).equals("")) {
                        ret.append("\n(" + pill.describeFor( activity, date ) + ")");
                    }
                    ret.append("\n");
                    break;

                // Other pill types never appear in the summary.
                default:
                    break;
            }
        }
        return ret.toString();
    }

    /**
     * Dates before the start date always count as pill days. This pill reads "continue_pill_days",
     * while the ring uses "continue_days".
     */
    public static boolean shouldTakeBirthControl(PillBirthControl pill, long date) {
        long startDate = pill.getPill().getStartDate();
        if (date < startDate) return true;

        String json = pill.getPill().getPillTypeJson();
        int continuePillDays = 21;
        int breakDays = 7;
        boolean stop = false;

        // A null, empty or unparsable JSON keeps the 21/7 cycle with breaks.
        if (json == null || pill.getPill().getPillTypeJson().equals("")) {
            // dont do anything and let things go for default values.
        } else {
            JSONObject data;
            try {
                data = new JSONObject(pill.getPill().getPillTypeJson());
                continuePillDays = data.optInt("continue_pill_days", 21);
                breakDays = data.optInt("break_days", 7);
                stop = data.optBoolean("everyday_pill", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (stop) {
            // there is no break for this pill, as it is taken every day.
            return true;
        } else {
            long day = AppSettings.calculator.dayStart( date, 0 );

            // pill days since start.
            int pillDays = new BigDecimal(((double) day - startDate) / 8.64e7).setScale(0, RoundingMode.HALF_UP).intValue();

            // within the pill days of the cycle, or the placebo switch is set.
            if ( pillDays % (continuePillDays + breakDays) < continuePillDays || pill.isPlaceboSwitch()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isInjectionDay(PillInjection pill, long date) {
        long startDate = pill.getPill().getStartDate();
        if (date<startDate) return true;
        int timeBetween = pill.getWeek();
        if (pill.getUnit()==0) {
            // injections repeat every x weeks.
            long day = AppSettings.calculator.dayStart( date, 0 );

            // days since start.
            int pillDays = new BigDecimal(((double) day - startDate) / 8.64e7).setScale(0, RoundingMode.HALF_UP).intValue();

            // For example, with 2 weeks the matching days are 0, 14, 28 and so on after the start.
            return ( pillDays % (timeBetween * 7) == 0 );
        } else {
            // repeats every x months.
            Calendar calendar = Calendar.getInstance();
            long lastDate = startDate;
            boolean found = (date == startDate);
            // Each step adds i*timeBetween months to the start itself rather than to the previous
            // date, so a clamped month end does not drift. A date matches only if it equals a step
            // exactly, to the millisecond.
            for (int i=1; date > lastDate; i++) {
                calendar.setTimeInMillis(startDate);
                calendar.add( Calendar.MONTH, timeBetween * i );
                lastDate = calendar.getTimeInMillis();
                if (lastDate == date) {
                    found = true;
                }
            }
            return found;
        }
    }

    public static boolean isPatchDay(PillPatch pill, long date) {
        if (date < pill.getPill().getStartDate()) return true;
        long day = AppSettings.calculator.dayStart( date, 0 );

        // days since start.
        int pillDays = new BigDecimal( ((double) day - pill.getPill().getStartDate()) / 8.64e7).setScale( 0, RoundingMode.HALF_UP).intValue();

        // day within the 21 patch days plus the break.
        pillDays = pillDays % (21+pill.getBreakDays());

        // For example, with a 7-day break, days 0, 7, 14 and 28 are patch days, and days 21 to 27
        // are not.
        if ( pillDays >= 21 || pillDays%7 != 0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Records are ordered from the latest to the earliest.
     * @return 0, 1 or -1, depending on the ring records around the date.
     */
    public static int getVRingStatus(Context context, PillVRing virtualRing, long dt) {
        long today = AppSettings.calculator.dayStart( dt, 0 );
        long lastDay = AppSettings.calculator.today();
        if ( today > lastDay ) {
            // dates after today.
            return 0;
        }

        PillRecordStore recordStore = new PillRecordStore();
        ArrayList<PillRecord> records = recordStore.getRecords( context, virtualRing.getPill().getId(), true );

        long startDate = virtualRing.getPill().getStartDate();
        if (dt < startDate) return 0;

        if (records.size() == 0) {
            // no records for this ring.
            return 1;
        }

        if (dt < records.get(records.size() - 1).getDate()) {
            // we are before the earliest record.
            if (AppSettings.calculator.daysBetween( dt, records.get(records.size() - 1).getDate() ) <= virtualRing.getBreakDays()) {
                return 0;
            } else {
                return 1;
            }
        }

        // After an insertion, every later day within continue+break days gives -1. For example,
        // with 21+7, days 1 to 27 give -1 and day 28 gives 1.
        if (dt >= records.get(0).getDate()) {
            // we are on or after the latest record.
            int daysSinceLatest = AppSettings.calculator.daysBetween( records.get(0).getDate(), dt );
            if ( records.get(0).getAction() == -1 ) {
                if ( daysSinceLatest == 0 ) {
                    // we removed today.
                    return -1;
                } else if ( daysSinceLatest < virtualRing.getBreakDays() ) {
                    // we are still within the break.
                    return 0;
                }
            } else if ( daysSinceLatest != 0 && daysSinceLatest < virtualRing.getContinueDays() + virtualRing.getBreakDays() ) {
                return -1;
            }
            return 1;
        }

        // we're between records: find the latest record on or before the date.
        int index = 0;
        // At this point dt is before records[0] and on or after the earliest record, so the match
        // has i >= 1 and index-1 below is valid.
        for (int i=0; i<records.size(); i++) {
            if ( records.get(i).getDate() <= dt) {
                index = i;
                break;
            }
        }

        // check if we've inserted or removed today.
        PillRecord record = records.get(index);
        // A record on the same day returns its own action.
        if ( AppSettings.calculator.daysBetween( record.getDate(), dt ) == 0 ) {
            return record.getAction();
        }

        // the record before and the record after are both insertions.
        if ( record.getAction() == 1 && records.get(index-1).getAction() == 1 ) {
            return -1;
        }
        return 0;
    }
}
