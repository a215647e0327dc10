/*
 * Reads and writes string values in one private preferences file; a read returns defValue when the
 * key has never been written.
 */
package com.dorletec.watermarkdownload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings of the app live in one preferences file as strings.
 */
public class SharePreferencesUtil {

    private static final String FILE_NAME = "watermark_download";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringSharePreferences(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setStringSharePreferences(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
