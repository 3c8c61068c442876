// Stand-in for the Dropbox Core SDK 1.x REST helper: parses the date strings of DropboxAPI.Entry.
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RESTUtility {

    static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * Returns null when the text is not a date in the Entry format.
     */
    public static Date parseDate(String date) {
        try {
            return dateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
