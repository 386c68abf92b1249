/*
 * Answers whether the device is online by asking the connectivity service for the active network;
 * every missing piece on the way reads as offline.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /**
     * True when there is a connected active network.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetState(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network at all also returns false.
        return info != null && info.isConnected();
    }
}
