package com.dralato.release.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the game's settings from the manifest.
 */
public class SDKUtils {

    private SDKUtils() {
    }

    /**
     * @return the manifest meta-data "YG_APPID", or "" when it is missing
     */
    public static String getAppId(Context context) {
        String value = getMetaData(context, "YG_APPID");
        return value == null ? "" : value;
    }

    /**
     * @return the meta-data value as a string, or null when the key (or the context) is missing
     */
    @SuppressWarnings("deprecation")
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
