/*
 * Wraps one private SharedPreferences file held in a static field, opened from the application
 * context so no activity is kept alive by it.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file. Before openFile the getters return their defaults and the
 * setters do nothing.
 */
public class PreferUtils {

    private static final String FILE_NAME = "yixin_sdk";

    /**
     * Volatile so a file opened on one thread is seen by others; each method copies it to a local
     * before the null check.
     */
    private static volatile SharedPreferences sPrefs;

    public static void openFile(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sPrefs = (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences p = sPrefs;
        return p == null ? defValue : p.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences p = sPrefs;
        if (p != null) {
            // apply writes asynchronously, so getString sees the value at once but it may reach
            // disk later.
            p.edit().putString(key, value).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences p = sPrefs;
        if (p != null) {
            p.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences p = sPrefs;
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }
}
