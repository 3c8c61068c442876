/*
 * Restores the app's data from a backup stream or file, in either a zipped format or an older
 * serialized-object format, and reports the outcome as an int code. restoreFromFile first copies
 * PC.db aside, then hands an open stream to restoreFromStream, and copies the saved databases back
 * when the result is not 0. restoreFromStream detects the format from the first int, runs under
 * the GlobalLock object, and sends zipped data through the restore temp folder into
 * restoreDatabase, which feeds each unzipped file to one of the parse methods. After a successful
 * restore, the restored user's setting string replaces the shared preferences through
 * restorePreferences, and the generation, pro flags and caches are updated. findLatestBackup and
 * findNewestBackup pick the auto backup with the highest version and then the latest time, and
 * BackupInputStream limits which classes deserialization may load.
 */
package com.jalravia.period.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dralavia.periodcalendar.common.GlobalLock;
import com.dralavia.periodcalendar.db.MainDbHelper;
import com.dralavia.periodcalendar.db.PillDbHelper;
import com.dralavia.periodcalendar.model.Note;
import com.dralavia.periodcalendar.model.Period;
import com.dralavia.periodcalendar.model.User;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.pill.Pill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One candidate backup file found during a search: its absolute path, the version BackupManager
 * reads from it, and its last-modified time. findNewestBackup builds these and findLatestBackup
 * compares them, version first and time second.
 */
class BackupFileInfo {
        private String path;
        private int version;
        private long lastModified;
        public BackupFileInfo(String path, int version, long lastModified) {
            this.path = path;
            this.version = version;
            this.lastModified = lastModified;
        }
        public String getPath() {
            return path;
        }
        public int getVersion() {
            return version;
        }
        public long getLastModified() {
            return lastModified;
        }
    }

/**
 * Has no fields, so every method works only on its arguments and on app-wide singletons and
 * settings.
 */
public class RestoreUtils {
    /**
     * 从流中恢复数据
     *
     * @return -1:未知原因失败 0:成功 1:版本过高 2:不是备份文件或损坏, 3:os权限不足, 4:os空间不足, 5:os找不到文件
     */
    @SuppressWarnings("unchecked")
    public int restoreFromStream(Context activity, Runnable runnable, DatabaseUtils databaseUtils, InputStream fileStream, boolean restoreDB) {
        // The whole restore, including the temp folder cleanup in the finally block, runs inside
        // this block, so any caller holding the same lock object waits until it is done.
        synchronized (GlobalLock.getLock()) {
            // The generation before the restore. It is written back later when the backup supplies
            // no non-zero generation, so a successful restore does not reset it to 0 unless it was
            // already 0.
            int oriGeneration = AppSettings.getGeneration(activity);
            try {
                // BackupInputStream limits which classes readObject may load; the header ints read
                // next need no class lookup.
                ObjectInputStream ois = new BackupInputStream(fileStream);
                // -1 marks the zipped backup format, which is followed by its version and the uid
                int uid = ois.readInt();
                boolean success;
                int generation = 0;
                if (uid == -1) {
                    int backupVersion = ois.readInt();
                    // Only zipped-format versions up to 1 are understood. A newer version closes
                    // both streams and returns 1 before any database or preference is touched.
                    if (backupVersion > 1) {
                        ois.close();
                        fileStream.close();
                        return 1;
                    }
                    uid = ois.readInt();
                    // The restore temp folder is emptied first so that files left by an earlier
                    // run can't be matched by the extension filters below.
                    BackupManager.getInstance().deleteTempFolder(activity, "restore");
                    String unzippedPath = BackupManager.getInstance().getTempFolderPath(activity, "restore");
                    String zipFilePath = unzippedPath + "/temp.zip";
                    File f = new File(zipFilePath);
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    // Everything after the three header ints is the zip archive itself. It is
                    // copied to temp.zip in 8 KB chunks until read returns -1 at the end of the
                    // stream.
                    FileOutputStream unzippedStream = new FileOutputStream(f);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = ois.read(buffer)) != -1) {
                            unzippedStream.write(buffer, 0, count);
                        }
                        unzippedStream.flush();
                    } finally {
                        unzippedStream.close();
                    }
                    // Nothing more is read from either stream, so both are closed before
                    // unzipping.
                    ois.close();
                    fileStream.close();
                    // A failed unzip returns -1 at once; the finally block still removes the temp
                    // folder.
                    if (!BackupManager.getInstance().unzipTempFile(activity, "restore")) {
                        return -1;
                    }

                    File dbFolder = new File(unzippedPath);
                    // The unzipped folder is listed once per extension, and each array holds every
                    // file whose name ends in that suffix, so one kind of data may be spread over
                    // several files. listFiles yields null if the folder can't be listed, and
                    // restoreDatabase skips null arrays.
                    File[] userFiles = dbFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".user")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    File[] periodFiles = dbFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".period")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    File[] noteFiles = dbFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".note")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    File[] pillFiles = dbFolder.listFiles(new java.io.FilenameFilter() {
                        @Override
                        public boolean accept(java.io.File dir, String filename) {
                            if (filename.endsWith(".pill")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    File[] generationFiles = dbFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".generation")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    File[] timezoneFiles = dbFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".timezone")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    File[] fileInfoFiles = dbFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".info")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // The .info and .timezone files are only written to the log; they don't affect
                    // what is restored.
                    if (fileInfoFiles != null && fileInfoFiles.length > 0) {
                        for (File fileInfoFile : fileInfoFiles) {
                            String jsonString = BackupManager.getInstance().readFileContent(fileInfoFile);
                            if (jsonString != null) {
                                Log.e("backupFileInfo", jsonString);
                            }
                        }
                    }
                    if (timezoneFiles != null && timezoneFiles.length > 0) {
                        for (File timezoneFile : timezoneFiles) {
                            String jsonString = BackupManager.getInstance().readFileContent(timezoneFile);
                            if (jsonString != null) {
                                Log.e("backupFileTimezone", jsonString);
                            }
                        }
                    }

                    // restoreDB is passed as restoreDatabase's clearOldData flag, which decides
                    // whether the RestoreCheck keep settings are consulted before the tables are
                    // emptied.
                    success = restoreDatabase(activity, periodFiles, userFiles, noteFiles, pillFiles, restoreDB);

                    if (success) {
                        int newVersion = 0;
                        // When several .generation files hold a number, the one listed last wins,
                        // and empty content leaves 0. Example: files holding "7" and "" give 7.
                        // Non-numeric content makes parseInt throw, and the generic catch then
                        // returns -1.
                        if (generationFiles.length > 0) {
                            for (File generationFile : generationFiles) {
                                String jsonString = BackupManager.getInstance().readFileContent(generationFile);
                                if (jsonString != null && !jsonString.equals("")) {
                                    newVersion = Integer.parseInt(jsonString);
                                }
                            }
                        } else {
                            // With no .generation file, cleanRestoredData runs, as it also does
                            // after every old-format restore.
                            BackupManager.getInstance().cleanRestoredData(activity);
                        }
                        generation = newVersion;
                    }
                    BackupManager.getInstance().deleteTempFolder(activity, "restore");
                } else {
                    // Old format: the first int was the uid itself, and any value other than -1,
                    // including 0, leads here. Three serialized lists follow in a fixed order
                    // (periods, users, notes); each is copied into its compat type and then
                    // cleared.
                    ArrayList<Period> v1Periods = (ArrayList<Period>) ois.readObject();
                    ArrayList<PeriodCompat> periods = new ArrayList<>();
                    for (Period period : v1Periods) {
                        periods.add(new PeriodCompat(period.getStartDate(), period.getCycleLength(),
                                period.getPeriodLength(), period.getFlowLevel(), period.isPredicted()));
                    }
                    v1Periods.clear();
                    ArrayList<User> v1Users = (ArrayList<User>) ois.readObject();
                    ArrayList<UserCompat> users = new ArrayList<>();
                    for (User user : v1Users) {
                        users.add(new UserCompat(user.getUid(), user.getUsername(), user.getPassword(), user.getEmail(),
                                user.getQuestion(), user.getAnswer(), user.getSetting(), ""));
                    }
                    v1Users.clear();
                    ArrayList<Note> v1Notes = (ArrayList<Note>) ois.readObject();
                    ArrayList<NoteCompat> notes = new ArrayList<>();
                    for (Note note : v1Notes) {
                        notes.add(new NoteCompat(note.getType(), note.getDate(), note.isReminded(), note.getTitle(),
                                note.getContent(), note.getAmount(), note.getRatio(), note.getCategory(), note.getRemark()));
                    }
                    v1Notes.clear();

                    ois.close();
                    fileStream.close();

                    // Old-format data is written through DatabaseUtils.restoreBackup instead of
                    // restoreDatabase, with the same restoreDB flag.
                    success = databaseUtils.restoreBackup(activity, periods, users, notes, restoreDB);
                    BackupManager.getInstance().cleanRestoredData(activity);
                }
                // The steps below run only on success. The uid from the header becomes the current
                // uid, and that user's stored setting string replaces all shared preferences; if
                // no such user is found, the preferences are left as they are.
                if (success) {
                    AppSettings.setUid(activity, uid);
                    User user = databaseUtils.getUser(activity, uid);
                    if (user != null) {
                        restorePreferences(activity, user.getSetting());
                    }

                    AppSettings.reloadPeriods(activity);

                    // Example: a backup generation of 0 with oriGeneration 5 writes 5 back, while
                    // a backup generation of 9 writes 9.
                    if (generation == 0) {
                        AppSettings.setGeneration(activity, oriGeneration);
                    } else {
                        AppSettings.setGeneration(activity, generation);
                    }
                    // Both pro flags are marked invalid and both caches are updated after the data
                    // has changed.
                    AppSettings.setProListValid(activity, false);
                    AppSettings.setProStatusValid(activity, false);

                    NotificationHelper.getInstance().updatePeriodCache(activity, true);
                    AlarmScheduler.getInstance().updatePillCache(activity, true);
                }
                if (!success) {
                    return -1;
                }
                return 0;
            } catch (FileNotFoundException e) {
                AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 0, e, "");
                e.printStackTrace();
                return -1;
            } catch (StreamCorruptedException e) {
                AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 1, e, "");
                e.printStackTrace();
                return 2;
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 2, e, "");
                e.printStackTrace();
                // The OS error is found by matching errno names or their text in the message, and
                // the "" + prefix turns a null message into "null" so contains can't fail.
                // Example: "write failed: ENOSPC (No space left on device)" returns 4. An
                // InvalidClassException from BackupInputStream also reaches this catch.
                String errorMessage = "" + e.getMessage();
                if (errorMessage.contains("EROFS") || errorMessage.contains("Read-only")
                        || errorMessage.contains("EACCES") || errorMessage.contains("Permission denied")) {
                    return 3;
                } else if (errorMessage.contains("ENOSPC") || errorMessage.contains("No space left")) {
                    return 4;
                } else if ((errorMessage.contains("ENOENT")) || errorMessage.contains("No such file or directory")) {
                    return 5;
                } else {
                    return -1;
                }
            } catch (ClassNotFoundException e) {
                AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 3, e, "");
                e.printStackTrace();
                return -1;
            }
            catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 9, e, "");
                e.printStackTrace();
                return -1;
            } finally {
                // Runs on every exit, including the early returns above, so the restore temp
                // folder is removed again even on the success path, where it was already deleted
                // once.
                BackupManager.getInstance().deleteTempFolder(activity, "restore");
            }
        }
    }

    /**
     * Wraps restoreFromStream with a rollback. A copy of PC.db is made first, and when the result
     * is not 0, that copy and the pill database backup (if BackupUtils gives a path) are copied
     * back over the live files. Returns restoreFromStream's code, or -1 for a null path or a file
     * that can't be opened.
     */
    public int restoreFromFile(Context activity, Runnable runnable, DatabaseUtils databaseUtils, String filePath) {
        if (filePath == null) {
            return -1;
        }
        FileInputStream fis = null;
        try {
            // The copy goes to the internal temp DB folder first. Only if that copy returns false
            // and external storage is mounted is the external temp folder tried, and oldDBExists
            // records whether either copy succeeded.
            String externalDBPath = BackupManager.getInstance().getTempDbFolder(activity) + "/PC.db";
            File internalDB = activity.getDatabasePath("PC.db");
            boolean oldDBExists = BackupManager.getInstance().copyFile(internalDB, externalDBPath);
            if (!oldDBExists && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                externalDBPath = BackupManager.getInstance().getExternalTempDbFolder(activity) + "/PC.db";
                oldDBExists = BackupManager.getInstance().copyFile(internalDB, externalDBPath);
            }
            String externalPillDBPath = BackupUtils.getPillDbBackupPath(activity);
            fis = new FileInputStream(filePath);
            // oldDBExists becomes restoreDB, so in the zipped format the RestoreCheck keep
            // settings are consulted only when a rollback copy of PC.db exists; otherwise the
            // tables are always emptied before inserting.
            int result = restoreFromStream(activity, runnable, databaseUtils, fis, oldDBExists);
            File backupDB = new File(externalDBPath);
            // Example: result 2 with a copy made puts the old PC.db back, while result 0 leaves
            // the restored database in place.
            if (oldDBExists && result != 0) {
                BackupManager.getInstance().copyFile(backupDB, internalDB.getAbsolutePath());
            }
            // An empty path from BackupUtils means there is no pill database copy to put back.
            if (result != 0 && !externalPillDBPath.equals("")) {
                BackupManager.getInstance().copyFileByPath(externalPillDBPath, activity.getDatabasePath("PC_PILL.db")
                        .getAbsolutePath());
            }
            // The whole parent folder of the copy is deleted, not just the file, whether or not
            // the restore succeeded.
            if (backupDB.exists()) {
                File tempFolder = backupDB.getParentFile();
                BackupManager.getInstance().deleteFolder(tempFolder);
            }
            return result;
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 4, e, "");
            e.printStackTrace();
            return -1;
        } finally {
            // Closing here covers every exit path; a second close of a FileInputStream already
            // closed by restoreFromStream has no effect.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 5, e, "");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one PeriodCompat per array element. An element that isn't a JSON object is skipped
     * with a stack trace, so the result can be shorter than the array. Keys go to setters exactly
     * as written below, e.g. "period" to setCycleLength and "uid" to setFlowLevel.
     */
    public ArrayList<PeriodCompat> parsePeriods(JSONArray array) {
        ArrayList<PeriodCompat> periods = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                PeriodCompat period = new PeriodCompat();
                // A non-empty date_str takes precedence and is parsed as a date. Otherwise the
                // numeric start is read (0 when absent) and moved to hour 12 by adjustToHour.
                String dateStr = object.optString("date_str", "");
                if (!dateStr.equals("")) {
                    long date = AppSettings.DateUtils.parseDate(dateStr);
                    period.setStartDate(date);
                } else {
                    long date = object.optLong("start");
                    date = AppSettings.DateUtils.adjustToHour(date, 12);
                    period.setStartDate(date);
                }
                period.setCycleLength(object.optInt("period"));
                period.setPeriodLength(object.optInt("cycle"));
                // optBoolean accepts only boolean or "true"/"false" values, so a pregnancy stored
                // as the number 1 reads as false here, and the optInt check then sets it. Example:
                // {"pregnancy":1} and {"pregnancy":true} both end up predicted, while
                // {"pregnancy":0} does not.
                period.setPredicted(object.optBoolean("pregnancy"));
                if (object.optInt("pregnancy") == 1) {
                    period.setPredicted(true);
                }
                period.setFlowLevel(object.optInt("uid"));
                period.setPregnancyDate(object.optInt("pregnancy_date"));
                periods.add(period);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return periods;
    }

    /**
     * NoteCompat's JSON constructor does the field mapping; a JSONException skips only that
     * element.
     */
    public ArrayList<NoteCompat> parseNotes(JSONArray array) {
        ArrayList<NoteCompat> notes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                notes.add(new NoteCompat(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notes;
    }

    /**
     * Missing keys become empty strings or 0 through the opt getters, and the username comes from
     * "name". An element that isn't an object is skipped.
     */
    public ArrayList<UserCompat> parseUsers(JSONArray array) {
        ArrayList<UserCompat> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                UserCompat user = new UserCompat();
                user.setAnswer(object.optString("answer"));
                user.setEmail(object.optString("email"));
                user.setPassword(object.optString("password"));
                user.setQuestion(object.optString("question"));
                user.setSetting(object.optString("setting"));
                user.setUid(object.optInt("uid"));
                user.setUsername(object.optString("name"));
                user.setPwdType(object.optInt("pwdType"));
                users.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /**
     * Every key has an explicit default, so a sparse object still yields a Pill. Start and end
     * dates are moved to hour 12 like period starts, and pill_type_json goes to loadFromJson
     * together with the context.
     */
    public ArrayList<Pill> parsePills(Context context, JSONArray array) {
        ArrayList<Pill> pills = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Pill pill = new Pill();
                pill.setId(object.optLong("_id", 0L));
                pill.setUid(object.optLong("uid", 0L));
                pill.setName(object.optString("name", ""));
                pill.setClassify(object.optInt("classify", 0));
                pill.setDate(object.optLong("date", 0L));
                pill.setMemo(object.optString("memo", ""));
                pill.setPillExtensionJson(object.optString("pill_extension_json", ""));
                pill.setNotificationSwitch(object.optInt("notification_switch", 0));
                pill.setStartDate(AppSettings.DateUtils.adjustToHour(object.optLong("start_date", 0L), 12));
                pill.setEndDate(AppSettings.DateUtils.adjustToHour(object.optLong("end_date", 0L), 12));
                pill.setPillType(object.optInt("pill_type", 0));
                pill.loadFromJson(context, object.optString("pill_type_json", ""));
                pills.add(pill);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pills;
    }

    /**
     * Replaces every app preference with those encoded in a user's setting string. The old values
     * are cleared and applied first, so a null or empty string leaves the preferences empty rather
     * than unchanged.
     */
    public void restorePreferences(Context context, String jsonPref) {
        SharedPreferences prefs = AppSettings.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        if (jsonPref == null || jsonPref.equals("")) {
            return;
        }
        prefs = AppSettings.getPreferences(context);
        editor = prefs.edit();
        try {
            // The root object's keys "1" to "5" hold arrays of {key, value} pairs for int, string,
            // boolean, long and float values, and absent groups are skipped. Example:
            // {"3":[{"key":"x","value":true}]} puts only the boolean x.
            JSONObject rootObject = new JSONObject(jsonPref);
            JSONArray array = new JSONArray();
            if (rootObject.has("1")) {
                array = rootObject.getJSONArray("1");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // last_period_modify_time sits in the int group but is stored as a long, since
                    // getInt would truncate a large number.
                    if (object.getString("key").equals("last_period_modify_time")) {
                        editor.putLong(object.getString("key"), object.getLong("value"));
                    } else {
                        editor.putInt(object.getString("key"), object.getInt("value"));
                    }
                }
            }
            if (rootObject.has("2")) {
                array = rootObject.getJSONArray("2");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    editor.putString(object.getString("key"), object.getString("value"));
                }
            }
            if (rootObject.has("3")) {
                array = rootObject.getJSONArray("3");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    editor.putBoolean(object.getString("key"), object.getBoolean("value"));
                }
            }
            if (rootObject.has("4")) {
                array = rootObject.getJSONArray("4");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    editor.putLong(object.getString("key"), object.getLong("value"));
                }
            }
            if (rootObject.has("5")) {
                array = rootObject.getJSONArray("5");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // JSON numbers are read as doubles and narrowed to float.
                    editor.putFloat(object.getString("key"), (float) object.getDouble("value"));
                }
            }
            // commit writes synchronously. If any entry throws a JSONException first, nothing from
            // this editor is written, but the earlier clear has already been applied.
            editor.commit();
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "RestoreUtils", 6, e, "");
            e.printStackTrace();
        }
    }

    /**
     * 恢复数据库内容
     */
    public boolean restoreDatabase(Context activity, File[] periodFiles, File[] userFiles, File[] noteFiles, File[] pillFiles, boolean clearOldData) {
        // Works in two phases: the period, user and note tables of the main database in one
        // transaction, then the pill database in another. The result depends only on the main
        // phase, which returns false if it throws; a pill phase failure is reported with code 8
        // and still returns true.
        MainDbHelper mainDatabaseHelper = null;
        SQLiteDatabase db = null;
        try {
            // Old rows are kept only when clearOldData is true and RestoreCheck.keepMainData
            // returns true; in every other case each table is emptied just before its rows are
            // inserted.
            boolean keepOldData = false;

            if (clearOldData) {
                keepOldData = AppSettings.RestoreCheck.keepMainData(activity);
            }

            mainDatabaseHelper = new MainDbHelper(activity);
            db = mainDatabaseHelper.getWritableDatabase();

            // The deletes and inserts below are not committed until setTransactionSuccessful and
            // endTransaction have both run.
            db.beginTransaction();
            ContentValues values;
            ArrayList<PeriodCompat> periods;
            ArrayList<UserCompat> users;
            ArrayList<NoteCompat> notes;

            if (!keepOldData) {
                db.delete("period", null, null);
            }
            if (periodFiles != null) {
                for (int i = 0; i < periodFiles.length; i++) {
                    File periodFile = periodFiles[i];
                    // Each file is read, passed through decodeContent and parsed as a JSON array.
                    // A file that can't be parsed throws a JSONException, which ends the whole
                    // main phase with false.
                    String periodJson = BackupManager.getInstance().readFileContent(periodFile);
                    periodJson = BackupManager.getInstance().decodeContent(periodJson);
                    JSONArray jsonArray = new JSONArray(periodJson);
                    periods = parsePeriods(jsonArray);
                    for (PeriodCompat period : periods) {
                        values = new ContentValues();
                        // menses_length takes getPeriodLength(true) and period_length takes
                        // getPeriodLength(), while temp1 stores the full JSON of the record.
                        values.put("menses_start", period.getStartDate());
                        values.put("menses_length", period.getPeriodLength(true));
                        values.put("period_length", period.getPeriodLength());
                        values.put("uid", period.getFlowLevel());
                        values.put("pregnancy", period.isPredicted() ? 1 : 0);
                        values.put("temp1", period.toJsonString());
                        db.insert("period", null, values);
                        values.clear();
                    }
                    periods.clear();
                }
            }

            if (!keepOldData) {
                db.delete("user", null, null);
            }
            if (userFiles != null) {
                for (int i = 0; i < userFiles.length; i++) {
                    File userFile = userFiles[i];
                    String userJson = BackupManager.getInstance().readFileContent(userFile);
                    userJson = BackupManager.getInstance().decodeContent(userJson);
                    JSONArray jsonArray = new JSONArray(userJson);
                    users = parseUsers(jsonArray);
                    for (UserCompat user : users) {
                        values = new ContentValues();
                        values.put("uid", user.getUid());
                        values.put("answer", user.getAnswer());
                        values.put("email", user.getEmail());
                        values.put("password", user.getPassword());
                        values.put("question", user.getQuestion());
                        values.put("setting", user.getSetting());
                        values.put("username", user.getUsername());
                        // temp1 holds the toPrefsJson output next to the raw setting string that
                        // restorePreferences later reads.
                        values.put("temp1", user.toPrefsJson());
                        db.insert("user", null, values);
                        values.clear();
                    }
                    users.clear();
                }
            }

            if (!keepOldData) {
                db.delete("note", null, null);
            }
            if (noteFiles != null) {
                for (int i = 0; i < noteFiles.length; i++) {
                    File noteFile = noteFiles[i];
                    String noteJson = BackupManager.getInstance().readFileContent(noteFile);
                    noteJson = BackupManager.getInstance().decodeContent(noteJson);
                    JSONArray jsonArray = new JSONArray(noteJson);
                    notes = parseNotes(jsonArray);
                    for (NoteCompat note : notes) {
                        values = new ContentValues();
                        // Note columns take the NoteCompat getters exactly as mapped here, with
                        // temp1 holding the record's full JSON.
                        values.put("uid", note.getType());
                        values.put("date", note.getDate());
                        values.put("intimate", note.isReminded() ? 1 : 0);
                        values.put("note", note.getTitle());
                        values.put("pill", note.getContent());
                        values.put("temperature", note.getAmount());
                        values.put("weight", note.getRatio());
                        values.put("symptoms", note.getCategory());
                        values.put("moods", note.getRemark());
                        values.put("temp1", note.toJsonString());
                        db.insert("note", null, values);
                        values.clear();
                    }
                    notes.clear();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 7, e, "");
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
            if (mainDatabaseHelper != null) {
                mainDatabaseHelper.close();
            }
        }

        SQLiteDatabase pillDB = null;
        PillDbHelper pillDbHelper = null;

        try {
            // As in the main phase, pill rows are kept only when clearOldData is true and
            // keepPillData returns true. Otherwise both pill and pill_record are emptied, though
            // only pill receives new rows.
            boolean clearOldPill = false;
            if (clearOldData) {
                clearOldPill = AppSettings.RestoreCheck.keepPillData(activity);
            }

            pillDbHelper = new PillDbHelper(activity);
            pillDB = pillDbHelper.getWritableDatabase();
            pillDB.beginTransaction();

            ContentValues values;
            ArrayList<Pill> pills;

            if (!clearOldPill) {
                pillDB.delete("pill", null, null);
                pillDB.delete("pill_record", null, null);
            }
            if (pillFiles != null) {
                for (int i = 0; i < pillFiles.length; i++) {
                    File pillFile = pillFiles[i];
                    String noteJson = BackupManager.getInstance().readFileContent(pillFile);
                    noteJson = BackupManager.getInstance().decodeContent(noteJson);
                    JSONArray jsonArray = new JSONArray(noteJson);
                    pills = parsePills(activity, jsonArray);
                    for (Pill pill : pills) {
                        values = new ContentValues();
                        // _id is inserted explicitly, so restored pills keep the ids from the
                        // backup.
                        values.put("_id", pill.getId());
                        values.put("uid", pill.getUid());
                        values.put("name", pill.getName());
                        values.put("classify", pill.getClassify());
                        values.put("date", pill.getDate());
                        values.put("memo", pill.getMemo());
                        values.put("pill_extension_json", pill.getPillExtensionJson());
                        values.put("notification_switch", pill.getNotificationSwitch());
                        values.put("start_date", pill.getStartDate());
                        values.put("end_date", pill.getEndDate());
                        values.put("pill_type", pill.getPillType());
                        values.put("pill_type_json", pill.getPillTypeJson());
                        pillDB.insert("pill", null, values);
                        values.clear();
                    }
                    pills.clear();
                }
            }

            pillDB.setTransactionSuccessful();
            pillDB.endTransaction();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "RestoreUtils", 8, e, "");
            e.printStackTrace();
            return true;
        } finally {
            if (pillDB != null && pillDB.isOpen()) {
                pillDB.close();
            }
            if (pillDbHelper != null) {
                pillDbHelper.close();
            }
        }

        return true;
    }

    /**
     *  获取最新的自动备份文件路径, 没有文件返回为null
     */
    public String findLatestBackup(Context activity) {
        // Takes the best candidate from each of the three backup folders and compares them: a
        // higher version wins, and between equal versions the later modification time wins. If
        // both tie, the folder checked first is kept. Returns null when no folder has a matching
        // file. Example: (v2, t100) and (v2, t200) give the second, and a later (v3, t50) beats
        // both.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(BackupManager.getInstance().getBackupFolderPath(activity));
        paths.add(BackupManager.getInstance().getSecondBackupFolderPath(activity));
        paths.add(BackupManager.getInstance().getThirdBackupFolderPath(activity));

        BackupFileInfo newestBackupFile = null;
        for (int i = 0; i < paths.size(); i++) {
            BackupFileInfo backupFile = findNewestBackup(activity, paths.get(i));
            if (backupFile != null) {
                if (newestBackupFile == null) {
                    newestBackupFile = backupFile;
                } else {
                    if (backupFile.getVersion() > newestBackupFile.getVersion()) {
                        newestBackupFile = backupFile;
                    } else if (backupFile.getVersion() == newestBackupFile.getVersion() &&
                            backupFile.getLastModified() > newestBackupFile.getLastModified()) {
                        newestBackupFile = backupFile;
                    }
                }
            }
        }

        String backupFilePath = null;
        if (newestBackupFile != null) {
            backupFilePath = newestBackupFile.getPath();
        }
        return backupFilePath;
    }

    /**
     * Chooses within one folder, using the same ordering as findLatestBackup, among files whose
     * names contain auto.pc. A missing or unlistable folder yields null.
     */
    private BackupFileInfo findNewestBackup(Context activity, String targetPath) {
        BackupFileInfo backupFile = null;
        File folder = new File(targetPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().contains("auto.pc")) {
                        int version = BackupManager.getInstance().getBackupVersion(activity, file.getAbsolutePath());
                        if (backupFile == null) {
                            backupFile = new BackupFileInfo(file.getAbsolutePath(), version, file.lastModified());
                        } else {
                            if (version > backupFile.getVersion()) {
                                backupFile = new BackupFileInfo(file.getAbsolutePath(), version, file.lastModified());
                            } else if (version == backupFile.getVersion() && file.lastModified() > backupFile.getLastModified()) {
                                backupFile = new BackupFileInfo(file.getAbsolutePath(), version, file.lastModified());
                            }
                        }
                    }
                }
            }
        }
        return backupFile;
    }

    /**
     * Reads a backup file. It resolves no class but the lists of periods, users and notes that an
     * old-format backup holds.
     */
    public static class BackupInputStream extends ObjectInputStream {
        public BackupInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Allows only exact names: ArrayList and the three old model classes. Any other class
            // in the stream raises InvalidClassException, an IOException, without
            // super.resolveClass ever being called for it.
            String name = desc.getName();
            if (!name.equals(ArrayList.class.getName()) && !name.equals(Period.class.getName())
                    && !name.equals(User.class.getName()) && !name.equals(Note.class.getName())) {
                throw new InvalidClassException(name, "not a class of a backup");
            }
            return super.resolveClass(desc);
        }
    }
}
