/*
 * Reads facts about the running app and device from the Android framework: manifest meta-data,
 * version name and code, manufacturer and model, the ANDROID_ID setting, the active network type
 * and a storage permission. It also formats numbers to two decimals. saveChannelId copies the
 * YIXIN_CHANNEL_ID meta-data into PreferUtils, where SessionUtils.getChannelId reads it. The
 * version methods and getMetaData pass package-manager exceptions on to the caller, while
 * saveChannelId and getNetWorkStates catch and log them.
 */
package im.yixin.sdk.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

/**
 * Device, package and network facts.
 */
public class SystemUtils {

    private static final String TAG = "SystemUtils";

    /**
     * Stores the manifest meta-data YIXIN_CHANNEL_ID for SessionUtils.getChannelId.
     */
    public static void saveChannelId(Context context) {
        try {
            String channel = getMetaData("YIXIN_CHANNEL_ID", context);
            // A missing meta-data entry puts nothing, so any channel id stored earlier stays as it
            // was.
            if (channel != null) {
                PreferUtils.putString(SessionUtils.KEY_CHANNEL_ID, channel);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveChannelId: " + e);
        }
    }

    /**
     * The application meta-data value for key, as a String (null when absent).
     */
    @SuppressWarnings("deprecation")
    public static String getMetaData(String key, Context context) throws Exception {
        // Throws PackageManager.NameNotFoundException if the package is not found; without
        // GET_META_DATA the metaData bundle would not be filled in.
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = info.metaData;
        if (meta == null) {
            return null;
        }
        // Numeric manifest values sit in the Bundle as numbers, so String.valueOf turns an integer
        // 123 into "123".
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static String getAppVersionName(Context context) throws Exception {
        return packageInfo(context).versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) throws Exception {
        PackageInfo info = packageInfo(context);
        // From API 28 the version code is a long whose high 32 bits hold versionCodeMajor; the int
        // cast keeps only the low 32 bits, which are the versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getDeviceInfo() {
        // Produces "<manufacturer> <model> Android <release>", joined with single spaces.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * ANDROID_ID ("" when there is none).
     */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 1 on Wi-Fi, 0 on another (mobile) network, -1 with none.
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkStates(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network and an active network that is not connected both give -1.
            if (info == null || !info.isConnected()) {
                return -1;
            }
            // Any connected type other than Wi-Fi, such as ethernet, is reported as 0.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        } catch (Exception e) {
            Log.e(TAG, "getNetWorkStates: " + e);
            return -1;
        }
    }

    /**
     * Whether WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean getAppOps(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Two decimals, always with a dot, so Double.parseDouble reads it back.
     */
    public static String getDouble(double value) {
        // Locale.US fixes the separator as a dot, because a default locale could print a comma; 2
        // gives "2.00" and 3.14159 gives "3.14".
        return String.format(Locale.US, "%.2f", value);
    }
}
