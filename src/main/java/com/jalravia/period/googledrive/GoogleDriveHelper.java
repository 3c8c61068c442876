/*
 * Static helpers that link the app to a Google account and keep one backup file named
 * "GoogleDrive.pc" in the Drive app-data folder. Sign-in state comes from the Google Sign-In
 * account when it holds the drive.appdata scope, falling back to an account stored in AppSettings,
 * and buildDriveService picks its credential account in the same order. Each file operation builds
 * a fresh service, lists files of that name, and tells devices apart by the file description,
 * which uploads set to getDeviceInfo(). Sign-in starts with request code 9001, and the calling
 * activity must pass its result back through onSignInResult.
 */
package com.jalravia.period.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.c;
import com.google.api.client.http.f;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.database.AppSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class GoogleDriveHelper {
    // -1: not checked yet, 0: unavailable, 1: available
    private static int cachedAvailability = -1;

    public static boolean isPlayStoreInstalled(Context context) {
        return AppUtils.isPackageInstalled(context, "com.android.vending");
    }

    /**
     * The check runs once per process: the first call looks for the Play services package, sends
     * one analytics event with the outcome and caches 1 or 0. Later calls return the cached value,
     * so a change in that package is not seen until the process restarts.
     */
    public static boolean isGoogleDriveAvailable(Context context) {
        if (cachedAvailability == -1) {
            if (AppUtils.isPackageInstalled(context, "com.google.android.gms")) {
                AnalyticsHelper.getInstance().sendEventByMode(context, "Google drive检测", "可用", "", null);
                cachedAvailability = 1;
            } else {
                AnalyticsHelper.getInstance().sendEventByMode(context, "Google drive检测", "不可用", "", null);
                cachedAvailability= 0;
            }
        }
        return cachedAvailability == 1;
    }


    /**
     * Only the drive.appdata scope is requested, so this service can reach just the app's own
     * app-data folder. It uses the current sign-in account when there is one, otherwise the
     * account saved in AppSettings.
     */
    public static com.google.api.services.drive.a_2 buildDriveService(Context context) {
        ArrayList<String> scopes = new ArrayList<>();
        scopes.add("https://www.googleapis.com/auth/drive.appdata");
        com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential = com.google.api.client.googleapis.extensions.android.gms.auth.a_2.a(context, scopes);
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.a(context);
        if (googleSignInAccount != null) {
            credential.a(googleSignInAccount.d());
            Log.e("GD", "GD:" + googleSignInAccount.d());
        } else {
            credential.a(AppSettings.getSavedAccount(context));
        }

        return new com.google.api.services.drive.a_2.a_3(com.google.api.client.a.a.a.a_2.a(),
                com.google.api.client.json.a.a_2.a(), credential).a();
    }

    /**
     * Builds a query limited to the app-data folder and the name "GoogleDrive.pc", asks only for
     * the next page token and the id, name, description, modifiedTime and webContentLink fields,
     * and passes the given page token; a null token asks for the first page.
     */
    public static FileList listFilesPage(Context context, String nextToken) throws IOException {
        com.google.api.services.drive.a_2 mService = buildDriveService(context);
        FileList files = mService.j().a()
                .d("'appDataFolder' in parents and name = 'GoogleDrive.pc'")
                .e("appDataFolder")
                .a("nextPageToken, files(id, name, description, modifiedTime, webContentLink)")
                .c(nextToken)
                .h();
        return files;
    }

    /**
     * Walks the pages until no next page token is returned, taking the id of a file whose
     * description equals getDeviceInfo(). Files with no description never match, and the result is
     * "" when nothing matches, which uploadFile reads as a request to create a new file.
     */
    public static String findBackupFileId(Context context) throws IOException {
        String backupFileId = "";
        String nextPageToken = null;

        boolean hasMore = true;
        do {
            FileList fileList = listFilesPage(context, nextPageToken);
            if (fileList != null) {
                Iterator<File> it = fileList.getFiles().iterator();
                while (it.hasNext()) {
                    File file = it.next();
                    if (file.getDescription() != null && file.getDescription().equals(GoogleDriveHelper.getDeviceInfo())) {
                        backupFileId = file.getId();
                        break;
                    }
                }
            } else {
                hasMore = false;
            }

            nextPageToken = fileList.getNextPageToken();
        } while (hasMore && !TextUtils.isEmpty(nextPageToken));

        return backupFileId;
    }
    /**
     * A non-empty fileId updates that file's content with a null metadata argument. Otherwise a
     * new file is created with the fixed name, this device's description and the appDataFolder
     * parent, which is exactly what listFilesPage and findBackupFileId search for later.
     */
    public static File uploadFile(Context context, String fileId, String filePath) throws IOException {
        java.io.File zipFile= new java.io.File(filePath);
        f fileContent = new f("*/*", zipFile);
        File file;
        if (!TextUtils.isEmpty(fileId)) {
            File fileUpdate = buildDriveService(context).j().a(fileId, (File) null, fileContent).a(Boolean.valueOf(true)).h();
            file = fileUpdate;
        } else {
            File fileMetadata = new File();
            fileMetadata.setName("GoogleDrive.pc");
            fileMetadata.setDescription(getDeviceInfo());
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            fileMetadata.setMimeType("*/*");
            File fileUpload = buildDriveService(context).j().a(fileMetadata, fileContent).h();
            file = fileUpload;
        }

        return file;
    }

    /**
     * The result comes back to the activity's onActivityResult under request code 9001, the same
     * code onSignInResult checks.
     */
    public static void startSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .b()
                .d();

        activity.startActivityForResult(com.google.android.gms.auth.api.signin.a_2.a(activity, gso).a(), 9001);
    }


    /**
     * An account lacking the drive.appdata scope does not count by itself; the method then depends
     * only on whether a non-empty account is saved in AppSettings.
     */
    public static boolean isSignedIn(Context context) {
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(context);
        if (account != null) {
            if (com.google.android.gms.auth.api.signin.a_2.a(account, new Scope("https://www.googleapis.com/auth/drive.appdata"))) {
                return true;
            }
        }
        return !TextUtils.isEmpty(AppSettings.getSavedAccount(context));
    }

    /**
     * onSuccess runs before the saved account is cleared, so code inside the callback can still
     * see the old saved value through getAccountEmail or isSignedIn.
     */
    public static void signOut(final Activity activity, final GoogleDriveCallback callback) {
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .b()
                .d();

        com.google.android.gms.auth.api.signin.a_2.a(activity, gso).b().a(activity, new c<Void>() {
            @Override
            public void a(com.google.android.gms.tasks.f<Void> task) {
                if (task.a() || task.b()) {
                    callback.onSuccess();
                    AppSettings.setSavedAccount(activity, "");
                } else {
                    callback.onFailure("sign out failed");
                }
            }
        });
    }

    /**
     * Uses the same order as isSignedIn and returns "" rather than null when neither source gives
     * an account.
     */
    public static String getAccountEmail(Context context) {
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(context);
        if (account != null) {
            if (com.google.android.gms.auth.api.signin.a_2.a(account, new Scope("https://www.googleapis.com/auth/drive.appdata"))) {
                return account.c();
            }
        }
        String saved = AppSettings.getSavedAccount(context);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }

        return "";
    }

    /**
     * Other request codes are ignored without calling the callback, and a null callback is
     * allowed. RESULT_OK counts as success only if isSignedIn also holds, and success then writes
     * "" as the saved account; any other result code reports "Auth Cancel".
     */
    public static void onSignInResult(Activity activity, int requestCode, int resultCode, Intent data, GoogleDriveCallback callback) {
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                com.google.android.gms.auth.api.signin.a_2.a(data);
                if (callback != null && isSignedIn(activity)) {
                    callback.onSuccess();
                    AppSettings.setSavedAccount(activity,"");
                } else {
                    if (callback != null) {
                        callback.onFailure("Auth Unknown");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailure("Auth Cancel");
                }
            }
        }
    }

    public interface GoogleDriveCallback {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * For example, a model "ModelX" on release "13" gives "ModelX,OS v13"; this string is the
     * description that ties a backup file to a device.
     */
    public static String getDeviceInfo() {
        return Build.MODEL + ",OS v" + Build.VERSION.RELEASE;
    }

    /**
     * Reads only the first page of results, skips files with no description and downloads the
     * newest one to the backup folder as "GoogleDrive.pc", overwriting any local copy there. It
     * returns that path, or null when no file was found or the written file is missing or empty.
     */
    public static String downloadLatestBackup(Context context) throws IOException {
        FileOutputStream fos = null;
        String localPath = null;

        FileList fileList = listFilesPage(context, null);
        if (fileList != null) {
            File latestFile = null;
            for (File file : fileList.getFiles()) {
                if (file.getDescription() == null) {
                    continue;
                }
                // The first described file seeds the search. For modified values 100, 300 and 200
                // the file with 300 wins, and because the compare is strict, a tie keeps the
                // earlier file.
                if (latestFile == null) {
                    latestFile = file;
                }
                if (latestFile.getModifiedTime().a() < file.getModifiedTime().a()) {
                    latestFile = file;
                }
            }

            if (latestFile != null) {
                try {
                    localPath = BackupManager.getInstance().getBackupPath(context) + java.io.File.separator + "GoogleDrive.pc";
                    java.io.File file2Restore = new java.io.File(localPath);
                    fos = new FileOutputStream(file2Restore);

                    buildDriveService(context)
                            .j().a(latestFile.getId())
                            .a(fos);
                    if (!(file2Restore.exists() && file2Restore.length() > 0)) {
                        localPath = null;
                    }
                } finally {
                    // Closing in finally releases the stream even when the download throws, and
                    // the IOException still reaches the caller.
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        }

        return localPath;
    }


}
