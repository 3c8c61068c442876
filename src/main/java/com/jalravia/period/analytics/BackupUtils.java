/*
 * Builds a backup file from the app's database, preferences and pill records, and checks it by
 * reading it back. writeBackupZip copies PC.db to a backup directory (internal first, external
 * storage as fallback) and stores the preferences in that copy. It then writes timezone,
 * generation, version and JSON record sets as small files into a temp directory, zips them, and
 * writes the zip after a three-int header into the target file. restoreZip unpacks that file again
 * and compares record counts. backupManual and autoBackup run under GlobalLock, pick the
 * generation number, and store it through markGeneration only when the result is a path rather
 * than one of the error codes ENOSPC, EROFS, ENOENT or UNKNOWN.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.common.GlobalLock;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.pill.Pill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupUtils {

    /**
     * Groups every entry of the preference map by value type into JSON arrays stored under keys
     * "1" to "5" (Integer, String, Boolean, Long, Float). Values of any other type, string sets
     * included, match no branch, so array "6" stays empty. The resulting JSON text is handed to
     * updateUserSetting together with the database path (the copied PC.db path from
     * writeBackupZip, or "" when the copy failed) and the flag, which writeBackupZip passes as its
     * isBackupPCDBEvent.
     */
    public void backupPrefs(Context mContext, DatabaseUtils dbHelper, String app_db, boolean isAutoBackUp) {
        JSONObject jsonObject = new JSONObject();
        JSONArray INTEGER = new JSONArray();
        JSONArray STRING = new JSONArray();
        JSONArray BOOLEAN = new JSONArray();
        JSONArray LONG = new JSONArray();
        JSONArray FLOAT = new JSONArray();
        JSONArray SET = new JSONArray();
        // The arrays must be registered before the loop, because each entry is appended through
        // getJSONArray; a missing key would make every entry throw JSONException.
        try {
            jsonObject.put("1", INTEGER);
            jsonObject.put("2", STRING);
            jsonObject.put("3", BOOLEAN);
            jsonObject.put("4", LONG);
            jsonObject.put("5", FLOAT);
            jsonObject.put("6", SET);
        } catch (JSONException e3) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 0, e3, "");
            e3.printStackTrace();
        }
        Map<String, ?> map = AppSettings.getPreferences(mContext).getAll();
        Set<String> key = map.keySet();
        Object o = null;
        // Each entry has its own try block, so a JSON failure on one preference is reported and
        // skipped without losing the rest.
        for (Iterator<String> iterator = key.iterator(); iterator.hasNext(); ) {
            try {
                String s = iterator.next();
                o = map.get(s);
                JSONObject jo = new JSONObject();
                jo.put("key", s);
                jo.put("value", o);
                if (o instanceof Integer) {
                    jsonObject.getJSONArray("1").put(jo);
                } else if (map.get(s) instanceof String) {
                    jsonObject.getJSONArray("2").put(jo);
                } else if (map.get(s) instanceof Boolean) {
                    jsonObject.getJSONArray("3").put(jo);
                } else if (map.get(s) instanceof Long) {
                    jsonObject.getJSONArray("4").put(jo);
                } else if (map.get(s) instanceof Float) {
                    jsonObject.getJSONArray("5").put(jo);
                }
            } catch (JSONException e1) {
                // Error code 1 is reported when the current value is non-null, 3 when it is null,
                // and 2 if the reporting call itself throws.
                if (o != null) {
                    try {
                        AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 1, e1, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 2, e, "");
                    }
                } else {
                    AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 3, e1, "");
                }
                e1.printStackTrace();
            }
        }
        String app_setting = "" + jsonObject.toString();
        dbHelper.updateUserSetting(mContext, app_setting, app_db, isAutoBackUp);
    }

    /**
     * Creates a user-requested backup file in filePath under GlobalLock, so it cannot interleave
     * with autoBackup. The file is named <pc_name>-<date>-<generation>.pc, where generation is the
     * stored one, plus one when isAutoBackUp is set. writeBackupZip always runs here with
     * isBackupPCDBEvent true, so a failed database copy still produces a file. The writeBackupZip
     * result (a path or an error code) is returned unchanged, whatever happens in the auto-copy
     * step.
     */
    public String backupManual(Context mContext, Runnable mRunnable, CycleCalculator c, DatabaseUtils dbHelper, String filePath, boolean isAutoBackUp) {
        synchronized (GlobalLock.getInstance()) {
            int generation = AppSettings.getGeneration(mContext);
            if (isAutoBackUp) {
                generation += 1;
            }

            String backup_name = mContext.getString(R.string.pc_name) + "-" + c.formatFileDate(System.currentTimeMillis()) + "-" + generation;
            File file = new File(filePath + "/" + backup_name + ".pc");

            // Two separate counters are kept, because the manual file and its auto copy each
            // resolve name clashes on their own.
            int n = 1;
            int n2 = 1;
            // Appends a suffix until the name is free. For example, if X-d-3.pc exists,
            // X-d-3(1).pc is tried, then X-d-3(2).pc, and so on.
            while (file.exists()) {
                file = new File(filePath + "/" + backup_name + "(" + n + ").pc");
                n++;
            }

            String s = writeBackupZip(mContext, file, dbHelper, generation, true, false);
            // Only in the auto case is the new generation committed, and a copy placed in the
            // auto-backup directory. Any exception there is printed and swallowed, so the manual
            // file path is still returned.
            if (isAutoBackUp) {
                try {
                    if (isSuccessResult(s)) {
                        markGeneration(mContext, c, generation);

                        // 同步生成自动备份
                        String mPath = BackupManager.getInstance().getAutoBackupDir(mContext);
                        File autoBackUpFile = new File(mPath + "/" + backup_name + ".auto.pc");

                        while (autoBackUpFile.exists()) {
                            autoBackUpFile = new File(mPath + "/" + backup_name + "(" + n2 + ").auto.pc");
                            n2++;
                        }

                        BackupManager.getInstance().copyFile(s, autoBackUpFile.getAbsolutePath());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return s;
        }
    }

    /**
     * Stores a label built from the version code and the formatted current time, then the
     * generation number. The next backupManual or autoBackup reads that generation as its base.
     */
    private void markGeneration(Context context, CycleCalculator c, int gen) {
        AppSettings.setLastGeneration(context, "lastGeneration:VersionCode_" + AppSettings.getVersionCode(context) + "_Time_" + c.formatTime(System.currentTimeMillis()));
        AppSettings.setGeneration(context, gen);
    }

    /**
     * Any string other than the four error codes counts as success, since on success
     * writeBackupZip returns a file path. r must not be null, because equals is called on it.
     */
    public boolean isSuccessResult(String r) {
        return !r.equals("ENOSPC") &&
                !r.equals("EROFS") &&
                !r.equals("UNKNOWN") &&
                !r.equals("ENOENT");
    }

    /**
     * Keeps the auto-backup directory down to one fresh .auto.pc file. It first finds the existing
     * file with the highest generation (ties go to the latest modification time). If that
     * generation is above the stored one, handleNewerBackup is called before the file is deleted.
     * All other .auto.pc files are removed, then a new file is written with generation gen + 1.
     * For example, with files at generations 3 and 5 and a stored gen of 4, handleNewerBackup
     * runs, both files go, and a -5 file is written. Returns the writeBackupZip result, or null
     * after any exception.
     */
    public String autoBackup(Context mContext, Runnable mRunnable, CycleCalculator c, DatabaseUtils dbHelper, boolean isFirst) {
        synchronized (GlobalLock.getInstance()) {
            try {
                int gen = AppSettings.getGeneration(mContext);

                File dir = new File(BackupManager.getInstance().getAutoBackupDir(mContext));
                String delPath = null;
                // delGen starts at 0, so a file whose read generation is negative is never picked.
                // A file reading 0 is still picked through the tie branch, as its modification
                // time exceeds 0.
                int delGen = 0;

                long lastModify = 0;

                if (dir.exists()) {
                    File[] listFiles = dir.listFiles();
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            if (file.getName().contains(".auto.pc")) {

                                int compareGen = BackupManager.getInstance().readGeneration(mContext, file.getAbsolutePath());

                                if (compareGen > delGen) {
                                    delGen = compareGen;
                                    delPath = file.getAbsolutePath();
                                    lastModify = file.lastModified();
                                } else if (compareGen == delGen) {
                                    if (file.lastModified() > lastModify) {
                                        delPath = file.getAbsolutePath();
                                        lastModify = file.lastModified();
                                    }
                                }
                            }
                        }
                    }
                }

                if (delPath != null) {
                    File file = new File(delPath);
                    // The generation comparison has to happen before the delete, while delPath
                    // still names the newest backup.
                    if (gen < delGen) {
                        BackupManager.getInstance().handleNewerBackup(mContext);
                    }

                    file.delete();
                }

                // The second pass removes every .auto.pc file other than delPath, which was
                // already deleted above. Only the file written below will then be left.
                if (dir.exists()) {
                    File[] listFiles2 = dir.listFiles();
                    if (listFiles2 != null) {
                        for (File file : listFiles2) {
                            if (file.getName().contains(".auto.pc")) {
                                if (!file.getAbsolutePath().equals(delPath)) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }

                String backup_name = mContext.getString(R.string.pc_name) + "-" + c.formatFileDate(System.currentTimeMillis()) + "-" + (gen + 1);

                File file = new File(BackupManager.getInstance().getAutoBackupDir(mContext) + "/" + backup_name + ".auto.pc");

                // isAuto is true here, so the auto_backup temp directory is used. isFirst is
                // passed as isBackupPCDBEvent, which decides whether a failed database copy aborts
                // the backup.
                String r = writeBackupZip(mContext, file, dbHelper, gen + 1, isFirst, true);
                if (isSuccessResult(r)) {
                    // 标记
                    markGeneration(mContext, c, gen + 1);
                }
                return r;
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 4, e, "");
                e.printStackTrace();
                Log.e("BackupUtils", "autoBackup...Exception");
            }
        }
        return null;

    }


    /**
     * Copies PC_PILL.db into the internal backup directory and confirms it with checkFile. If that
     * fails and external storage is mounted, it tries the external backup directory instead.
     * Returns the path that worked, or "" when both attempts fail.
     */
    public static String getPillDbBackupPath(Context context) {
        boolean signal = false;
        String backPath = BackupManager.getInstance().getInternalBackupDir(context) + "/PC_PILL.db";
        String src = context.getDatabasePath("PC_PILL.db").getAbsolutePath();
        if (BackupManager.getInstance().copyFile(src, backPath) && BackupManager.getInstance().checkFile(backPath)) {
            signal = true;
        }
        if (!signal) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                backPath = BackupManager.getInstance().getExternalBackupDir(context) + "/PC_PILL.db";
                if (BackupManager.getInstance().copyFile(src, backPath) && BackupManager.getInstance().checkFile(backPath)) {
                    signal = true;
                }
            }
        }
        if (!signal) {
            return "";
        }
        return backPath;
    }


    /**
     * Same fallback as getPillDbBackupPath but for PC.db, relying on copyDatabase's boolean alone
     * with no checkFile step; returns "" when neither location works.
     */
    public static String getPcDbBackupPath(Context context) {
        boolean signal = false;
        String dst = BackupManager.getInstance().getInternalBackupDir(context) + "/PC.db";
        File src = context.getDatabasePath("PC.db");
        if (BackupManager.getInstance().copyDatabase(src, dst)) {
            signal = true;
        }
        if (!signal) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                dst = BackupManager.getInstance().getExternalBackupDir(context) + "/PC.db";
                if (BackupManager.getInstance().copyDatabase(src, dst)) {
                    signal = true;
                }
            }
        }
        if (!signal) {
            return "";
        }
        return dst;
    }

    /**
     * Produces the backup file and returns its absolute path or an error code. The steps are: copy
     * PC.db; write the preferences into the copy; write the entry files into the temp directory,
     * reading users, periods and notes from the copy; delete the copy's directory; zip the temp
     * directory. The file then gets an ObjectOutputStream header, the ints -1, 1 and the header
     * value, followed by the raw zip bytes, and restoreZip checks that its record counts match
     * those just written.
     */
    private String writeBackupZip(Context mContext, File file, DatabaseUtils dbHelper, int generation, boolean isBackupPCDBEvent, boolean isAuto) {
        File tempZip;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        ObjectOutputStream oos = null;
        String backPath = null;
        boolean signal = false;
        int backupUserLength = 0;
        int backupPeriodLength = 0;
        int backupNoteLength = 0;
        int backupPillLength = 0;
        try {

            backPath = BackupManager.getInstance().getInternalBackupDir(mContext) + "/PC.db";
            File src = (mContext.getDatabasePath("PC.db"));

            //1 备份数据库文件
            if (BackupManager.getInstance().copyDatabase(src, backPath)) {
                signal = true;
            }
            if (!signal) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    backPath = BackupManager.getInstance().getExternalBackupDir(mContext) + "/PC.db";
                    if (BackupManager.getInstance().copyDatabase(src, backPath)) {
                        signal = true;
                    }
                }
            }
            // If the copy failed, backPath becomes "" so later steps read with an empty database
            // name. Without isBackupPCDBEvent the backup stops here with UNKNOWN.
            if (!signal) {
                backPath = "";
                if (isBackupPCDBEvent) {
                    // 尝试把info, generation都写进去, 只是不备份数据库
                } else {
                    Log.e("BackupUtils", "save...useOriginalDb");
                    return "UNKNOWN";
                }

            }
            // Clearing first keeps leftover entry files from an earlier run out of the zip, which
            // packs the whole temp directory.
            BackupManager.getInstance().clearTempDir(mContext, isAuto ? "auto_backup" : "backup");
            backupPrefs(mContext, dbHelper, backPath, isBackupPCDBEvent);

            // Single entries use count 1, so the temp files are named 1.timezone, 1.generation and
            // 1.info.
            writeEntry(mContext, getTimezoneInfo().getBytes(), 1, ".timezone", isAuto);
            writeEntry(mContext, String.valueOf(generation).getBytes(), 1, ".generation", isAuto);
            writeEntry(mContext, (AppSettings.getVersionCode(mContext) + " _ " + AppSettings.getVersionName(mContext)).getBytes(), 1, ".info", isAuto); // 版本

            // The returned record counts are kept for restoreZip, which fails the backup when the
            // counts read back differ.
            backupUserLength = writeUsers(mContext, dbHelper, backPath, isBackupPCDBEvent, isAuto);

            backupPeriodLength = writePeriods(mContext, dbHelper, backPath, isBackupPCDBEvent, isAuto);

            backupNoteLength = writeNotes(mContext, dbHelper, backPath, isBackupPCDBEvent, isAuto);

            backupPillLength = writePills(mContext, isBackupPCDBEvent, isAuto);

            // new File("").exists() is false, so when the copy failed no directory is deleted.
            File temp = new File(backPath);
            if (temp.exists()) {
                BackupManager.getInstance().deleteDir(temp.getParentFile());
            }

            String tempZipPath = zipBackupFiles(mContext, isAuto);
            if (tempZipPath.equals("")) {
                Log.e("BackupUtils", "save...temp_zip");
                return "UNKNOWN";
            }

            tempZip = new File(tempZipPath);

            //2 写文件
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            //文件头(-1)+version(1)+header value
            oos = new ObjectOutputStream(fos);
            // restoreZip skips exactly three ints before copying the zip bytes, so this header
            // layout and that read must change together.
            oos.writeInt(-1);
            oos.writeInt(1);
            oos.writeInt(AppSettings.getBackupHeaderValue(mContext));
            //写入zip文件
            fis = new FileInputStream(tempZip);
            byte[] buf = new byte[1024 * 8];
            int n;
            while ((n = fis.read(buf)) != -1) {
                oos.write(buf, 0, n);
            }
            oos.flush();
            fos.flush();

            // Reading the finished file back clears and reuses the same temp directory. isAuto is
            // passed as restoreZip's isFirst, which selects that directory.
            if (!restoreZip(mContext, file.getAbsolutePath(), backupUserLength, backupPeriodLength, backupNoteLength, backupPillLength, isAuto)) {
                if (file.exists()) {
                    // 清除此次备份的文件
                    file.delete();
                }
                return "UNKNOWN";

            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 5, e, "");
            String message = "" + e.getMessage();
            if (file.exists()) {
                file.delete();
                Log.e("BackupUtils", "save...file.delete");
            }

            e.printStackTrace();
            if (message.contains("EROFS") || message.contains("Read-only") ||
                    message.contains("EACCES") || message.contains("Permission denied")) {
                return "EROFS";
            } else if (message.contains("ENOSPC") || message.contains("No space left")) {
                return "ENOSPC";
            } else if (message.contains("ENOENT") || message.contains("No such file or directory")) {
                return "ENOENT";
            } else {
                return "UNKNOWN";
            }
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 5, e, "");
            String message = "" + e.getMessage();
            if (file.exists()) {
                file.delete();
                Log.e("BackupUtils", "save...file.delete");
            }
            e.printStackTrace();
            if (message.contains("EROFS") || message.contains("Read-only") ||
                    message.contains("EACCES") || message.contains("Permission denied")) {
                return "EROFS";
            } else if (message.contains("ENOSPC") || message.contains("No space left")) {
                return "ENOSPC";
            } else if (message.contains("ENOENT") || message.contains("No such file or directory")) {
                return "ENOENT";
            } else {
                return "UNKNOWN";
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                BackupManager.getInstance().clearTempDir(mContext, isAuto ? "auto_backup" : "backup");
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 6, e, "");
                e.printStackTrace();
            }
        }

    }

    /**
     * Records the default timezone as JSON: short display name, raw offset in milliseconds, and
     * the offset now, which includes daylight saving. For example, raw 3600000 with offset 7200000
     * means an extra hour is in effect. Returns "" if JSON building fails.
     */
    private String getTimezoneInfo() {
        String timezone = "";
        try {
            JSONObject json = new JSONObject();
            TimeZone tz = TimeZone.getDefault();
            json.put("displayName", tz.getDisplayName(false, TimeZone.SHORT));
            json.put("rawoffset", tz.getRawOffset());
            json.put("offset", tz.getOffset(System.currentTimeMillis()));
            timezone = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timezone;
    }

    /**
     * Reads periods through dbName (the copied database path) and writes them as one XOR-masked
     * JSON array to 1.period. The size returned becomes the expected period count in restoreZip.
     */
    private int writePeriods(Context mContext, DatabaseUtils dbHelper, String dbName, boolean isFirst, boolean isAutoBackUp) throws IOException {
        JSONArray jsArr = new JSONArray();
        ArrayList<PeriodCompat> periods = dbHelper.queryPeriods(mContext, null, dbName, isFirst);
        for (PeriodCompat p : periods) {
            jsArr.put(p.toJson());
        }
        writeEntry(mContext, xorWithKey(jsArr.toString()).getBytes(), 1, ".period", isAutoBackUp);
        return periods.size();

    }

    /**
     * Same as writePeriods for users, written to 1.user.
     */
    private int writeUsers(Context mContext, DatabaseUtils dbHelper, String dbName, boolean isFirst, boolean isAutoBackUp) throws IOException {
        JSONArray jsArr = new JSONArray();
        ArrayList<UserCompat> users = dbHelper.queryUsers(mContext, dbName, isFirst);
        for (UserCompat u : users) {
            jsArr.put(u.toJsonObject());
        }
        writeEntry(mContext, xorWithKey(jsArr.toString()).getBytes(), 1, ".user", isAutoBackUp);
        return users.size();
    }

    /**
     * Writes notes in pages of 300, one masked JSON array per non-empty page. The page count is
     * total/300 + 1: 650 notes give 3 pages (300, 300, 50) in 1.note, 2.note, 3.note. 600 notes
     * also give 3 pages, but the third is empty; since count only grows for non-empty pages, no
     * empty file is written. With zero notes no .note file exists. The sum of page sizes is
     * returned.
     */
    private int writeNotes(Context mContext, DatabaseUtils dbHelper, String dbName, boolean isFirst, boolean isAutoBackUp) throws IOException {
        int notes_length = 0;
        long totalCount = dbHelper.countNotes(mContext);
        int pages = (int) (totalCount / 300L + 1);
        int count = 0;
        for (int i = 0; i < pages; ++i) {
            JSONArray jsArr = new JSONArray();
            ArrayList<NoteCompat> notes = dbHelper.queryNotes(mContext, null, "LIMIT " + 300 + " OFFSET " + 300 * i, dbName, isFirst);
            notes_length += notes.size();
            if (notes != null && notes.size() > 0) {
                for (NoteCompat n : notes) {
                    jsArr.put(n.toJsonObject());
                }

                writeEntry(mContext, xorWithKey(jsArr.toString()).getBytes(), ++count, ".note", isAutoBackUp);
            }
        }
        return notes_length;
    }

    /**
     * Pills come from PillDao rather than the copied database, and are written to 1.pill; the
     * returned size is the expected pill count.
     */
    private int writePills(Context mContext, boolean isFirst, boolean isAutoBackUp) throws IOException {
        JSONArray jsArr = new JSONArray();
        ArrayList<Pill> pills = AppSettings.PillDao.queryAll(mContext, isFirst);
        for (Pill p : pills) {
            jsArr.put(p.toJson());
        }
        writeEntry(mContext, xorWithKey(jsArr.toString()).getBytes(), 1, ".pill", isAutoBackUp);
        return pills.size();
    }

    /**
     * Writes the bytes to <tempDir>/<count><entry>, overwriting any file already there. On failure
     * it rethrows an IOException carrying the entry, the original message, the path and the file's
     * write/read permissions, so writeBackupZip can map the cause.
     */
    private void writeEntry(Context mContext, byte[] words, int count, String entry, boolean isAutoBackUp) throws IOException {
        String tempPath = BackupManager.getInstance().getTempDir(mContext, isAutoBackUp ? "auto_backup" : "backup") + "/" + count + entry;
        File file = new File(tempPath);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(words);
            fos.flush();
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 7, e, "");
            e.printStackTrace();
            throw new IOException("BackupUtils save " + entry + " IOException:" + e.getMessage()+ "\n"+tempPath+"\n" + " write:" + file.canWrite() + "   read:" + file.canRead());
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 8, e, "");
                e.printStackTrace();
            }
        }
    }


    /**
     * Zips the whole temp directory into temp.zip inside that same directory. Returns its path, or
     * "" when zipDirectory reports failure; writeBackupZip turns that into UNKNOWN.
     */
    private String zipBackupFiles(Context mContext, boolean isAutoBackUp) {
        ZipCompressor comp = new ZipCompressor();
        String dirName = BackupManager.getInstance().getTempDir(mContext, isAutoBackUp ? "auto_backup" : "backup");
        String path = dirName + "/temp.zip";
        if (!comp.zipDirectory(mContext, dirName, path)) {
            return "";
        }
        return path;
    }

    /**
     * XORs only the even-indexed chars, cycling through the six-char key; odd indices stay
     * unchanged. For "abcd", len is 2: index 0 is XORed with key[0] and index 2 with key[1]. For
     * an odd length such as 5, len is still 2, so the last char is also left as is. Applying it
     * twice to the same string gives back the input.
     */
    public String xorWithKey(String data) {
        char[] chars = data.toCharArray();
        int len = chars.length / 2;
        char[] key = {'K', 'E', 'Y', 'K', 'E', 'Y'};
        for (int i = 0; i < len; ++i) {
            chars[i * 2] = (char) (chars[i * 2] ^ key[i % 6]);
        }
        return new String(chars);
    }

    /**
     * Verifies a written backup file. It skips the three header ints, copies the remaining bytes
     * to temp.zip in the temp directory chosen by isFirst, and unzips it. For each of .user,
     * .period, .note and .pill it decodes every matching file and sums the JSON array lengths. Any
     * count that differs from the expected value, or a directory listing that returns null, makes
     * it false and uploads a report. Exceptions also yield false.
     */
    private boolean restoreZip(final Context mContext, String mPath, int dbUsers, int dbPeriods, int dbNotes, int dbPills, boolean isFirst) {
        File backupFile;
        FileOutputStream fout = null;
        FileInputStream fin = null;
        ObjectInputStream os = null;
        boolean signal = true;
        ArrayList<String> crashMessage = new ArrayList<String>();
        crashMessage.add(mPath);
        int fileUserLength = 0;
        int filePeriodLength = 0;
        int fileNoteLength = 0;
        int filePillLength = 0;
        try {
            // Clearing first removes the entry files writeBackupZip left there, so the counts come
            // only from what was unpacked from the backup file.
            BackupManager.getInstance().clearTempDir(mContext, isFirst ? "auto_backup" : "backup");

            fin = new FileInputStream(mPath);
            os = new ObjectInputStream(fin);
            // 跳过文件头
            os.readInt();
            os.readInt();
            os.readInt();

            String tempZipPath = BackupManager.getInstance().getTempDir(mContext, isFirst ? "auto_backup" : "backup") + "/temp.zip";
            backupFile = new File(tempZipPath);
            if (!backupFile.exists()) {
                backupFile.createNewFile();
            }
            fout = new FileOutputStream(backupFile);
            byte[] buf = new byte[1024 * 8];
            int n;
            while ((n = os.read(buf)) != -1) {
                fout.write(buf, 0, n);
            }

            // The streams are closed before unzipping so temp.zip is complete on disk; the finally
            // block closes them again harmlessly.
            fout.flush();
            fout.close();
            os.close();
            fin.close();

            if (BackupManager.getInstance().unzipTemp(mContext, isFirst ? "auto_backup" : "backup")) {
                // 返回成功,统计文件中的所有记录数量
                File restoreFileDir = new File(tempZipPath).getParentFile();
                File[] files = restoreFileDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".user")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (File f : files) {
                        String filePath = f.getAbsolutePath();
                        crashMessage.add(filePath);
                        String userInfo = BackupManager.getInstance().readFile(f);
                        // A file that does not decode to a JSON array throws JSONException, which
                        // is caught below and makes the check fail.
                        fileUserLength += new JSONArray(BackupManager.getInstance().decode(userInfo)).length();
                    }
                    // Notes may span several page files, so the per-file lengths are summed first.
                    // For example, 300 + 300 + 50 must equal a dbNotes of 650. With no matching
                    // files the sum is 0, which passes when the expected count is 0.
                    if (fileUserLength != dbUsers) {
                        signal = false;
                    }
                } else {
                    signal = false;
                }

                files = restoreFileDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".period")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (File f : files) {
                        String filePath = f.getAbsolutePath();
                        crashMessage.add(filePath);
                        String userInfo = BackupManager.getInstance().readFile(f);
                        filePeriodLength += new JSONArray(BackupManager.getInstance().decode(userInfo)).length();
                    }
                    if (filePeriodLength != dbPeriods) {
                        signal = false;
                    }
                } else {
                    signal = false;
                }

                files = restoreFileDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".note")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (File f : files) {
                        String filPath = f.getAbsolutePath();
                        crashMessage.add(filPath);
                        String userInfo = BackupManager.getInstance().readFile(f);
                        fileNoteLength += new JSONArray(BackupManager.getInstance().decode(userInfo)).length();
                    }
                    if (fileNoteLength != dbNotes) {
                        signal = false;
                    }
                } else {
                    signal = false;
                }

                files = restoreFileDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".pill")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (File f : files) {
                        String filePath = f.getAbsolutePath();
                        crashMessage.add(filePath);
                        String userInfo = BackupManager.getInstance().readFile(f);
                        filePillLength += new JSONArray(BackupManager.getInstance().decode(userInfo)).length();
                    }
                    if (filePillLength != dbPills) {
                        signal = false;
                    }
                } else {
                    signal = false;
                }


            } else {
                return false;
            }
            // The report lists the backup path, every counted file, and both sets of counts.
            if (!signal) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < crashMessage.size(); i++) {
                    stringBuffer.append(crashMessage.get(i)).append("\n");
                }
                stringBuffer.append("file count: ")
                        .append("user ").append(fileUserLength)
                        .append(" period ").append(filePeriodLength)
                        .append(" note ").append(fileNoteLength)
                        .append(" pill ").append(filePillLength)
                        .append("\ndb count:")
                        .append("user ").append(dbUsers)
                        .append(" period ").append(dbPeriods)
                        .append("  note ").append(dbNotes)
                        .append("  pill ").append(dbPills);
                CrashLogger.getInstance().uploadReport(mContext, stringBuffer.toString(), false);
            }
            return signal;
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 9, e, "");
            e.printStackTrace();
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 10, e, "");
            e.printStackTrace();
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 11, e, "");
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) {
                    fout.flush();
                    fout.close();
                }
                if (os != null) {
                    os.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                AnalyticsHelper.getInstance().reportError(mContext, "BackupUtils", 12, e, "");
            }
        }
        // Only reached after one of the caught exceptions.
        return false;
    }
}
