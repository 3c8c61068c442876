/*
 * Shows one application-wide short toast and reuses the same Toast instance across calls, so a new
 * message replaces the text of the existing toast instead of stacking new ones.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.view.InflateException;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {
    protected static Toast shortToast;
    protected static Toast longToast;
    private static String lastMessage;
    private static long lastShownTime;
    private static long now;

    public static void show(WeakReference<Context> contextWeakReference, String message, String actionName) {
        Context context = contextWeakReference.get();

        // The toast is created once, from the application context. Nothing is shown when the weak
        // reference has already been cleared.
        if (shortToast == null) {
            if (context != null) {
                try {
                    shortToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    shortToast.show();
                } catch (InflateException e) {
                    AnalyticsHelper.getInstance().reportError(context, "ToastUtils", 0, e, "");
                    e.printStackTrace();
                }
                lastShownTime = System.currentTimeMillis();
            }
        } else {
            now = System.currentTimeMillis();

            // A repeated message shows the existing toast again only when the current time is
            // later than the stored time. A new message is remembered and set as the toast text.
            if (message.equals(lastMessage)) {
                if (now - lastShownTime > 0) {
                    shortToast.show();
                }
            } else {
                lastMessage = message;
                shortToast.setText(message);
                shortToast.show();
            }
        }

        lastShownTime = now;
    }
}
