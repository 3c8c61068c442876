package com.dralavia.periodcalendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The main database PC.db with the tables DatabaseUtils reads and writes. Dates are epoch
 * milliseconds; temp1 holds a JSON object of the fields added later (see PeriodCompat, NoteCompat
 * and UserCompat).
 */
public class MainDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public MainDbHelper(Context context) {
        super(context, "PC.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // menses_length: offset of the last bleeding day, negative while predicted;
        // period_length: the cycle length; pregnancy: 1 for a pregnancy.
        db.execSQL("CREATE TABLE IF NOT EXISTS period (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "menses_start INTEGER, menses_length INTEGER DEFAULT 0, period_length INTEGER DEFAULT 0, "
                + "uid INTEGER DEFAULT 0, pregnancy INTEGER DEFAULT 0, temp1 TEXT DEFAULT '')");
        // pill: the pill names taken, comma separated; symptoms: "id:level#"; moods: a leading "#"
        // marks a condom.
        db.execSQL("CREATE TABLE IF NOT EXISTS note (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid INTEGER DEFAULT 0, date INTEGER, intimate INTEGER DEFAULT 0, note TEXT DEFAULT '', "
                + "pill TEXT DEFAULT '', temperature REAL DEFAULT 0, weight REAL DEFAULT 0, "
                + "symptoms TEXT DEFAULT '', moods TEXT DEFAULT '', temp1 TEXT DEFAULT '')");
        // setting: the user's settings as JSON, saved by backups.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid INTEGER DEFAULT 0, username TEXT DEFAULT '', password TEXT DEFAULT '', "
                + "email TEXT DEFAULT '', question TEXT DEFAULT '', answer TEXT DEFAULT '', "
                + "setting TEXT DEFAULT '', temp1 TEXT DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
