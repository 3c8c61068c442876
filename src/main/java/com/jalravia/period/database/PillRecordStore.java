package com.jalravia.period.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralavia.periodcalendar.db.PillDbHelper;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillRecord;

import java.util.ArrayList;

/**
 * The pill_record table of the pill database: when a ring or patch was put in or taken out.
 */
public class PillRecordStore {

    public PillRecordStore() {
    }

    /** The records of a pill, latest first (oldest first when latestFirst is false). */
    public ArrayList<PillRecord> getRecords(Context context, long pillId, boolean latestFirst) {
        ArrayList<PillRecord> list = new ArrayList<>();
        PillDbHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = new PillDbHelper(context);
            db = helper.getReadableDatabase();
            cursor = db.query("pill_record", null, "pill_id = ?", new String[]{String.valueOf(pillId)},
                    null, null, latestFirst ? "date desc" : "date asc");
            while (cursor.moveToNext()) {
                PillRecord record = new PillRecord();
                record.setPillId(cursor.getLong(cursor.getColumnIndex("pill_id")));
                record.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                record.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                list.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return list;
    }

    public ArrayList<PillRecord> loadRecords(Context context, long pillId, boolean latestFirst) {
        return getRecords(context, pillId, latestFirst);
    }

    public Pill loadPill(Context context, long pillId, boolean reminderOn) {
        return AppSettings.PillDao.getPill(context, pillId, reminderOn);
    }

    public boolean insertRecord(Context context, PillRecord record) {
        ContentValues values = new ContentValues();
        values.put("pill_id", record.getPillId());
        values.put("status", record.getStatus());
        values.put("date", record.getDate());
        return write(context, values, null, null) != -1;
    }

    /** Removes the records of that pill with that action on the day of the record. */
    public boolean deleteRecord(Context context, PillRecord record) {
        long day = CycleCalculator.startOfDay(record.getDate());
        return write(context, null, "pill_id = ? and status = ? and date >= ? and date < ?", new String[]{
                String.valueOf(record.getPillId()), String.valueOf(record.getStatus()),
                String.valueOf(day), String.valueOf(CycleCalculator.addDays(day, 1))}) > 0;
    }

    /** Inserts values, or deletes the rows of where when values is null; -1 on failure. */
    private long write(Context context, ContentValues values, String where, String[] args) {
        PillDbHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new PillDbHelper(context);
            db = helper.getWritableDatabase();
            return values != null ? db.insert("pill_record", null, values) : db.delete("pill_record", where, args);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }
}
