/*
 * Backs up and restores one file, /dropbox.pc at the Dropbox root, through the DropboxAPI client,
 * and keeps the times of the last successful backup and restore in the app preferences.
 * uploadBackup first asks getRemoteRevision for the remote file's revision. That answer decides
 * between a fresh upload, an upload naming that revision, or no upload. Each caught failure is
 * reported to AnalyticsHelper with its own numeric code, and an unlinked session clears the stored
 * keys through DropboxAuth. Results are strings in which null, the literal "null" and "ENOSPC"
 * mean different outcomes, so callers must compare them exactly.
 */
package com.jalravia.period.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxSSLException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.database.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Holds no fields. listBackupEntries is the only instance method, so it needs an object, while
 * every other method is called statically.
 */
public class DropboxBackup {

    /**
     * Uploads the given file. Returns the file path on success, "null" when the
     * account is unlinked, "ENOSPC" when the Dropbox storage is full and null otherwise.
     */
    public static String uploadBackup(Context context, DropboxAPI<AndroidAuthSession> mDBApi, String mFilePath) {
        if (mFilePath == null || mDBApi == null) {
            return null;
        }

        String err = null;
        // Declared outside the try so the finally block can close it whichever branch or catch
        // ran.
        FileInputStream inputStream = null;


        try {
            File file = new File(mFilePath);
            // The stream is opened before the remote lookup, so a missing local file throws
            // FileNotFoundException and no network call is made.
            inputStream = new FileInputStream(file);
            // The answer has four meanings: null means no remote file, "" means the lookup failed,
            // "null" means the account is unlinked, and anything else is the current remote
            // revision.
            String remoteRev = getRemoteRevision(context, mDBApi);
            if (remoteRev != null) {
                // A failed lookup skips the upload and returns null, so nothing is written without
                // a known remote state.
                if (remoteRev.equals("")) {
                    err = null;
                } else if (!remoteRev.equals("null")) {

                    // The known remote revision is passed as the parent revision, so the upload
                    // names the version it replaces.
                    DropboxAPI.Entry response = mDBApi.putFile("/dropbox.pc", inputStream,
                            file.length(), remoteRev, null);

                    // The backup time is stored only after putFile returns, so a thrown upload
                    // leaves the previous time in place.
                    setLastBackupTime(context, System.currentTimeMillis());
                    Log.e("backup", "The uploaded file's rev is: " + response.rev);
                    err = mFilePath;
                } else {
                    err = "null";
                }
            } else {
                // There is no remote file yet, so the parent revision is null and the upload
                // creates it.
                DropboxAPI.Entry response = mDBApi.putFile("/dropbox.pc", inputStream,
                        file.length(), null, null);
                setLastBackupTime(context, System.currentTimeMillis());
                Log.e("backup", "The uploaded file's rev is: " + response.rev);
                err = mFilePath;
            }
        } catch (DropboxUnlinkedException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 0, e, "");
            e.printStackTrace();
            new DropboxAuth(context).clearKeys();
            err = "null";
            Log.e("dropbox backup", "fail");
        } catch (DropboxServerException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 1, e, "");
            e.printStackTrace();
            // 507 is the HTTP Insufficient Storage status. Any other server error leaves err null.
            if (e.error == 507) {
                err = "ENOSPC";
            }
        } catch (DropboxException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 2, e, "");
            e.printStackTrace();
            // Concatenating with "" turns a null message into the text "null", so contains never
            // throws. For example, a message of "quota: storage quota limit reached" yields
            // "ENOSPC".
            String err_str = "" + e.getMessage();
            if (err_str.contains("ENOSPC") || err_str.contains("storage quota limit")) {
                err = "ENOSPC";
            }
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 3, e, "");
            e.printStackTrace();
            err = null;
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 4, e, "");
            e.printStackTrace();
            err = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 5, e, "");
                    e.printStackTrace();
                }
            }
        }
        return err;
    }

    public static void setLastBackupTime(Context context, long currentTime) {
        SharedPreferences sharedPref = AppSettings.getPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("dropbox_last_backup_time", currentTime);
        // apply() writes the preference in the background and returns at once.
        editor.apply();
    }

    public static long getLastBackupTime(Context context) {
        // Returns 0 when no backup time has been stored.
        return AppSettings.getPrefs(context)
                .getLong("dropbox_last_backup_time", 0);
    }

    public static void setLastRestoreTime(Context context, long currentTime) {
        SharedPreferences sharedPref = AppSettings.getPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("dropbox_last_restore_time", currentTime);
        editor.apply();
    }

    public static long getLastRestoreTime(Context context) {
        return AppSettings.getPrefs(context)
                .getLong("dropbox_last_restore_time", 0);
    }

    /**
     * Downloads the given revision into the local backup folder. Returns the local
     * path on success, "null" when the account is unlinked and null otherwise.
     */
    public static String restoreBackup(Context context, DropboxAPI<AndroidAuthSession> mDBApi, String mEntry, String revision) {
        if (mDBApi == null) {
            return null;
        }
        FileOutputStream outputStream = null;
        // The download always goes to the same local name, so each restore replaces the previous
        // restored copy.
        String path = BackupManager.getInstance().getBackupPath(context) + "/dropbox.pc";
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so the old local content is gone before
            // getFile writes anything.
            outputStream = new FileOutputStream(file);
            DropboxAPI.DropboxFileInfo response = mDBApi.getFile(mEntry, revision,
                    outputStream, null);
            // The restore time is recorded only after getFile returns without throwing.
            setLastRestoreTime(context, System.currentTimeMillis());
            
            Log.i("restore", "The file's rev is: " + response.getMetadata().rev);
        } catch (DropboxUnlinkedException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 6, e, "");
            e.printStackTrace();
            new DropboxAuth(context).clearKeys();
            path = "null";
            Log.e("dropbox restore", "fail");
        } catch (DropboxException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 7, e, "");
            e.printStackTrace();
            path = null;
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 8, e, "");
            e.printStackTrace();
            path = null;
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 9, e, "");
            e.printStackTrace();
            path = null;
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 10, e, "");
            e.printStackTrace();
            path = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 11, e, "");
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Returns the revision of the remote backup file, null when no remote file exists,
     * "null" when the account is unlinked and "" when the lookup failed.
     */
    private static String getRemoteRevision(Context context, DropboxAPI<AndroidAuthSession> mDBApi) {
        if (mDBApi == null) {
            return "";
        }
        try {
            // A search returning an empty list is the only path that yields null, which
            // uploadBackup reads as "create the file".
            List<DropboxAPI.Entry> remoteList = mDBApi.search("/",
                    "dropbox.pc", 0, false);
            
            if (remoteList != null) {
                if (remoteList.size() > 0) {
                    // The metadata call fetches the revision of the exact path. A null result is
                    // treated like a failed lookup.
                    DropboxAPI.Entry data = mDBApi.metadata("/dropbox.pc", 1, null, false, null);
                    if (data != null) {
                        return data.rev;
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            } else {
                return "";
            }

        } catch (DropboxUnlinkedException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 12, e, "");
            e.printStackTrace();
            new DropboxAuth(context).clearKeys();
            return "null";
        } catch (DropboxException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 13, e, "");
            e.printStackTrace();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 14, e, "");
            e.printStackTrace();
        }

        // Both DropboxException and any other Exception fall through to this line, so uploadBackup
        // skips the upload instead of failing.
        return "";
    }

    /**
     * Returns a two-element array of the revision list and a status string: "" for success or an
     * unrecognized failure, "null" for an unlinked or SSL failure with keys cleared, and "no file"
     * when the server reports the path missing. The list is null whenever revisions threw.
     */
    public Object[] listBackupEntries(Context context, DropboxAPI<AndroidAuthSession> mDBApi) {
        if (mDBApi == null) {
            return null;
        }
        List<DropboxAPI.Entry> listOfEntries = null;
        String err = "";
        try {
            // This asks for at most 1000 revisions of the backup file.
            listOfEntries = mDBApi.revisions("/dropbox.pc",
                    1000);

            // If revisions returned null, this loop throws a NullPointerException. The Exception
            // catch then handles it, leaving the list null and err "".
            for (DropboxAPI.Entry temp : listOfEntries) {
                Log.e("entry", "" + temp.rev + "  " + temp.fileName() + "  " + temp.modified + "   " + temp.path);
            }
        } catch (DropboxUnlinkedException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 15, e, "");
            e.printStackTrace();
            new DropboxAuth(context).clearKeys();
            err = "null";
        } catch (DropboxServerException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 19, e, "");
            e.printStackTrace();
            // e.body may be null. The empty string then fails the match and err stays "".
            String erro_str = e.body != null ? "" + e.body.error : "";
            if (erro_str.contains("Path '/dropbox.pc' not found")) {
                err = "no file";
            }
        } catch (DropboxSSLException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 20, e, "");
            e.printStackTrace();
            new DropboxAuth(context).clearKeys();
            err = "null";
        } catch (DropboxException e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 16, e, "");
            e.printStackTrace();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 17, e, "");
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "DropBoxSync", 18, e, "");
            e.printStackTrace();
        }

        // The caller must cast both elements and check the list for null before using it.
        return new Object[]{listOfEntries, err};
    }
}
