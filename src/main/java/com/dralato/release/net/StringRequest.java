package com.dralato.release.net;

import java.util.Map;

/**
 * One request to the release server: where it goes, how, with which form parameters, and who
 * hears the answer. Sent by {@link NetTask}.
 */
public abstract class StringRequest {

    private IHttpResponse response;

    public StringRequest() {
    }

    public abstract String getUrl();

    public abstract HttpEngine.Method getMethod();

    /**
     * @return the form parameters; a null value is sent as ""
     */
    public abstract Map<String, String> getParams();

    public void setResponse(IHttpResponse response) {
        this.response = response;
    }

    public IHttpResponse getResponse() {
        return response;
    }
}
