/*
 * Looks up the file path behind a content Uri by reading the MediaStore DATA column from the first
 * row of a query. It returns an empty string when the query gives no cursor or no rows, and also
 * when any Exception or Error is thrown, which is reported with code 0 or 1 respectively.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {

    public static String getPathFromUri(Context context, Uri uri) {
        String path = "";
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "UriParseUtils", 0, e, "");
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
            AnalyticsHelper.getInstance().reportError(context, "UriParseUtils", 1, er, "");
        } finally {
            // Closing in finally covers every path, including a thrown Error.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return path;
    }

}
