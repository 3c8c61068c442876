package com.jalravia.period.analytics;

import android.graphics.Bitmap;

/**
 * Copies of downloaded bitmaps, so the original can be recycled.
 */
public class ImageUtil {

    /** A copy in the same format, or ARGB_8888 when the format is unknown. */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, false);
    }

    public static Bitmap createCopy(Bitmap bitmap) {
        return copyBitmap(bitmap);
    }
}
