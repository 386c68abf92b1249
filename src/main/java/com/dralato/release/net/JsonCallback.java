package com.dralato.release.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a release-server answer {"code":1,"msg":"...","data":{...}}. Code 1 is success; anything
 * else, including no answer or a body that is not JSON, is a failure.
 */
public abstract class JsonCallback implements IHttpResponse {

    private static final String NETWORK_ERROR = "网络连接失败";

    @Override
    public void onResponse(String body) {
        if (body == null) {
            onFail(NETWORK_ERROR);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            onFail(NETWORK_ERROR);
            return;
        }
        if (json.optInt("code", -1) == 1) {
            JSONObject data = json.optJSONObject("data");
            onSuccess(data != null ? data : new JSONObject());
        } else {
            String msg = json.optString("msg", "");
            onFail(msg.length() > 0 ? msg : NETWORK_ERROR);
        }
    }

    /**
     * @param data the answer's "data" object, empty when it has none
     */
    public abstract void onSuccess(JSONObject data);

    public abstract void onFail(String msg);
}
