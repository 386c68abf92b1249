package com.dralato.release.net;

/**
 * Receives the answer to a {@link StringRequest}, on the main thread.
 */
public interface IHttpResponse {

    /**
     * @param body the body of an HTTP 200 answer, or null when there was no usable answer
     */
    void onResponse(String body);
}
