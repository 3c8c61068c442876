/*
 * Copies the newest automatic backup into the user backup folder, and reads the generation number
 * stored inside a backup file. copyLatestBackup scans the auto-backup folder, asks readGeneration
 * about each candidate, and keeps the highest generation, using the newest modification time on
 * ties. It then copies that file under a name that does not clash with files already in the backup
 * folder. readGeneration unpacks a file's zipped payload into the gen temp folder, reads its
 * .generation entry and clears the folder again, recording in AppSettings which file it is
 * reading. The folder helpers are inherited from BaseFileManager, and the backup root comes from
 * getBackupDir.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dralavia.periodcalendar.common.BaseFileManager;
import com.jalravia.period.database.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;

public class BackupManager extends BaseFileManager {

    private static BackupManager instance;

    public static synchronized BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    // 复制最新的自动备份并命名，写入到 backup 文件夹下
    public void copyLatestBackup(Context context) {
        String path = getAutoBackupFolder(context);
        File f = new File(path);
        String startPath = null;
        String fileName = null;
        if (f.exists()) {
            File[] fs = f.listFiles();

            if (fs != null) {
                // Both generation and lastModifyTime start at 0, so a file whose generation reads
                // as 0 can still win, on modification time alone. Example: generations 3, 5 and 5
                // pick whichever of the two 5s was modified later.
                int generation = 0;
                long lastModifyTime = 0;
                for (File file : fs) {
                    String name = file.getName();
                    // Only names containing .auto.pc are candidates, and each one is fully
                    // unzipped by readGeneration, so the scan costs one unpack per file.
                    if (name.contains(".auto.pc")) {
                        int gen = readGeneration(context, file.getAbsolutePath());
                        if (gen > generation) {
                            generation = gen;
                            lastModifyTime = file.lastModified();
                            startPath = file.getAbsolutePath();
                            fileName = file.getName();
                        } else if (gen == generation) {
                            if (file.lastModified() > lastModifyTime) {
                                lastModifyTime = file.lastModified();
                                startPath = file.getAbsolutePath();
                                fileName = file.getName();
                            }
                        }
                    }
                }
            }

        }
        if (startPath != null && fileName != null) {
            File backupFile = new File(getBackupFolder(context));
            boolean isExist = true;
            int count = 0;
            // Renames until there is no clash. If a.auto.pc exists, count 1 gives a(1).auto.pc:
            // the text before the first dot, the counter, .auto, then the last extension. If that
            // exists too, the part before the ( is kept and a(2).auto.pc is tried next.
            while (isExist) {
                isExist = fileExists(backupFile, fileName);
                if (isExist) {
                    if (fileName.indexOf(".") == -1) {
                        isExist = false;
                        continue;
                    }
                    count++;
                    if (fileName.contains("(")) {
                        fileName = fileName.substring(0, fileName.indexOf("(")) + "("
                                + count + ").auto" + fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileName = fileName.substring(0, fileName.indexOf(".")) + "("
                                + count + ").auto" + fileName.substring(fileName.lastIndexOf("."));
                    }

                }
            }
            File endFile = null;
            if (fileName != null) {
                endFile = new File(getBackupFolder(context) + "/" + fileName);
            }
            if (endFile != null) {
                // A failed createNewFile is only reported, and the FileOutputStream below still
                // tries to create the file itself.
                if (!endFile.exists()) {
                    try {
                        endFile.createNewFile();
                    } catch (IOException e) {
                        AnalyticsHelper.getInstance().reportError(context, "FileUtil", 2, e, "");
                        e.printStackTrace();
                    }
                }
                FileOutputStream out = null;
                FileInputStream inputStream = null;
                // Copies in 8192-byte chunks. An IOException stops the copy midway and can leave a
                // partial file at endFile.
                try {
                    out = new FileOutputStream(endFile);
                    inputStream = new FileInputStream(new File(startPath));
                    byte[] buffer = new byte[8192];
                    int count1 = 0;
                    while ((count1 = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, count1);
                    }
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(context, "FileUtil", 3, e, "");
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        AnalyticsHelper.getInstance().reportError(context, "FileUtil", 4, e, "");
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns a backup file's generation number, or 0 when the format does not match or anything
     * fails. The layout read is: an int that must be -1, an int count that must be at most 1, one
     * more int, and then zip bytes holding a file ending in .generation whose text is the number.
     */
    public int readGeneration(Context context, String filePath) {
        // A path still recorded from an earlier call means that call never reached its reset, for
        // example because it threw or the process stopped mid-read. That file is deleted before
        // the new path is recorded.
        String tempFilePath = AppSettings.getTempFilePath(context);
        if (!tempFilePath.equals("")) {
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
                Log.e("BackupUtils", "getFileGeneration...tempFile.delete()");
            }
        }
        AppSettings.setTempFilePath(context, filePath);

        int generation = 0;
        FileInputStream in = null;
        ObjectInputStream oin = null;
        try {
            in = new FileInputStream(filePath);
            oin = new ObjectInputStream(in);
            int count;
            int i = oin.readInt();
            if (i == -1) {
                count = oin.readInt();
                // When count is above 1, the streams are closed and 0 is returned without
                // unpacking.
                if (count > 1) {
                    oin.close();
                    in.close();
                } else {
                    // skip the remaining header int before the zipped data
                    oin.readInt();
                    // Empties the shared gen folder first, so files left from another backup are
                    // not mistaken for this file's .generation entry.
                    clearTempFolder(context, "gen");
                    String folderPath = getTempFolderPath(context, "gen");
                    String file = folderPath + "/temp.zip";
                    File zipfile = new File(file);
                    if (!zipfile.exists()) {
                        zipfile.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(zipfile);
                    try {
                        byte[] buffer = new byte[8192];
                        // Everything after the three header ints is copied through the
                        // ObjectInputStream into temp.zip.
                        while ((count = oin.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                    oin.close();
                    in.close();


                    unzipTempFile(context, "gen");

                    File eFile_path = new File(folderPath);
                    File[] files = eFile_path.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".generation")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // When several .generation files are listed, the last one parsed wins.
                    // Non-numeric text throws NumberFormatException, which the outer catch
                    // reports, and generation keeps its earlier value.
                    if (files != null) {
                        for (File f : files) {
                            String edition = readFileContent(f);
                            if (edition != null && !edition.equals("")) {
                                generation = Integer.parseInt(edition);
                            }
                        }
                    }
                    clearTempFolder(context, "gen");
                }
            }
            // Reached only on success. After an exception the path stays recorded, and the next
            // readGeneration call deletes that file.
            AppSettings.setTempFilePath(context, "");
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "FileUtil", 6, e, "");
            e.printStackTrace();
        } finally {
            try {
                if (oin != null) {
                    oin.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(context, "FileUtil", 7, e, "");
                e.printStackTrace();
            }
            // The gen folder is cleared on every exit, including failures that happen before the
            // inner cleanup.
            clearTempFolder(context, "gen");
        }

        return generation;
    }

    /**
     * Backup root is a PeriodTracker folder at the top of external storage.
     */
    @Override
    public String getBackupDir() {
        return Environment.getExternalStorageDirectory()
                + "/PeriodTracker";
    }
}
