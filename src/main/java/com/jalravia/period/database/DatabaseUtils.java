/*
 * Wraps the main SQLite tables period, note and user, plus the two pill tables during a restore,
 * in methods that open a connection, run one job, map cursor rows into PeriodCompat, NoteCompat or
 * UserCompat objects and close everything in finally. Most methods open a fresh MainDbHelper; a
 * few can instead open a database file at a given path and fall back to the main database when
 * that file fails. Most successful writes set the need-sync flag in AppSettings, and note changes
 * can refresh the NotificationHelper period cache. Errors go to the BaseActivity when the context
 * is one, and otherwise to AnalyticsHelper with a per-method code. Search, timeline and statistics
 * methods build on these reads, on AppSettings.DateUtils and on the period list held in
 * AppSettings.periods.
 */
package com.jalravia.period.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.db.MainDbHelper;
import com.dralavia.periodcalendar.db.PillDbHelper;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.DbStatusChecker;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.model_compat.SympCompat;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.view.CellDefinitionLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so all state lives in the databases and in AppSettings. Methods marked
 * synchronized lock on the instance, so they run one at a time per DatabaseUtils object; the other
 * methods take no lock. Every connection is opened and closed inside a single call and is never
 * held between calls.
 */
public class DatabaseUtils {

	/**
	 * 读磁盘，查找符合条件的PeriodCompat数据
	 * @param context
	 * @param selection  查询过滤条件 where 语句
	 * @return
	 */
	public synchronized ArrayList<PeriodCompat> queryPeriods(Context context, String selection, String databasePath, boolean checkDatabase) {
		// Returns the period rows matching the raw where clause in selection (all rows when it is
		// null), newest start first. databasePath must not be null: "" selects the main database,
		// and any other value opens that file directly. If an error happens part-way, the rows
		// read so far stay in the list unless the fallback replaces them.
		ArrayList<PeriodCompat> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The same empty-path test is used again in the catch, to choose between reporting the
			// error and retrying on the main database.
			if (!databasePath.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			} else {
				dbHelper = new MainDbHelper(context);
				db = dbHelper.getReadableDatabase();
			}
			//搜索period
			cursor = db.query("period", null, selection, null, null, null, "menses_start" + " " + "desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// The constructor gets menses_start, menses_length, period_length, uid, a flag
					// that is true only when pregnancy equals 1, and the raw temp1 text, in that
					// order. The writers below store these columns from getStartDate, the length
					// getters, getFlowLevel, isPredicted and toSyncJson.
					PeriodCompat period = new PeriodCompat(cursor.getLong(cursor.getColumnIndex("menses_start")), cursor.getInt(cursor.getColumnIndex("menses_length")), cursor.getInt(cursor.getColumnIndex("period_length")), cursor.getInt(cursor.getColumnIndex("uid")), (cursor.getInt(cursor.getColumnIndex("pregnancy")) == 1), cursor.getString(cursor.getColumnIndex("temp1")));
					list.add(period);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Errors on the main database are reported. Errors on a backup file are never
			// reported, and when checkDatabase is false the method returns whatever was read
			// before the failure.
			if (databasePath.equals("")) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).handleException(ex);
				} else {
					AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 0, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
				}
			} else {
				if (checkDatabase) {
					//用主数据库查找
					list.clear();
					// The retry passes an empty path, so it takes the main-database branch and
					// cannot recurse a second time. The partial list from the file is cleared
					// first, so rows are not mixed from two sources.
					list.addAll(queryPeriods(context, selection, "", true));
				}
			}
		} finally {
			// The cursor is closed before its database, and the database before the helper that
			// opened it. The other methods follow the same order.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 纠正出错的经期数据：日期在有效范围内但经期长度不正确的，改正经期长度；日期超出范围的单独处理
	 * @param context
	 * @param periods
	 */
	public void correctPeriods(Context context, ArrayList<PeriodCompat> periods) {
		// Changes the stored data as well as the objects in the list. Periods inside the range are
		// repaired one at a time through updatePeriod, and periods outside it are removed through
		// AppSettings.DateUtils.deleteFromPeriods.
		PeriodCompat p;
		ArrayList<PeriodCompat> problemPeriods = new ArrayList<>();
		for (int i = 0; i < periods.size(); i++) {
			p = periods.get(i);
			// Only starts between the two fixed millisecond bounds, both bounds included, count as
			// in range. Any other start, including 0, lands in problemPeriods.
			if (p.getStartDate() >= 315550800000L && p.getStartDate() <= 2524626000000L) {
				// A period is repaired only when the absolute value of getPeriodLength(true) is
				// larger than getPeriodLength(). It then gets a cycle length from the day offset
				// and is written back. updatePeriod finds the row through startDate2, so
				// startDate2 must still hold the stored start.
				if (Math.abs(p.getPeriodLength(true)) > p.getPeriodLength()) {
					p.setCycleLength(AppSettings.DateUtils.getDayOffset(context));
					updatePeriod(context, p);
				}
			} else {
				// 日期超出范围
				problemPeriods.add(p);
			}
		}
		// The deletes run only after the whole list has been scanned, so the loop above sees every
		// element of periods.
		for (PeriodCompat p1 : problemPeriods) {
			AppSettings.DateUtils.deleteFromPeriods(context, this, p1);
		}
	}

	/**
	 * 插入经期数据
	 * @param context
	 * @param p
	 * @return
	 */
	public boolean insertPeriod(Context context, PeriodCompat p) {
		// Inserts one period row and returns true only when SQLiteDatabase.insert returns a row
		// id. On success it also sets the need-sync flag.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		long result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// startDate2 is set to the start before writing and again after success, so a later
			// updatePeriod can locate this row.
			p.setStartDate2(p.getStartDate());
			// The column names do not match the getters. uid is taken from getFlowLevel(),
			// pregnancy from isPredicted() and temp1 from toSyncJson(). queryPeriods reads these
			// columns back into the same constructor positions, so a change here must be matched
			// there.
			values.put("menses_start", p.getStartDate());//月经开始的日子
			values.put("menses_length", p.getCycleLength());
			values.put("period_length", p.getPeriodLength());
			values.put("uid", p.getFlowLevel());
			values.put("pregnancy", p.isPredicted() ? 1 : 0);
			values.put("temp1", p.toSyncJson());
			result = db.insert("period", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 1, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			// -1 is also what SQLiteDatabase.insert returns when it fails without throwing, so
			// both kinds of failure reach the same false return.
			result = -1;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// On failure the need-sync flag is left alone, and startDate2 keeps the value set before
		// the write.
		if (result == -1) {
			return false;
		}
		p.setStartDate2(p.getStartDate());
		AppSettings.setNeedSync(context, true);
		return true;
	}

	/**
	 * 更新经期数据
	 * @param context
	 * @param p
	 * @return
	 */
	public boolean updatePeriod(Context context, PeriodCompat p) {
		// Returns true when at least one row changed. count stays 0 when the update throws or when
		// no row falls in the window. Because the match is a 24-hour window, two rows of the same
		// uid within 12 hours of startDate2 are both overwritten with these values.
		int count = 0;
		SQLiteDatabase db = null;
		MainDbHelper dbHelper = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("menses_start", p.getStartDate());
			// Update stores getPeriodLength(true), while insertPeriod stores
			// getCycleLength().
			values.put("menses_length", p.getPeriodLength(true));
			values.put("period_length", p.getPeriodLength());
			values.put("uid", p.getFlowLevel());
			values.put("pregnancy", p.isPredicted() ? 1 : 0);
			values.put("temp1", p.toSyncJson());
			// The row is found by p.getStartDate2(), the start it had before editing, within ±12 hours
			// (43200000 ms), and by the current uid rather than p.getFlowLevel(). After success,
			// startDate2 is moved to the new start so the next update finds the row again.
			count = db.update("period", values, "menses_start > " + (p.getStartDate2() - 43200000L) + " and menses_start < " + (p.getStartDate2() + 43200000L) + " and uid = " + AppSettings.getUid(context), null);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 2, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// Only on success does startDate2 move to the new start. After a failed update the next
		// call still searches around the old position.
		if (count == 0) {
			return false;
		}
		p.setStartDate2(p.getStartDate());
		AppSettings.setNeedSync(context, true);
		return true;
	}

	/**
	 * 删除某一天的经期数据
	 * @param context
	 * @param time
	 * @return
	 */
	public boolean deletePeriod(Context context, long time) {
		// Deletes every row of the current uid whose start lies strictly within one day (86400000
		// ms) on either side of time. For example, a time at noon removes starts from just after
		// noon the day before to just before noon the day after. Returns true if any row was
		// removed.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		int result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			result = db.delete("period", "menses_start > " + (time - 86400000L) + " and menses_start < " + (time + 86400000L) + " and uid = " + AppSettings.getUid(context), null);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 3, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// A result of 0 means nothing matched or the delete threw. Either way the sync flag is not
		// set.
		if (result == 0) {
			return false;
		}
		AppSettings.setNeedSync(context, true);
		return true;
	}

	/**
	 * 查询笔记，并按时间降序排列
	 * @param context
	 * @param selection 限定条件， null 时代表所有数据
	 * @param addition
	 * @param databasePath
	 * @param checkDatabase
	 * @return
	 */
	public synchronized ArrayList<NoteCompat> queryNotes(Context context, String selection, String addition, String databasePath, boolean checkDatabase) {
		// Builds raw SQL: SELECT * FROM note, an optional WHERE, ORDER BY date desc, and then the
		// addition text appended as is. For example, selection "uid=0" with addition "limit 5"
		// gives "SELECT * FROM note WHERE uid=0 ORDER BY date desc limit 5". The trailing space
		// after desc keeps the two parts apart.
		ArrayList<NoteCompat> list = new ArrayList<>();

		MainDbHelper dbHelper = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// This uses the same path rules as queryPeriods: an empty path opens the main
			// database, any other path opens that file directly, and the file branch can fall back
			// to the main database.
			if (!databasePath.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			} else {
				dbHelper = new MainDbHelper(context);
				db = dbHelper.getWritableDatabase();
			}
			String query = "SELECT * FROM " + "note";
			if (selection != null && !selection.equals("")) {
				query += (" WHERE " + selection);
			}
			query += (" ORDER BY " + "date" + " desc ");
			if (!(addition + "").equals("")) {
				query += addition;
			}
			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Notes are read in the column order _id, uid, date, intimate (true only when
					// 1), note, pill, temperature, weight, symptoms, moods and temp1. The four
					// other readers below use the same order, and insertNote, updateNote and
					// restoreBackup write the same columns.
					NoteCompat note = new NoteCompat(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("uid")), cursor.getLong(cursor.getColumnIndex("date")), (cursor.getInt(cursor.getColumnIndex("intimate")) == 1), cursor.getString(cursor.getColumnIndex("note")), cursor.getString(cursor.getColumnIndex("pill")), cursor.getDouble(cursor.getColumnIndex("temperature")), cursor.getDouble(cursor.getColumnIndex("weight")), cursor.getString(cursor.getColumnIndex("symptoms")), cursor.getString(cursor.getColumnIndex("moods")), cursor.getString(cursor.getColumnIndex("temp1")));

					list.add(note);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (databasePath.equals("")) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).handleException(ex);
				} else {
					AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 4, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
				}
			} else {
				if (checkDatabase) {
					list.clear();
					// The retry keeps both the selection and the addition, so a paged query is
					// paged the same way on the main database.
					list.addAll(queryNotes(context, selection, addition, "", true));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 按照时间降序 query Notes 数据库
	 * @param context
	 * @param selection
	 * @return
	 */
	public ArrayList<NoteCompat> queryNotesWhere(Context context, String selection) {
		// Uses the same row mapping as queryNotes, but always reads the main database through
		// db.query and has no fallback. A null selection returns every note, newest first.
		ArrayList<NoteCompat> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.query("note", null, selection, null, null, null, "date" + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NoteCompat note = new NoteCompat(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("uid")), cursor.getLong(cursor.getColumnIndex("date")), (cursor.getInt(cursor.getColumnIndex("intimate")) == 1), cursor.getString(cursor.getColumnIndex("note")), cursor.getString(cursor.getColumnIndex("pill")), cursor.getDouble(cursor.getColumnIndex("temperature")), cursor.getDouble(cursor.getColumnIndex("weight")), cursor.getString(cursor.getColumnIndex("symptoms")), cursor.getString(cursor.getColumnIndex("moods")), cursor.getString(cursor.getColumnIndex("temp1")));

					list.add(note);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 5, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 统计笔记总数
	 * @param context
	 * @return
	 */
	public long countNotes(Context context) {
		// Counts by fetching every note row and taking the cursor size. The return inside the try
		// still runs the finally block, so the cursor and connections are closed before the count
		// reaches the caller. Returns 0 after an error.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.query("note", null, null, null, null, null, "date" + " desc");
			if (cursor != null) {
				return cursor.getCount();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 6, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return 0;
	}

	/**
	 * 获取在date前后各一天的日期之内的笔记
	 * @param context
	 * @param date
	 * @param checkDatabase
	 * @return
	 */
	public synchronized NoteCompat getNoteNearDate(Context context, long date, boolean checkDatabase) {
		// Returns one note of the current uid near date, or null when none qualifies. With
		// checkDatabase true it reads the backup file from BackupUtils when that path is
		// non-empty. This method never falls back to the main database.
		NoteCompat noteCompat = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		MainDbHelper dbHelper = null;
		try {
			if (checkDatabase) {
				String databasePath = BackupUtils.getPcDbBackupPath(context);
				if (databasePath.equals("")) {
					dbHelper = new MainDbHelper(context);
					db = dbHelper.getReadableDatabase();
				} else {
					db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
				}
			} else {
				dbHelper = new MainDbHelper(context);
				db = dbHelper.getReadableDatabase();
			}
			// Only notes strictly within one day on either side of date are read. Ascending order
			// means the earliest candidates come first.
			cursor = db.query("note", null, "date > " + (date - 86400000L) + " and date < " + (date + 86400000L) + "  and uid = " + AppSettings.getUid(context), null, null, null, "date" + " asc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					NoteCompat note = new NoteCompat(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("uid")), cursor.getLong(cursor.getColumnIndex("date")), (cursor.getInt(cursor.getColumnIndex("intimate")) == 1), cursor.getString(cursor.getColumnIndex("note")), cursor.getString(cursor.getColumnIndex("pill")), cursor.getDouble(cursor.getColumnIndex("temperature")), cursor.getDouble(cursor.getColumnIndex("weight")), cursor.getString(cursor.getColumnIndex("symptoms")), cursor.getString(cursor.getColumnIndex("moods")), cursor.getString(cursor.getColumnIndex("temp1")));
					// An exact time match ends the search at once, even if an earlier candidate
					// was already kept.
					if (date == note.getTime()) {
						// 有和当前笔记时间相同的笔记，直接返回
						noteCompat = note;
						break;
					} else {
						// 取不早于date的最早笔记
						if (note.getTime() - date >= 0 && !note.isDateStrSet() && (noteCompat == null || noteCompat.getTime() >= note.getTime())) {
							noteCompat = note;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 7, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return noteCompat;
	}

	/**
	 * 根据NoteCompat的具体数据项，写入笔记数据库
	 * @param context
	 * @param note
	 * @return
	 */
	public boolean insertNote(Context context, NoteCompat note) {
		// Inserts one note row. On success the new row id is copied into the note, so updateNote
		// and deleteNote can find it later by _id.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		long result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Columns are taken from getters with different names: uid from getType, intimate from
			// isReminded, note from getTitle, pill from getContent, temperature from getAmount,
			// weight from getRatio, symptoms from getCategory, moods from getRemark and temp1 from
			// toJsonString. The readers depend on this mapping.
			values.put("uid", note.getType());
			values.put("date", note.getTime());
			values.put("intimate", note.isReminded() ? 1 : 0);
			values.put("note", note.getTitle());
			values.put("pill", note.getContent());
			values.put("temperature", note.getAmount());
			values.put("weight", note.getRatio());
			values.put("symptoms", note.getCategory());
			values.put("moods", note.getRemark());
			values.put("temp1", note.toJsonString());
			result = db.insert("note", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 9, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			// Like insertPeriod, a thrown error is turned into -1 so it shares the false return
			// with a failed insert.
			result = -1;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		if (result == -1) {
			return false;
		} else {
			// setDate copies the note's time. The notification and sync steps run only after the
			// row has been written.
			note.setId(result);
			note.setDate(note.getTime());
			// Notifications are refreshed only for notes whose ovulation test is set.
			if (note.getOvulationTest() != 0) {// 刷新通知
				NotificationHelper.getInstance().updatePeriodCache(context, true);
			}
			AppSettings.setNeedSync(context, true);
		}
		return true;
	}

	/**
	 * 根据指定的ID，更新笔记数据
	 * @param context
	 * @param note
	 * @return
	 */
	public boolean updateNote(Context context, NoteCompat note) {
		// The row is found only by _id. A note whose id is unset or stale updates nothing, and the
		// method returns false without syncing or refreshing notifications.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		int result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid", note.getType());
			values.put("date", note.getTime());
			values.put("intimate", note.isReminded() ? 1 : 0);
			values.put("note", note.getTitle());
			values.put("pill", note.getContent());
			values.put("temperature", note.getAmount());
			values.put("weight", note.getRatio());
			values.put("symptoms", note.getCategory());
			values.put("moods", note.getRemark());
			values.put("temp1", note.toJsonString());
			result = db.update("note", values, "_id" + " = " + note.getId(), null);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 10, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		if (result == 0) {
			return false;
		} else {
			note.setDate(note.getTime());
			if (note.getOvulationTest() != 0) {// 刷新通知
				NotificationHelper.getInstance().updatePeriodCache(context, true);
			}
			AppSettings.setNeedSync(context, true);
		}
		return true;
	}

	/**
	 * 根据ID删除笔记
	 * @param context
	 * @param id
	 * @return
	 */
	public boolean deleteNote(Context context, long id) {
		// Deletes by _id alone. Only the id is passed in, so the ovulation-test check used by
		// insert and update cannot be made here. Every successful delete refreshes the
		// notification cache.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		int result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			result = db.delete("note", "_id" + " = " + id, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 11, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		if (result == 0) {
			return false;
		} else {
			// 刷新通知
			NotificationHelper.getInstance().updatePeriodCache(context, true);
			AppSettings.setNeedSync(context, true);
		}
		return true;
	}

	/**
	 * 检查当前用户是否已有同一天开始的经期
	 * @param context
	 * @param period
	 * @return
	 */
	public boolean hasPeriodNear(Context context, PeriodCompat period) {
		// First limits the rows in SQL to starts within 12 hours on either side of the period's
		// start. Then a row counts only if its formatted date equals the formatted start date. For
		// example, a stored start 10 hours earlier that falls on the previous calendar day returns
		// false.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean result = false;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.query("period", null, "menses_start > " + (period.getStartDate() - 43200000L) + " and menses_start <  " + (period.getStartDate() + 43200000L) + " and uid=" + AppSettings.getUid(context), null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (AppSettings.DateUtils.formatDate(cursor.getLong(cursor.getColumnIndex("menses_start"))).equals(AppSettings.DateUtils.formatDate(period.getStartDate()))) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 12, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;
	}

	/**
	 * 按天计算，从startTime至stopTime时长内，每一天取时间最临近当天0点的Note
	 * @param context
	 * @param startTime
	 * @param stopTime
	 * @return
	 */
	public synchronized LinkedHashMap<String, NoteCompat> queryNotesByDay(Context context, long startTime, long stopTime) {
		// Reads the current uid's notes with date between startTime and stopTime, both ends
		// included, in ascending order. It keeps one note per formatted day string, so the map
		// keys are in ascending day order.
		LinkedHashMap<String, NoteCompat> list = new LinkedHashMap<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			String where = "uid" + "=" + AppSettings.getUid(context) + " and " + "date" + " between " + startTime + " and " + stopTime;
			cursor = db.query("note", null, where, null, null, null, "date" + " asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NoteCompat note = new NoteCompat(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("uid")), cursor.getLong(cursor.getColumnIndex("date")), (cursor.getInt(cursor.getColumnIndex("intimate")) == 1), cursor.getString(cursor.getColumnIndex("note")), cursor.getString(cursor.getColumnIndex("pill")), cursor.getDouble(cursor.getColumnIndex("temperature")), cursor.getDouble(cursor.getColumnIndex("weight")), cursor.getString(cursor.getColumnIndex("symptoms")), cursor.getString(cursor.getColumnIndex("moods")), cursor.getString(cursor.getColumnIndex("temp1")));
					String date_str = AppSettings.DateUtils.formatDate(note.getTime());
					long time = AppSettings.DateUtils.parseDate(date_str);
					// For each day, the note kept is the one closest to the time parsed back from
					// that day's string. Example: if that time is 00:00, a 01:00 note arrives
					// first and is stored. An 08:00 note on the same day is 8 hours away against 1
					// hour and is dropped. The test is strict, so on a tie the earlier note stays.
					if (list.containsKey(date_str)) {
						// 每天只保留离当天0点最近的笔记
						if (Math.abs(note.getTime() - time) < Math.abs(list.get(date_str).getTime() - time)) {// 时间间隔最短的数据才能被插入
							list.put(date_str, note);
						}
					} else {
						list.put(date_str, note);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 14, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 按时间范围查询笔记的日期和temp1，以时间升序返回
	 * @param context
	 * @param startTime
	 * @param stopTime
	 * @return
	 */
	public synchronized ArrayList<NoteCompat> queryNotesBetween(Context context, long startTime, long stopTime) {
		// Returns only notes whose ovulation test, loaded from temp1, is not 0, oldest first. Each
		// result holds just the time and the fields that loadFromJson fills.
		ArrayList<NoteCompat> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			String where = "";
			// Passing 0 for both times turns off the range: every note of the current uid is read,
			// even one with an empty temp1. Any other pair restricts the rows to that inclusive
			// range and skips empty temp1.
			if (!(startTime == 0 && stopTime == 0)) {
				where = " and " + "temp1" + " !='' and " + "date" + " between " + startTime + " and " + stopTime;
			}
			cursor = db.query("note", new String[]{"date", "temp1"}, "uid" + "=" + AppSettings.getUid(context) + where, null, null, null, "date" + " asc");
			NoteCompat note;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					note = new NoteCompat();
					note.setTime(cursor.getLong(cursor.getColumnIndex("date")));
					note.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					note.loadFromJson(cursor.getString(cursor.getColumnIndex("temp1")));
					// The note carries only date and temp1 here. Only notes whose ovulation test
					// is non-zero are returned.
					if (note.getOvulationTest() != 0) {
						list.add(note);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 15, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 更新当前用户的设置
	 * @param context
	 * @param setting
	 * @param databasePath
	 * @param checkDatabase
	 */
	public synchronized void updateUserSetting(Context context, String setting, String databasePath, boolean checkDatabase) {
		// Writes setting into every user row whose uid matches the current uid. It writes to the
		// main database, or to the file at databasePath when that is non-empty. The count of
		// updated rows is not checked, so a missing user row goes unnoticed.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			if (!databasePath.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			} else {
				dbHelper = new MainDbHelper(context);
				db = dbHelper.getWritableDatabase();
			}
			ContentValues values = new ContentValues();
			values.put("setting", setting);
			db.update("user", values, "uid" + "=" + AppSettings.getUid(context), null);

		} catch (Exception ex) {
			ex.printStackTrace();
			if (databasePath.equals("")) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).handleException(ex);
				} else {
					AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 16, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
				}
			} else {
				// On a backup-file error with checkDatabase true, the same write is repeated on
				// the main database. An empty path means the retry cannot recurse again.
				if (checkDatabase) {
					updateUserSetting(context, setting, "", true);
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * 在User表中插入用户数据
	 * @param context
	 * @param user
	 * @return
	 */
	public boolean insertUser(Context context, UserCompat user) {
		// Inserts a user row without a temp1 column, although queryUsers and getUser read temp1
		// back. Returns false when the insert fails or throws, and sets the need-sync flag
		// otherwise.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		long result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("answer", user.getAnswer());
			values.put("email", user.getEmail());
			values.put("password", user.getPassword());
			values.put("question", user.getQuestion());
			values.put("username", user.getUsername());
			values.put("uid", user.getUid());
			values.put("setting", user.getSetting());
			result = db.insert("user", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 17, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			result = -1;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		if (result == -1) {
			return false;
		} else {
			AppSettings.setNeedSync(context, true);
		}
		return true;
	}

	/**
	 * 在user表中更新用户的新数据
	 * @param context
	 * @param values
	 * @param uid
	 * @return
	 */
	public boolean updateUser(Context context, ContentValues values, int uid) {
		// values is written as the caller built it, so the caller decides which columns change.
		// Returns true only when at least one row with that uid was updated.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		int result = 0;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			result = db.update("user", values, "uid" + "=" + uid, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 18, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		if (result == 0) {
			return false;
		} else {
			AppSettings.setNeedSync(context, true);
		}
		return true;
	}

	/**
	 * 在User表中读出所有用户
	 * @param context
	 * @param databasePath
	 * @param checkDatabase
	 * @return
	 */
	public synchronized ArrayList<UserCompat> queryUsers(Context context, String databasePath, boolean checkDatabase) {
		// Returns every user row in ascending uid order from the main database or the file at
		// databasePath. The fallback rules are the same as in queryPeriods.
		ArrayList<UserCompat> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (!databasePath.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			} else {
				dbHelper = new MainDbHelper(context);
				db = dbHelper.getWritableDatabase();
			}
			cursor = db.query("user", null, null, null, null, null, "uid" + " asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// getColumnIndexOrThrow raises IllegalArgumentException when a column is
					// missing. A backup file without one of these columns therefore throws into
					// the catch and can fall back to the main database.
					UserCompat user = new UserCompat(cursor.getInt(cursor.getColumnIndexOrThrow("uid")), cursor.getString(cursor.getColumnIndexOrThrow("username")), cursor.getString(cursor.getColumnIndexOrThrow("password")), cursor.getString(cursor.getColumnIndexOrThrow("email")), cursor.getString(cursor.getColumnIndexOrThrow("question")), cursor.getString(cursor.getColumnIndexOrThrow("answer")), cursor.getString(cursor.getColumnIndexOrThrow("setting")), cursor.getString(cursor.getColumnIndexOrThrow("temp1")));
					list.add(user);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (databasePath.equals("")) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).handleException(ex);
				} else {
					AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 19, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
				}
			} else {
				if (checkDatabase) {
					list.clear();
					list.addAll(queryUsers(context, "", true));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 从User数据库读出指定ID的用户数据
	 * @param context
	 * @param uid
	 * @return
	 */
	public UserCompat getUser(Context context, int uid) {
		// Returns null when no row has that uid. When several rows share it, each pass overwrites
		// user, so the last row returned wins.
		UserCompat user = null;
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.query("user", null, "uid" + "=" + uid, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					user = new UserCompat(cursor.getInt(cursor.getColumnIndexOrThrow("uid")), cursor.getString(cursor.getColumnIndexOrThrow("username")), cursor.getString(cursor.getColumnIndexOrThrow("password")), cursor.getString(cursor.getColumnIndexOrThrow("email")), cursor.getString(cursor.getColumnIndexOrThrow("question")), cursor.getString(cursor.getColumnIndexOrThrow("answer")), cursor.getString(cursor.getColumnIndexOrThrow("setting")), cursor.getString(cursor.getColumnIndexOrThrow("temp1")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 20, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return user;
	}

	/**
	 * 用备份数据还原主数据库，并清空避孕药数据库
	 * @param context
	 * @param periodBackups
	 * @param userBackups
	 * @param noteBackups
	 * @return
	 */
	public boolean restoreBackup(Context context, ArrayList<PeriodCompat> periodBackups, ArrayList<UserCompat> userBackups, ArrayList<NoteCompat> noteBackups, boolean keepDatabase) {
		// Replaces the main data with the backup lists, then clears the pill tables, and returns
		// whether the main step finished. keepDatabase only decides whether two stored preferences
		// are consulted. Without it, each main table is emptied before its backups are inserted,
		// and the pill tables are always cleared.
		MainDbHelper dbHelper = null;
		PillDbHelper pillDbHelper = null;
		boolean success = false;
		SQLiteDatabase db = null;
		SQLiteDatabase pill_db = null;
		try {
			boolean keepExitingData = false;
			if (keepDatabase) {
				keepExitingData = AppSettings.PasswordStore.keepExistingData(context);
			}

			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			// The deletes and inserts for all three tables share one transaction. They are
			// committed together only when setTransactionSuccessful is reached after the last note
			// insert.
			db.beginTransaction();
			if (!keepExitingData) {
				db.delete("period", null, null);
			}
			// 还原经期
			for (PeriodCompat backup : periodBackups) {
				ContentValues values = new ContentValues();
				values.put("menses_start", backup.getStartDate());
				// menses_length is stored from getPeriodLength(true), as in updatePeriod, and not
				// from getCycleLength as in insertPeriod.
				values.put("menses_length", backup.getPeriodLength(true));
				values.put("period_length", backup.getPeriodLength());
				values.put("uid", backup.getFlowLevel());
				values.put("pregnancy", backup.isPredicted() ? 1 : 0);
				values.put("temp1", backup.toSyncJson());
				// The result of insert is ignored here, so a single failed row does not stop the
				// restore.
				db.insert("period", null, values);
				values.clear();
			}
			// Each input list is cleared once its table is done. A failure part-way leaves the
			// lists not yet reached still filled.
			periodBackups.clear();
			if (!keepExitingData) {
				db.delete("user", null, null);
			}
			// 还原用户数据
			for (UserCompat backup : userBackups) {
				ContentValues values = new ContentValues();
				// User rows get the same columns as insertUser. temp1 is not restored.
				values.put("uid", backup.getUid());
				values.put("answer", backup.getAnswer());
				values.put("email", backup.getEmail());
				values.put("password", backup.getPassword());
				values.put("question", backup.getQuestion());
				values.put("setting", backup.getSetting());
				values.put("username", backup.getUsername());
				db.insert("user", null, values);
				values.clear();
			}
			userBackups.clear();
			if (!keepExitingData) {
				db.delete("note", null, null);
			}
			// 还原笔记
			for (NoteCompat backup : noteBackups) {
				ContentValues values = new ContentValues();
				values.put("uid", backup.getType());
				values.put("date", backup.getTime());
				values.put("intimate", backup.isReminded() ? 1 : 0);
				values.put("note", backup.getTitle());
				values.put("pill", backup.getContent());
				values.put("temperature", backup.getAmount());
				values.put("weight", backup.getRatio());
				values.put("symptoms", backup.getCategory());
				values.put("moods", backup.getRemark());
				values.put("temp1", backup.toJsonString());

				db.insert("note", null, values);
				values.clear();
			}
			noteBackups.clear();
			db.setTransactionSuccessful();
			db.endTransaction();
			// The main connection is closed and set to null before the pill step. This way the
			// finally block does not close it a second time.
			if (db != null) {
				db.close();
				db = null;
			}
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}

			// 清空避孕药数据库，失败时不影响还原结果
			try {
				boolean isDisabled = false;
				// With keepDatabase, the stored pill preference can skip the clearing. Otherwise
				// both pill and pill_record are emptied in their own transaction.
				if (keepDatabase) {
					isDisabled = AppSettings.PasswordStore.isPillDisabled(context);
				}
				if (!isDisabled) {
					pillDbHelper = new PillDbHelper(context);
					pill_db = pillDbHelper.getWritableDatabase();
					pill_db.beginTransaction();
					pill_db.delete("pill", null, null);
					pill_db.delete("pill_record", null, null);
					pill_db.setTransactionSuccessful();
					pill_db.endTransaction();
				}
			} catch (Exception e1) {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 21, e1, "");
				e1.printStackTrace();
			} catch (Error error) {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 22, error, "");
				error.printStackTrace();
			}
			if (pill_db != null) {
				pill_db.close();
				pill_db = null;
			}
			if (pillDbHelper != null) {
				pillDbHelper.close();
				pillDbHelper = null;
			}
			// success is set only after the main transaction has ended and the pill step has run
			// or been skipped.
			success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 23, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			success = false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (pill_db != null) {
				pill_db.close();
			}
			if (pillDbHelper != null) {
				pillDbHelper.close();
			}
		}
		return success;
	}

	/**
	 * 删除本地用户，按照用户的ID进行删除
	 * @param context
	 * @param id
	 * @return
	 */
	public boolean deleteUserData(Context context, int id) {
		// Removes the uid's notes, then its periods, then its user row, all in one transaction.
		// success does not depend on any row existing, so an unknown id still returns true and
		// sets the need-sync flag.
		boolean success = false;
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete("note", "uid" + "=" + id, null);
			db.delete("period", "uid" + "=" + id, null);
			db.delete("user", "uid" + "=" + id, null);
			db.setTransactionSuccessful();
			db.endTransaction();
			success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 24, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			success = false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		if (success) {
			AppSettings.setNeedSync(context, true);
		}
		return success;
	}

	/**
	 * 删除重复的uid为0的用户记录，只保留最后一条
	 * @param context
	 */
	public void deleteOtherUsers(Context context) {
		// Works in two passes. First it collects the _id of every uid=0 row except the last one
		// the cursor returns, and only when there is more than one such row. Then a fresh writable
		// connection deletes those ids in one transaction. Example: three uid=0 rows, and the
		// first two ids are deleted.
		ArrayList<Integer> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			// There is no ORDER BY, so the row kept is the last one in the order SQLite returns
			// them.
			cursor = db.query("user", null, "uid=0", null, null, null, null);
			if (cursor != null && cursor.getCount() > 1) {
				while (cursor.moveToNext()) {
					if (!cursor.isLast()) {
						list.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 25, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// This pass runs even if the read pass failed. It deletes whatever ids were collected
		// before the error, and nothing when the list is empty.
		MainDbHelper dbHelper1 = null;
		SQLiteDatabase db1 = null;
		try {
			dbHelper1 = new MainDbHelper(context);
			db1 = dbHelper1.getWritableDatabase();
			db1.beginTransaction();
			for (int id : list) {
				db1.delete("user", "_id" + "=" + id, null);
			}
			db1.setTransactionSuccessful();
			db1.endTransaction();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 26, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db1 != null) {
				db1.close();
			}
			if (dbHelper1 != null) {
				dbHelper1.close();
			}
		}
	}

	/**
	 * 获取经期和笔记中最早和最晚的时间
	 * @param context
	 * @return long 数组，0号元素是最早时间，1号元素是最晚时间
	 */
	public long[] getPeriodRange(Context context) {
		// Returns {earliest, latest} over period starts and note dates, with 0 meaning "no value".
		// The aggregate queries each return one row. An empty table gives NULL, which
		// Cursor.getLong reads as 0.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		long[] times = new long[2];
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query("period", new String[]{"min(" + "menses_start" + ")", "max(" + "menses_start" + ")"}, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					times[0] = cursor.getLong(0);
					times[1] = cursor.getLong(1);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			Cursor cursorNote = db.query("note", new String[]{"min(" + "date" + ")", "max(" + "date" + ")"}, null, null, null, null, null);
			if (cursorNote != null && cursorNote.getCount() > 0) {
				while (cursorNote.moveToNext()) {
					long min = cursorNote.getLong(0);
					long max = cursorNote.getLong(1);
					// Note values widen the period range, and a note minimum of 0 never replaces a
					// real period minimum. Example: periods 100 to 500 and notes 50 to 700 give
					// {50, 700}. With no periods, the note values are taken directly.
					if (times[0] != 0) {
						if (min != 0 && min < times[0]) {
							times[0] = min;
						}
					} else {
						times[0] = min;
					}
					if (times[1] != 0) {
						if (max > times[1]) {
							times[1] = max;
						}
					} else {
						times[1] = max;
					}
				}
			}
			if (cursorNote != null) {
				cursorNote.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 27, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return times;
	}

	/**
	 * 删除PC数据库
	 * @param context
	 * @return
	 */
	public boolean deletePcDatabase(Context context) {
		// Returns Context.deleteDatabase's result for the file named PC.db: true only when it was
		// deleted.
		return context.deleteDatabase("PC.db");
	}

	/**
	 * 删除避孕药数据库
	 * @param context
	 * @return
	 */
	public boolean deletePillDatabase(Context context) {
		// Same as deletePcDatabase, for the file named PC_PILL.db.
		return context.deleteDatabase("PC_PILL.db");
	}

	/**
	 * 检查数据库中是否有经期或笔记数据
	 * @param context
	 * @return 返回false为空
	 */
	public boolean hasData(Context context) {
		// hasData starts as true and becomes false only when both queries succeed and return zero
		// rows. An error, or any period row, leaves it true. The note table is queried only when
		// the period table is empty.
		boolean hasData = true;
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("period", new String[]{"_id"}, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() == 0) {
				cursor.close();
				Cursor cursor2 = db.query("note", new String[]{"_id"}, null, null, null, null, null, null);
				if (cursor2 != null && cursor2.getCount() == 0) {
					hasData = false;
				}
				if (cursor2 != null) {
					cursor2.close();
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 28, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return hasData;
	}

	/**
	 * 根据笔记中的症状，备注，服药备注等搜索笔记，搜索关键字，以分页加载方式加载查找结果
	 * @param context
	 * @param searchStr
	 * @param countPerPage
	 * @param startIndex
	 * @return
	 */
	public ArrayList<NoteCompat> searchNotes(Context context, String searchStr, int countPerPage, int startIndex) {
		// Returns one page of the current uid's notes matching searchStr, newest first. Notes in a
		// recorded period get type2 1, and notes found by the cycle arithmetic below get type2 2.
		ArrayList<NoteCompat> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			// 转义单引号，避免破坏查询语句
			String likeStr = searchStr.replace("'", "''");
			StringBuffer selection = new StringBuffer();
			// Each text column is matched three ways: with the term as typed, lower-cased and
			// upper-cased. Every LIKE carries escape '/'.
			selection.append("uid" + "=" + AppSettings.getUid(context) + " and (" + "note" + " like '%" + likeStr + "%' escape '/' or " + "note" + " like '%" + likeStr.toLowerCase() + "%' escape '/' or " + "note" + " like '%" + likeStr.toUpperCase() + "%' escape '/' ");
			selection.append("or " + "pill" + " like '%" + likeStr + "%' escape '/' or " + "pill" + " like '%" + likeStr.toLowerCase() + "%' escape '/' or " + "pill" + " like '%" + likeStr.toUpperCase() + "%' escape '/'");
			//检查搜索数据中是否包含一些特殊类型的关键字，做特殊处理
			searchStr = searchStr.toLowerCase();
			String key_word = context.getResources().getString(R.string.notelist_ovulation_test).toLowerCase().trim();
			// A category is added when the label contains the term, not the other way round. For
			// example, "ovu" adds the ovulation-test condition. An empty term is contained in
			// every label, so it adds every category.
			if (key_word.contains(searchStr)) {
				selection.append(" or " + "temp1" + " like '%" + "ovulation_test%'");// 排卵测试
			}
			key_word = context.getResources().getString(R.string.result_position).toLowerCase().trim();
			if (key_word.contains(searchStr)) {
				selection.append(" or " + "temp1" + " like '%" + "ovulation_test\":1%'");// 阳性
			}
			key_word = context.getResources().getString(R.string.result_negative).toLowerCase().trim();
			if (key_word.contains(searchStr)) {
				selection.append(" or " + "temp1" + " like '%" + "ovulation_test\":-1%'");// 阴性
			}
			key_word = context.getResources().getString(R.string.notelist_pill).toLowerCase().trim();
			if (key_word.contains(searchStr)) {
				selection.append(" or " + "pill" + " <> ''");// 服药
			}
			key_word = context.getResources().getString(R.string.notelist_note).toLowerCase().trim();
			if (key_word.contains(searchStr)) {
				selection.append(" or " + "note" + " <> ''");// 备注
			}
			key_word = context.getResources().getString(R.string.notelist_mood).toLowerCase().trim();
			if (key_word.contains(searchStr)) {
				selection.append(" or (" + "moods" + " <> '' and " + "moods" + " <> '#')");// 心情
			}
			key_word = context.getResources().getString(R.string.notelist_symptom).toLowerCase().trim();
			if (key_word.contains(searchStr)) {
				selection.append(" or " + "symptoms" + " <> ''");// 症状
			}
			// 匹配具体的symptoms的名字
			LinkedHashMap<Integer, String> symptom_names = AppSettings.DateUtils.getSymptomNames(context, "");
			for (int symp_id : symptom_names.keySet()) {
				String name = symptom_names.get(symp_id).toLowerCase().trim();
				if (name.contains(searchStr)) {
					// Example for id 5: "%#5:%" and "5:%". A stored "15:2" matches neither,
					// because the id is bounded by '#' or by the start of the text and by the ':'
					// after it.
					selection.append(" or " + "symptoms" + " like '%#" + symp_id + ":%'");
					selection.append(" or " + "symptoms" + " like '" + symp_id + ":%'");
				}
			}
			selection.append(")");
			//搜索数据库查询
			cursor = db.query("note", null, selection.toString(), null, null, null, "date" + " desc limit " + (startIndex - 1) * countPerPage + "," + (countPerPage + 1));
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NoteCompat note = new NoteCompat(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("uid")), cursor.getLong(cursor.getColumnIndex("date")), (cursor.getInt(cursor.getColumnIndex("intimate")) == 1), cursor.getString(cursor.getColumnIndex("note")), cursor.getString(cursor.getColumnIndex("pill")), cursor.getDouble(cursor.getColumnIndex("temperature")), cursor.getDouble(cursor.getColumnIndex("weight")), cursor.getString(cursor.getColumnIndex("symptoms")), cursor.getString(cursor.getColumnIndex("moods")), cursor.getString(cursor.getColumnIndex("temp1")));
					list.add(note);
				}
			}
			// 标注经期内的笔记
			if (list.size() > 0) {
				// The list is newest first, so its last element is the earliest time and its first
				// is the latest. Only periods in that span are fetched.
				ArrayList<PeriodCompat> periodsBetween = AppSettings.DateUtils.getPeriodsBetween(context, list.get(list.size() - 1).getTime(), list.get(0).getTime());// 在数据库中获取这段时间的经期
				for (NoteCompat item : list) {
					// Only notes with type2 below 3 are tagged. A note inside any fetched period
					// gets 1 and skips the cycle arithmetic.
					if (item.getType2() < 3) {
						boolean isPeriodDay = false;
						for (int i = 0; i < periodsBetween.size(); i++) {
							long period_begin_time = periodsBetween.get(i).getStartDate();// 经期第一天
							// The period covers its start through |getPeriodLength(true)| days
							// later, both ends included. A start at day 0 with length 5 covers
							// notes up to day 5.
							long period_end_time = periodsBetween.get(i).getStartDate() + Math.abs(periodsBetween.get(i).getPeriodLength(true)) * 86400000;// 经期最后一天
							if (item.getTime() >= period_begin_time && item.getTime() <= period_end_time) {
								isPeriodDay = true;
								break;
							}
						}
						if (isPeriodDay) {
							item.setType2(1);
							continue;
						}
						// 不在已记录经期内的笔记，按第一个周期推算
						if (AppSettings.periods.size() > 0) {
							// 第一个周期的初始位置
							long first_period_begin_time = AppSettings.DateUtils.getStartOfDay(AppSettings.periods.get(0).getStartDate());
							// 周期长度
							long cycle_off_time = AppSettings.periods.get(0).getPeriodLength() * 86400000L;
							// Example: first start at day 0, a getPeriodLength() of 28 and a day
							// offset of 4 give an offset of 5 days. A note at day 58 is in cycle
							// 2, and the limit is 56+5=61, so it gets 2. A note at day 62, or any
							// note before day 28, is left as it was.
							long offset_day_time = (AppSettings.DateUtils.getDayOffset(context) + 1) * 86400000;
							if (cycle_off_time > 0 && item.getTime() >= first_period_begin_time + cycle_off_time) {
								long cycle = (item.getTime() - first_period_begin_time) / cycle_off_time;// 这个日期属于第cycle个周期
								long history_period_day = first_period_begin_time + cycle * cycle_off_time + offset_day_time;
								if (item.getTime() < history_period_day) {
									item.setType2(2);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 29, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 检查数据库，查询数据库连接状况
	 * @param context
	 */
	public boolean checkDatabase(Context context) {
		// Returns true when the database opens both for reading and for writing. Each handle is
		// closed and set to null right away, so the finally block only cleans up after a failure.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		boolean connected = false;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				db.close();
				db = null;
			}
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.close();
				db = null;
			}
			connected = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Prefixing "" turns a null message into "null" so contains can be called. A "database
			// is locked" message still counts as connected and is not reported.
			String errorString = "" + ex.getMessage();
			if (!errorString.contains("database is locked")) {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 30, ex, "");
			} else {
				//数据库锁异常屏蔽
				connected = true;
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return connected;
	}

	/**
	 * 获取时间轴数据，限制在pageIndex分页的第pageCount数
	 * @param context
	 * @param pageCount
	 * @param pageIndex
	 * @return
	 */
	public ArrayList<NoteCompat> getTimelineNotes(Context context, int pageCount, int pageIndex) {
		// Builds one page of timeline entries, newest first. It merges periods and notes of the
		// current uid within the time span of the page, then sets type2 the same way searchNotes
		// does.
		ArrayList<NoteCompat> list = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// A note is on the timeline only if it has text, a pill entry, an ovulation test in
			// temp1, symptoms, moods, or intimate set to 1. The same condition limits both the
			// paging query and the note query below.
			String where = "uid" + "=" + AppSettings.getUid(context) + " and (" + "note" + " <> '' or " + "pill" + " <> '' or " + "temp1" + " like '%ovulation_test%' or " + "symptoms" + " <> '' or " + "moods" + " <> '' or " + "intimate" + " = 1)";
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			// 时间降序排列
			cursor = db.query(true,
					"(select " + "date" + " as 'time'" + " from " + "note" + " where " + where + " union all select " + "menses_start" + " as 'time' from " + "period" + " where " + "uid" + " = " + AppSettings.getUid(context) + ")", //The table names to compile the query
					null, //The columns to include in the result
					null, //The columns for the where clause
					null, //The values for the where clause
					null, //Don't group the rows
					null, //Don't filter by row groups
					"time desc", //The sort order
					(pageIndex - 1) * pageCount + "," + (pageCount + 1));
			// The distinct union of note dates and period starts is paged with the same 1-based
			// offset rule as searchNotes. For example, pageCount 10 and pageIndex 1 give "0,11".
			// Only the first and last times are used, as the bounds of the page.
			ArrayList<Long> timeList = new ArrayList<>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					timeList.add(cursor.getLong(cursor.getColumnIndex("time")));
				}
				cursor.close();
				cursor = null;
			}
			if (timeList.size() > 0) {
				long maxTime = timeList.get(0);
				long minTime = timeList.get(timeList.size() - 1);
				// 经期数据
				PeriodCompat period;
				NoteCompat note;
				// Each period inside the bounds becomes a placeholder note with id -1 and empty
				// fields. Its time comes from date_str in temp1 when present, otherwise from
				// menses_start. setIntimate(true) is applied to every placeholder.
				cursor = db.query("period", new String[]{"menses_start", "uid", "temp1"}, "uid" + "=" + AppSettings.getUid(context) + " and " + "menses_start" + " >= " + minTime + " and " + "menses_start" + " <= " + maxTime, null, null, null, "menses_start" + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// 防止空指针异常
						String temp_str = "" + cursor.getString(cursor.getColumnIndex("temp1"));
						note = null;
						// temp1为JSON时读取date_str
						if (temp_str.startsWith("{")) {
							try {
								JSONObject temp_json = new JSONObject(temp_str);
								String date_str = temp_json.optString("date_str", "");
								// JSON that cannot be parsed is printed and ignored, and the
								// placeholder then falls back to menses_start.
								if (!date_str.equals("")) {
									note = new NoteCompat(-1, cursor.getInt(cursor.getColumnIndex("uid")), AppSettings.DateUtils.parseDate(date_str), false, "", "", 0, 0, "", "", "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						if (note == null) {
							// 使用经期开始时间
							note = new NoteCompat(-1, cursor.getInt(cursor.getColumnIndex("uid")), cursor.getLong(cursor.getColumnIndex("menses_start")), false, "", "", 0, 0, "", "", "");
						}
						note.setIntimate(true);
						list.add(note);
					}
					cursor.close();
					cursor = null;
				}
				cursor = db.query("note", null, where + " and " + "date" + " >= " + minTime + " and " + "date" + " <= " + maxTime, null, null, null, "date" + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						//注意数据的合并操作
						note = null;
						// -1 marks "no date_str found". The note then uses its date column, as the
						// period branch does.
						long date = -1; //笔记日期
						// 防止空指针异常
						String temp_str = cursor.getString(cursor.getColumnIndex("temp1")) + "";
						// temp1为JSON时读取date_str
						if (temp_str.startsWith("{")) {
							try {
								JSONObject temp_json = new JSONObject(temp_str);
								String date_str = temp_json.optString("date_str", "");
								if (!date_str.equals("")) {
									date = AppSettings.DateUtils.parseDate(date_str);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (date == -1) {
							//普通数据
							date = cursor.getLong(cursor.getColumnIndex("date"));
						}
						// Any entry already in the list with exactly the same time is removed,
						// whether a period placeholder or a note added earlier in this loop, and
						// the new note takes its place. Times differing by even one millisecond
						// both stay.
						for (NoteCompat item : list) {
							if (item.getTime() == date) {
								note = item;
								break;
							}
						}
						if (note != null) {
							// 同一天已有记录时，用笔记替换
							list.remove(note);
						}
						NoteCompat curNote = new NoteCompat(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("uid")), date, (cursor.getInt(cursor.getColumnIndex("intimate")) == 1), cursor.getString(cursor.getColumnIndex("note")), cursor.getString(cursor.getColumnIndex("pill")), cursor.getDouble(cursor.getColumnIndex("temperature")), cursor.getDouble(cursor.getColumnIndex("weight")), cursor.getString(cursor.getColumnIndex("symptoms")), cursor.getString(cursor.getColumnIndex("moods")), cursor.getString(cursor.getColumnIndex("temp1")));
						list.add(curNote);
					}
				}
				// 重新排序
				Collections.sort(list, new Comparator<NoteCompat>() {
					@Override
					public int compare(NoteCompat o1, NoteCompat o2) {
						if (o1.getTime() < o2.getTime()) {
							return 1;
						} else if (o1.getTime() > o2.getTime()) {
							return -1;
						} else {
							return 0;
						}
					}
				});
				// 标注经期内的笔记
				ArrayList<PeriodCompat> periods = AppSettings.DateUtils.getPeriodsBetween(context, list.get(list.size() - 1).getTime(), list.get(0).getTime());// 在数据库中获取这段时间的经期
				// The label lets a period match jump straight to the next item and skip the cycle
				// arithmetic. The tagging is the same as in searchNotes.
				findPeriod:
				for (NoteCompat item : list) {
					if (item.getType2() < 3) {
						for (int i = 0; i < periods.size(); i++) {
							period = periods.get(i);
							long period_begin_time = period.getStartDate();// 经期第一天
							long period_end_time = period.getStartDate() + Math.abs(period.getPeriodLength(true)) * 86400000;// 经期最后一天
							if (item.getTime() >= period_begin_time && item.getTime() <= period_end_time) {
								item.setType2(1);
								continue findPeriod;
							}
						}
						// 不在已记录经期内的笔记，按第一个周期推算
						if (AppSettings.periods.size() > 0) {
							long first_period_begin_time = AppSettings.DateUtils.getStartOfDay(AppSettings.periods.get(0).getStartDate());// 第一个周期的初始位置
							long cycle_off_time = AppSettings.periods.get(0).getPeriodLength() * 86400000L;// 周期长度
							long offset_day_time = (AppSettings.DateUtils.getDayOffset(context) + 1) * 86400000;
							if (cycle_off_time > 0 && item.getTime() >= first_period_begin_time + cycle_off_time) {
								long cycle = (item.getTime() - first_period_begin_time) / cycle_off_time;// 这个日期属于第cycle个周期
								long history_period_day = first_period_begin_time + cycle * cycle_off_time + offset_day_time;
								if (item.getTime() < history_period_day) {
									item.setType2(2);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 32, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}

	/**
	 * 统计性生活记录
	 * @param context
	 * @return 0号元素是organsm为2的次数，1号元素是有性生活的天数
	 */
	public synchronized ArrayList<Integer> getCycleAverages(Context context) {
		// Reads the current uid's notes up to now, oldest first, and returns {count of rows with
		// organsm 2, counted days}. Both numbers are reset to 0 after an error.
		ArrayList<Integer> result = new ArrayList<>();
		int sexual_days = 0;
		int condom_action_count = 0;
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.query("note", new String[]{"date", "intimate", "temp1"}, "uid" + " = " + AppSettings.getUid(context) + " and " + "date" + " <= " + System.currentTimeMillis(), null, null, null, "date" + " asc");
			if (cursor != null) {
				boolean already = false;
				while (cursor.moveToNext()) {
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					boolean hasSex = cursor.getInt(cursor.getColumnIndex("intimate")) == 1;
					String temp = cursor.getString(cursor.getColumnIndex("temp1"));
					int condom_action = 0;
					// temp1 that is null, empty or the text "null" leaves organsm at 0. Unparsable
					// JSON is reported with code 33 and also leaves it at 0.
					if (temp != null && !temp.equals("") && !temp.equals("null")) {
						try {
							JSONObject tempJson = new JSONObject(temp);
							condom_action = tempJson.optInt("organsm", 0);
						} catch (JSONException e) {
							AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 33, e, "");
							e.printStackTrace();
						}
					}
					// Counting starts at the first row whose organsm is 1 or 2. Earlier rows are
					// ignored even if intimate is 1. Example: rows (intimate, organsm) (1,0),
					// (0,1), (1,2), (1,0) give {1, 3}.
					if (already) {
						if (hasSex) {
							sexual_days++;
						}
						if (condom_action == 2) {
							condom_action_count++;
						}
					} else {
						// 从第一条organsm为1或2的记录开始统计
						if (condom_action == 2) {
							condom_action_count++;
							sexual_days++;
							already = true;

						} else if (condom_action == 1) {
							sexual_days++;
							already = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 34, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			sexual_days = 0;
			condom_action_count = 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		result.add(condom_action_count);
		result.add(sexual_days);
		return result;
	}

	/**
	 * 计算性生活的平均间隔天数，以最近30天的结果为上限
	 * @param context
	 * @return 0号元素是全部记录的平均间隔，1号元素是organsm为2的记录的平均间隔，无数据时为-1
	 */
	public synchronized ArrayList<Integer> getCycleStatsByDays(Context context) {
		// Returns {average days between intimate rows, the same average for rows with organsm 2},
		// each -1 when there are no such rows. It walks the current uid's notes up to now, oldest
		// first. Rows with intimate not equal to 1 are skipped entirely.
		ArrayList<Integer> result = new ArrayList<>();
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int dayCount = 0;
		int intercourseCount = 0;
		int condomDayCount = 0;
		int condomCount = 0;
		int dayCountOneMonth = 0;
		int intercourseOneMonth = 0;
		int condomDayCountOneMonth = 0;
		int condomOneMonth = 0;
		try {
			ArrayList<String> groupList = new ArrayList<>();
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getReadableDatabase();
			long endDateLong = System.currentTimeMillis();
			// startDateLong is 30 days before now. Rows at or after it also feed the one-month
			// counters.
			long startDateLong = AppSettings.DateUtils.addDays(endDateLong, -30);

			String sql = "uid" + " = " + AppSettings.getUid(context) + " and " + "date" + " <= " + System.currentTimeMillis();
			cursor = db.query("note", new String[]{"date", "intimate", "temp1"}, sql, null, null, null, "date" + " asc");

			if (cursor != null) {
				boolean first_sexual = false;
				boolean first_condom = false;
				boolean one_month_first_sexual = false;
				boolean one_month_condom_action = false;
				while (cursor.moveToNext()) {
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					boolean hasSex = cursor.getInt(cursor.getColumnIndex("intimate")) == 1;
					String temp = cursor.getString(cursor.getColumnIndex("temp1"));
					int condom_action = 0;
					if (temp != null && !temp.equals("") && !temp.equals("null")) {
						try {
							JSONObject tempJson = new JSONObject(temp);
							condom_action = tempJson.optInt("organsm", 0);
						} catch (JSONException e) {
							AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 35, e, "");
							e.printStackTrace();
						}
					}
					if (hasSex) {
						// 第一次有性行为的日子到今天的天数
						if (!first_sexual) {
							// Each span runs from the first qualifying row's day to today, plus
							// one, so a first row today gives 1. Rows are counted from that first
							// row onward, the first row included.
							dayCount = AppSettings.DateUtils.getDayDiff(date, System.currentTimeMillis()) + 1;
							first_sexual = true;
						}
						if (!first_condom && condom_action == 2) {
							condomDayCount = AppSettings.DateUtils.getDayDiff(date, System.currentTimeMillis()) + 1;
							first_condom = true;
						}
						// 最近30天内第一次有性行为的日子到今天的天数
						if (!one_month_first_sexual && date >= startDateLong) {
							dayCountOneMonth = AppSettings.DateUtils.getDayDiff(date, System.currentTimeMillis()) + 1;
							one_month_first_sexual = true;
						}
						if (!one_month_condom_action && date >= startDateLong && condom_action == 2) {
							condomDayCountOneMonth = AppSettings.DateUtils.getDayDiff(date, System.currentTimeMillis()) + 1;
							one_month_condom_action = true;
						}
						if (first_sexual) {
							intercourseCount++;
						}
						if (first_condom && condom_action == 2) {
							condomCount++;
						}
						if (one_month_first_sexual) {
							intercourseOneMonth++;
						}
						if (one_month_condom_action && condom_action == 2) {
							condomOneMonth++;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (context instanceof BaseActivity) {
				((BaseActivity) context).handleException(ex);
			} else {
				AnalyticsHelper.getInstance().reportError(context, "DatabaseUtils", 36, ex, DbStatusChecker.getInstance().getDatabaseStatusSummary(context));
			}
			intercourseCount = 0;
			condomCount = 0;
			dayCount = 0;
			condomDayCount = 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// Averages are span divided by count, rounded half up. Example: a first row 100 days ago
		// and 10 rows give 101/10, which rounds to 10.
		int dayAverage = -1;
		if (intercourseCount != 0) {
			dayAverage = new BigDecimal((float) dayCount / intercourseCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}

		int dayAverage30 = -1;
		if (intercourseOneMonth != 0) {
			// A single row in the last 30 days makes the one-month average exactly 30. Otherwise
			// it is computed like the overall average: for example, 21 days over 4 rows gives 5.
			if (intercourseOneMonth == 1) {
				dayAverage30 = 30;
			} else {
				dayAverage30 = new BigDecimal((float) dayCountOneMonth / intercourseOneMonth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			}
		}
		// The overall average is lowered to the one-month average when that is smaller. With the
		// figures above, 10 becomes 5.
		if (dayAverage != -1) {
			if (dayAverage30 != -1 && dayAverage > dayAverage30) {
				dayAverage = dayAverage30;
			}
		} else {
			dayAverage = -1;
		}
		// The organsm-2 average follows the same rules, using only intimate rows whose organsm is
		// 2.
		int condomDayAverage = -1;
		if (condomCount != 0) {
			condomDayAverage = new BigDecimal((float) condomDayCount / condomCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		int condomDayAverage30 = -1;
		if (condomOneMonth != 0) {
			if (condomOneMonth == 1) {
				condomDayAverage30 = 30;
			} else {
				condomDayAverage30 = new BigDecimal((float) condomDayCountOneMonth / condomOneMonth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			}
		}
		if (condomDayAverage != -1) {
			if (condomDayAverage30 != -1 && condomDayAverage > condomDayAverage30) {
				condomDayAverage = condomDayAverage30;
			}
		} else {
			condomDayAverage = -1;
		}
		result.add(dayAverage);
		result.add(condomDayAverage);
		return result;
	}

	/**
	 * 统计一个时间范围内每种症状出现的天数，按天数降序排列
	 * @param context
	 * @param startDateStr
	 * @param stopDatStr
	 * @return
	 */
	public synchronized ArrayList<SympCompat> getSymptomStats(Context context, long startDateStr, long stopDatStr) {
		// Returns one SympCompat for each definition from CellDefinitionLoader, sorted by day
		// count. Each gets name from the "name" string resource, level from the "img" value, and
		// status from the number of days in the range whose daily note lists that symptom id.
		ArrayList<SympCompat> result = new ArrayList<>();
		CellDefinitionLoader loader = new CellDefinitionLoader(context);
		LinkedHashMap<Integer, HashMap<String, Integer>> dataMap = loader.load();
		// queryNotesByDay keeps one note per day, so getSymptomDays counts days and not notes.
		LinkedHashMap<String, NoteCompat> datas = queryNotesByDay(context, startDateStr, stopDatStr);
		for (int id : dataMap.keySet()) {
			HashMap<String, Integer> map = dataMap.get(id);
			SympCompat symp = new SympCompat();
			symp.setType(id);
			symp.setName(context.getString(map.get("name")));
			symp.setLevel(map.get("img"));
			symp.setStatus(getSymptomDays(datas, id, startDateStr).size());
			result.add(symp);
		}
		// Sorts by status, highest first. Collections.sort is stable, so ties keep the loader's
		// order.
		Collections.sort(result, new Comparator<SympCompat>() {
			@Override
			public int compare(SympCompat o1, SympCompat o2) {
				int value1 = o1.getStatus();
				int value2 = o2.getStatus();
				if (value1 < value2) {
					return 1;
				} else if (value1 > value2) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		return result;
	}

	public synchronized LinkedHashMap<Integer, Integer> getSymptomDays(HashMap<String, NoteCompat> noteList, int symptomID, long startDateStr) {
		// Returns a map from day number to symptom level for the given id. The day number is the
		// getDayDiff from startDateStr to the note, plus one. Example: symptoms "2:1#5:3" for id
		// 5, with a day difference of 3, gives {4: 3}.
		LinkedHashMap<Integer, Integer> symptomList = new LinkedHashMap<>();
		for (String key : noteList.keySet()) {
			NoteCompat note = noteList.get(key);
			String symptom = note.getCategory() == null ? "" : String.valueOf(note.getCategory());
			if (!symptom.equals("")) {
				HashMap<Integer, Integer> symptomArr = new HashMap<>();
				// StringTokenizer skips empty tokens, so a leading or doubled '#' adds no item.
				StringTokenizer st = new StringTokenizer(symptom, "#");// #连接符
				while (st.hasMoreElements()) {
					String item = st.nextElement().toString();
					// Each item is split at its last ':'. A token without ':' or with a
					// non-numeric part throws, and nothing here catches it. When an id appears
					// twice, its later level wins.
					symptomArr.put(Integer.valueOf(item.substring(0, item.lastIndexOf(":"))), Integer.valueOf(item.substring(item.lastIndexOf(":") + 1)));
				}
				if (symptomArr.containsKey(symptomID)) {
					// Notes with the same day number overwrite one another, and the note iterated
					// last is kept.
					symptomList.put(AppSettings.DateUtils.getDayDiff(startDateStr, note.getTime()) + 1, symptomArr.get(symptomID));
				}
			}
		}
		return symptomList;
	}

	// Other names the screens call these queries by.

	public UserCompat load(Context context, int uid) {
		return getUser(context, uid);
	}

	public UserCompat loadUser(Context context, int uid) {
		return getUser(context, uid);
	}

	public UserCompat loadUser(Context context, String uid) {
		// A uid that is not numeric throws NumberFormatException before any database is opened.
		return getUser(context, Integer.parseInt(uid));
	}

	public boolean save(Context context, ContentValues values, int uid) {
		return updateUser(context, values, uid);
	}

	public LinkedHashMap<String, NoteCompat> queryNotes(Context context, long startTime, long stopTime) {
		return queryNotesByDay(context, startTime, stopTime);
	}

	/**
	 * Returns null when getNoteNearDate finds no matching note.
	 */
	public NoteCompat getNote(Context context, long date, boolean checkDatabase) {
		return getNoteNearDate(context, date, checkDatabase);
	}

	public ArrayList<NoteCompat> getNotes(Context context, String selection) {
		return queryNotesWhere(context, selection);
	}

	/**
	 * getNotes with two times and getNotesInRange both return queryNotesBetween's result,
	 * including the 0 and 0 meaning "all notes".
	 */
	public ArrayList<NoteCompat> getNotes(Context context, long startTime, long stopTime) {
		return queryNotesBetween(context, startTime, stopTime);
	}

	public ArrayList<NoteCompat> getNotesInRange(Context context, long startTime, long stopTime) {
		return queryNotesBetween(context, startTime, stopTime);
	}

	public ArrayList<NoteCompat> loadNotes(Context context, int pageCount, int pageIndex) {
		return getTimelineNotes(context, pageCount, pageIndex);
	}

	public ArrayList<SympCompat> loadSymptoms(Context context, long startTime, long stopTime) {
		return getSymptomStats(context, startTime, stopTime);
	}

	public LinkedHashMap<Integer, Integer> summarizeSymptoms(HashMap<String, NoteCompat> noteList, int symptomID, long startTime) {
		return getSymptomDays(noteList, symptomID, startTime);
	}

	/**
	 * getCycleData and getIntercourseCount both return getCycleAverages' {organsm-2 count, counted
	 * days}.
	 */
	public ArrayList<Integer> getCycleData(Context context) {
		return getCycleAverages(context);
	}

	public ArrayList<Integer> getIntercourseCount(Context context) {
		return getCycleAverages(context);
	}

	/**
	 * getTemperatureData and getIntercourseRange both return getCycleStatsByDays' two interval
	 * averages. Neither reads temperature.
	 */
	public ArrayList<Integer> getTemperatureData(Context context) {
		return getCycleStatsByDays(context);
	}

	public ArrayList<Integer> getIntercourseRange(Context context) {
		return getCycleStatsByDays(context);
	}

	/**
	 * The restore option "keep the data already there" (AppSettings.RestoreCheck).
	 */
	public boolean keepExistingData(Context context) {
		return AppSettings.RestoreCheck.keepMainData(context);
	}

	public boolean isPillDisabled(Context context) {
		return AppSettings.RestoreCheck.keepPillData(context);
	}

	/**
	 * Removes the password or PIN of every user.
	 */
	public boolean clearPasswords(Context context) {
		// Sets password to the empty string on every user row, since the where clause is null.
		// Returns true once the update returns, even when no rows exist. It does not set the
		// need-sync flag, and an exception is printed and returns false without being reported.
		MainDbHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new MainDbHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("password", "");
			db.update("user", values, null, null);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Forgets the lock settings kept with the app settings.
	 */
	public void clearSecurity(Context context) {
		// Removes both keys in one edit. apply writes the preferences asynchronously, and the
		// method returns before that write finishes.
		AppSettings.getPrefs(context).edit().remove("login_mode").remove("selected_user_id").apply();
	}
}
