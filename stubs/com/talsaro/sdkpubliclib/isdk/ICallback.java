// Stand-in for the union SDK host's ICallback: a small replacement, not the real library.
package com.talsaro.sdkpubliclib.isdk;

import org.json.JSONObject;

/**
 * How a channel plug-in answers the host. Codes seen: 0 login/logout ok, 1 login fail,
 * 2 login cancel, 32 pay ok, 33 pay fail, 27 exit.
 */
public interface ICallback {

    void onFinished(int code, JSONObject data);
}
