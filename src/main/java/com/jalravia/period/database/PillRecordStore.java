package com.jalravia.period.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
        return AppSettings.PillDao.queryPillDb(context, "pill_record", "pill_id = ?", new String[]{String.valueOf(pillId)},
                latestFirst ? "date desc" : "date asc", new AppSettings.PillDao.RowReader<PillRecord>() {
                    @Override
                    public PillRecord read(Cursor cursor) {
                        PillRecord record = new PillRecord();
                        record.setPillId(cursor.getLong(cursor.getColumnIndex("pill_id")));
                        record.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        record.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                        return record;
                    }
                });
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
    private long write(Context context, final ContentValues values, final String where, final String[] args) {
        return AppSettings.PillDao.writePillDb(context, -1, new AppSettings.PillDao.Write() {
            @Override
            public long run(SQLiteDatabase db) {
                return values != null ? db.insert("pill_record", null, values) : db.delete("pill_record", where, args);
            }
        });
    }
}
