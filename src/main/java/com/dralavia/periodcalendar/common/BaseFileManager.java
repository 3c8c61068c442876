package com.dralavia.periodcalendar.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.ExtraSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The folders and file operations of backups, restores and logs.
 * <p>
 * On external storage, under getBackupDir(): the backups (the folder picked by the user, else
 * that root) and the automatic backups (AutoBackup). In the app's own storage: the work folders of
 * a backup or restore (temp/NAME), the database copies taken while backing up or restoring
 * (dbcopy), the logs (log) and the debug files sent with feedback (debug).
 */
public abstract class BaseFileManager {

    /** The root folder of the backups on external storage. */
    public abstract String getBackupDir();

    /** Implemented by BackupManager; reads the generation stored in a backup file. */
    public abstract int readGeneration(Context context, String filePath);

    /** Creates the folder when missing and returns its path. */
    private static String folder(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---- backup folders ----

    public String getBackupDir(Context context) {
        return folder(new File(getBackupDir()));
    }

    public String getThirdBackupFolderPath(Context context) {
        return getBackupDir(context);
    }

    public String getExportDir(Context context) {
        return getBackupDir(context);
    }

    public String getExportPath(Context context) {
        return getExportDir(context);
    }

    /** The folder picked on the backup page, else the root folder. */
    public String getBackupPath(Context context) {
        String path = AppSettings.getBackupFolder(context);
        return path.equals("") ? getBackupDir(context) : folder(new File(path));
    }

    public String getBackupFolder(Context context) {
        return getBackupPath(context);
    }

    public String resolveBackupDir(Context context) {
        return getBackupPath(context);
    }

    public String getSourceDir(Context context) {
        return getBackupPath(context);
    }

    public String getBackupName(Context context) {
        return getBackupPath(context);
    }

    public String getSecondBackupFolderPath(Context context) {
        return getBackupPath(context);
    }

    /** The automatic backups (.auto.pc). */
    public String getAutoBackupDir(Context context) {
        return folder(new File(getBackupDir(), "AutoBackup"));
    }

    public String getAutoBackupFolder(Context context) {
        return getAutoBackupDir(context);
    }

    public String getBackupFolderPath(Context context) {
        return getAutoBackupDir(context);
    }

    public String getSecondaryBackupDir(Context context) {
        return getAutoBackupDir(context);
    }

    // ---- app folders ----

    /** The work folders of backups and restores. */
    public String getTempDir(Context context) {
        return folder(new File(context.getFilesDir(), "temp"));
    }

    public String getCachePath(Context context) {
        return getTempDir(context);
    }

    /** The work folder NAME (backup, auto_backup, restore, gen). */
    public String getTempDir(Context context, String name) {
        return folder(new File(getTempDir(context), name));
    }

    public String getTempFolderPath(Context context, String name) {
        return getTempDir(context, name);
    }

    /** Deletes the work folder NAME with its files. */
    public void clearTempDir(Context context, String name) {
        deleteDir(new File(new File(context.getFilesDir(), "temp"), name));
    }

    public void clearTempFolder(Context context, String name) {
        clearTempDir(context, name);
    }

    public void deleteTempFolder(Context context, String name) {
        clearTempDir(context, name);
    }

    /** Where the databases are copied while a backup or restore runs. */
    public String getInternalBackupDir(Context context) {
        return folder(new File(context.getFilesDir(), "dbcopy"));
    }

    public String getTempDbFolder(Context context) {
        return getInternalBackupDir(context);
    }

    /** The same on external storage, for when the app's storage is full. */
    public String getExternalBackupDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return folder(new File(dir != null ? dir : new File(getBackupDir()), "dbcopy"));
    }

    public String getExternalTempDbFolder(Context context) {
        return getExternalBackupDir(context);
    }

    /** crash.log and track.log. */
    public String getLogFolder(Context context) {
        return folder(new File(context.getFilesDir(), "log"));
    }

    /** debug.log and the debug archives sent with feedback. */
    public String getErrorLogFolder(Context context) {
        return folder(new File(context.getFilesDir(), "debug"));
    }

    public String getLogDir(Context context) {
        return getErrorLogFolder(context);
    }

    public String getLogDirectory(Context context) {
        return getErrorLogFolder(context);
    }

    // ---- the last backup taken before a restore ----

    public void saveBackupPath(Context context, String path) {
        ExtraSettings.getPreferences(context).edit().putString("last_backup_path", path).apply();
    }

    public void setLastBackupPath(Context context, String path) {
        saveBackupPath(context, path);
    }

    public void saveBackupCopy(Context context, String path) {
        saveBackupPath(context, path);
    }

    /** The path saveBackupPath kept, "" when none. */
    public String getLatestBackupPath(Context context) {
        return ExtraSettings.getPreferences(context).getString("last_backup_path", "");
    }

    // ---- backup files ----

    public int getBackupVersion(Context context, String filePath) {
        return readGeneration(context, filePath);
    }

    /** An automatic backup newer than the data is kept as a copy in the backup folder. */
    public void handleNewerBackup(Context context) {
        copyLatestBackup(context);
    }

    /** Implemented by BackupManager. */
    public abstract void copyLatestBackup(Context context);

    /** Removes what a restore left in its work folder. */
    public void cleanRestoredData(Context context) {
        clearTempDir(context, "restore");
    }

    /** Unzips temp.zip of the work folder NAME into that folder; false on failure. */
    public boolean unzipTempFile(Context context, String name) {
        String dir = getTempDir(context, name);
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(new File(dir, "temp.zip")));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                try {
                    copy(zip, out);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(zip);
        }
    }

    public boolean unzipTemp(Context context, String name) {
        return unzipTempFile(context, name);
    }

    /** The text of a file, "" when it cannot be read. */
    public String readFileContent(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    public String readFile(File file) {
        return readFileContent(file);
    }

    /**
     * Undoes the XOR of the backup entries (BackupUtils.xorWithKey): every second character,
     * starting with the first, XORed with "KEYKEY" in turn. Applying it twice gives the text back.
     */
    public String decodeContent(String data) {
        return new BackupUtils().xorWithKey(data);
    }

    public String decode(String data) {
        return decodeContent(data);
    }

    /** Copies src to dst, making dst's folder; false when src is missing or the copy fails. */
    public boolean copyFile(File src, String dst) {
        if (!src.exists()) {
            return false;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File target = new File(dst);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(target);
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public boolean copyFile(String src, String dst) {
        return copyFile(new File(src), dst);
    }

    public boolean copyFileByPath(String src, String dst) {
        return copyFile(src, dst);
    }

    public boolean copyDatabase(File src, String dst) {
        return copyFile(src, dst);
    }

    /** True when the file exists and is not empty. */
    public boolean checkFile(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    public boolean fileExists(File dir, String name) {
        return new File(dir, name).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    public boolean deleteFolder(File dir) {
        return deleteFile(dir);
    }

    /**
     * Searches external storage for backup files (.pc). Posts firstWhat when no storage is mounted,
     * firstWhat + 1 with each folder searched (obj) and firstWhat + 2 with the number of files
     * found in a folder (arg1). Returns folder path to its backup files.
     */
    public LinkedHashMap<String, ArrayList<String>> findBackupFolders(Context context, Handler handler, int firstWhat) {
        LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<>();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handler.sendEmptyMessage(firstWhat);
            return folders;
        }
        searchFolder(Environment.getExternalStorageDirectory(), handler, firstWhat, folders);
        return folders;
    }

    private void searchFolder(File dir, Handler handler, int firstWhat, LinkedHashMap<String, ArrayList<String>> folders) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        handler.sendMessage(Message.obtain(handler, firstWhat + 1, dir.getAbsolutePath()));
        ArrayList<String> found = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                searchFolder(file, handler, firstWhat, folders);
            } else if (file.getName().endsWith(".pc")) {
                found.add(file.getAbsolutePath());
            }
        }
        if (found.size() > 0) {
            folders.put(dir.getAbsolutePath(), found);
            handler.sendMessage(Message.obtain(handler, firstWhat + 2, found.size(), 0));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
