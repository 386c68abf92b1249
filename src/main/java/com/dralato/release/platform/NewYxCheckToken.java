/*
 * Sends a POST to Url.BASE_URL plus platform/yixin/session carrying the app id, the platform id
 * and the caller's login fields, and hands the reply to the given IHttpResponse. Because the
 * constructor is private, check is the only way to build and run one, through a NetTask.
 */
package com.dralato.release.platform;

import com.dralato.release.api.Url;
import com.dralato.release.net.HttpEngine;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.net.StringRequest;
import com.dralato.release.util.SDKUtils;

import java.util.HashMap;
import java.util.Map;

public class NewYxCheckToken extends StringRequest {
    private Map<String, String> paramMap;

    private NewYxCheckToken(BasePlatform platform, HashMap<String, String> params, IHttpResponse response) {
        this.paramMap = new HashMap<String, String>();
        this.paramMap.put("ygAppId", SDKUtils.getAppId(platform.getActivity()));
        this.paramMap.put("platformId", platform.getPlatformId());
        // putAll runs after the two fixed keys, so a caller key named ygAppId or platformId
        // replaces the computed value.
        this.paramMap.putAll(params);
        setResponse(response);
    }

    public static void check(BasePlatform platform, HashMap<String, String> params, IHttpResponse response) {
        new NetTask().execute(new NewYxCheckToken(platform, params, response));
    }

    public String getUrl() {
        return Url.BASE_URL + "platform/yixin/session";
    }

    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }

    public Map<String, String> getParams() {
        return this.paramMap;
    }
}
