/*
 * Each run does nothing while logged out; otherwise it posts the session token, channel info and
 * current time to the heartbeat path through ProxyUtils.post, reads code and msg from the JSON
 * answer and, for any non-success code, hands both to the tip dialog on the UI thread. Every
 * failure (network, non-JSON body, missing code, no activity) is only logged, so run never throws
 * and the scheduled timer keeps firing.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;

import im.yixin.sdk.YxSdk;

/**
 * Session heartbeat, run on the Timer thread. An answer code other than "1" (e.g. 903, a minor
 * past the daily limit) shows the anti-addiction tip.
 */
public class HeartbeatTask extends TimerTask {

    private static final String TAG = "HeartbeatTask";

    public HeartbeatTask() {
    }

    @Override
    public void run() {
        try {
            // Checked on every tick, so a timer left running after logout sends nothing.
            if (!SessionUtils.isLogin()) {
                return;
            }
            final Activity activity = YxSdk.getInstance().getContext();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("token", SessionUtils.getSession());
            params.put("appInfo", SessionUtils.getChannelId(activity));
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            // Blocks the timer thread; a non-200 answer throws IOException, which the outer catch
            // logs.
            String body = ProxyUtils.post("member/heartbeat", params);

            JsonElement root = JsonParser.parseString(body);
            if (root == null || !root.isJsonObject()) {
                Log.w(TAG, "unexpected heartbeat answer: " + body);
                return;
            }
            JsonObject obj = root.getAsJsonObject();
            final String code = text(obj.get("code"));
            final String msg = text(obj.get("msg"));
            if (code == null) {
                Log.w(TAG, "heartbeat answer without code: " + body);
                return;
            }
            if ("1".equals(code)) {
                return;
            }
            if (activity == null) {
                Log.w(TAG, "no activity for the tip, code " + code);
                return;
            }
            // The dialog must be built on the UI thread; code and msg are final so the runnable
            // can capture them, while the context is read again when it runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), code, msg);
                    } catch (Exception e) {
                        Log.e(TAG, "showFangChenMiTip failed", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "heartbeat failed: " + e);
        }
    }

    /**
     * Absent and JSON-null fields both give null, so either one counts as a missing code above.
     */
    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
