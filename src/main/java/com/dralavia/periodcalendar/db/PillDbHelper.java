package com.dralavia.periodcalendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pill database PC_PILL.db: the pills with their reminder settings (AppSettings.PillDao) and
 * the insert and remove records of rings and patches (PillRecordStore).
 */
public class PillDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public PillDbHelper(Context context) {
        super(context, "PC_PILL.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // notification_switch: 1 reminder on, 0 off, 2 deleted; pill_type_json: the settings of
        // the pill type.
        db.execSQL("CREATE TABLE IF NOT EXISTS pill (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid INTEGER DEFAULT 0, name TEXT DEFAULT '', classify INTEGER DEFAULT 0, date INTEGER DEFAULT 0, "
                + "memo TEXT DEFAULT '', pill_extension_json TEXT DEFAULT '', notification_switch INTEGER DEFAULT 0, "
                + "start_date INTEGER DEFAULT 0, end_date INTEGER DEFAULT 0, pill_type INTEGER DEFAULT 0, "
                + "pill_type_json TEXT DEFAULT '')");
        // status: 1 inserted or taken, -1 removed.
        db.execSQL("CREATE TABLE IF NOT EXISTS pill_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pill_id INTEGER, status INTEGER DEFAULT 0, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
