/*
 * Both get and downloadBitmap fetch through download, which opens a connection with the 15-second
 * timeouts, treats any status but 200 as failure and reads the whole body into memory. get checks
 * isNetworkAvailable first and turns every failure into "", while downloadBitmap skips that check
 * and returns null instead. getResponse, fetchText and fetchBitmap only pass through to these.
 */
package com.dralavia.periodcalendar.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs for the help texts and forum posts, and the network state.
 */
public class ConnectionUtil {

    /**
     * Milliseconds, set separately as the connect timeout and as the wait for each read, so one
     * slow download is not capped at 15 seconds overall.
     */
    private static final int TIMEOUT = 15000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device is reported as offline rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The body of url as text, "" when there is no network or the request fails. */
    public static String get(Context context, String url) {
        if (!isNetworkAvailable(context)) {
            return "";
        }
        byte[] body = download(url);
        try {
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body == null ? "" : new String(body, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getResponse(Context context, String url) {
        return get(context, url);
    }

    public static String fetchText(Context context, String url) {
        return get(context, url);
    }

    /** The image at url, null when it cannot be loaded. */
    public static Bitmap downloadBitmap(String url) {
        byte[] body = download(url);
        // decodeByteArray also yields null when the bytes are not an image it can decode.
        return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    public static Bitmap fetchBitmap(String url) {
        return downloadBitmap(url);
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // This call sends the request; any other code, such as 204 or 404, gives null rather
            // than a partial body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success, on a non-200 status and on exceptions alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
