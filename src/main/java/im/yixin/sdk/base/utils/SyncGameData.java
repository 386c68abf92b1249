/*
 * Sends the game's role data to the server. The constructor copies the given map. Each
 * syncGameData call builds a parameter map of session token, channel id and current timestamp plus
 * the role entries, then posts it to member/syncGameData through ProxyUtils on a new daemon
 * thread, where it logs either the answer or the exception.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the game role data (level, roleName, roleId, ...) with the session.
 */
public class SyncGameData {

    private static final String TAG = "SyncGameData";

    private final Map<String, String> roleData;

    public SyncGameData(Map<String, String> roleData) {
        // Copied so that later changes to the caller's map do not change what is sent; insertion
        // order is kept.
        this.roleData = roleData == null ? new LinkedHashMap<String, String>()
                : new LinkedHashMap<String, String>(roleData);
    }

    /**
     * Posts member/syncGameData on a background thread; failures are logged.
     */
    public void syncGameData(Activity activity) {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", SessionUtils.getSession());
        params.put("appInfo", SessionUtils.getChannelId(activity));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Role entries are put after the fixed ones, so a role key named "token", "appInfo" or
        // "timestamp" replaces that value.
        for (Map.Entry<String, String> e : roleData.entrySet()) {
            if (e.getKey() != null) {
                // Entries with a null key are skipped, and null values are sent as "".
                params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        // The parameters are built on the calling thread before the thread starts, so the session
        // sent is the one current at call time.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = ProxyUtils.post("member/syncGameData", params);
                    Log.d(TAG, "syncGameData: " + body);
                } catch (Exception e) {
                    Log.e(TAG, "syncGameData failed: " + e);
                }
            }
        }, "yixin-sync-game-data");
        // A daemon thread, so a pending post does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
