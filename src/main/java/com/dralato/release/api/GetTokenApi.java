/*
 * Holds the fields of a token request and turns them into form parameters for NetTask. setAppInfo
 * must run before sending, or ygAppId and platformId go out as empty values.
 */
package com.dralato.release.api;

import com.dralato.release.net.HttpEngine;
import com.dralato.release.net.StringRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Exchanges a platform user for a game session: POST platform/token.
 */
public class GetTokenApi extends StringRequest {

    private String uid;
    private boolean isAuthenticated;
    private String birthday;
    private String ygAppId;
    private String platformId;

    public GetTokenApi() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Filled in by the platform just before the request is sent.
     */
    public void setAppInfo(String ygAppId, String platformId) {
        this.ygAppId = ygAppId;
        this.platformId = platformId;
    }

    @Override
    public String getUrl() {
        // BASE_URL ends in a slash, so this yields BASE_URL followed directly by platform/token.
        return Url.BASE_URL + "platform/token";
    }

    @Override
    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }

    @Override
    public Map<String, String> getParams() {
        // Insertion order fixes the body order: uid, isAuthenticated, birthday, ygAppId,
        // platformId. Unset strings are sent as empty values.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", uid);
        // Spelled out as true or false; it is false when never set.
        params.put("isAuthenticated", isAuthenticated ? "true" : "false");
        params.put("birthday", birthday);
        params.put("ygAppId", ygAppId);
        params.put("platformId", platformId);
        return params;
    }
}
