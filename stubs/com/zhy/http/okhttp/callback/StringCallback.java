// Stand-in for okhttputils' StringCallback: a small replacement, not the real library.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Hears the outcome of a request, on the main thread.
 */
public abstract class StringCallback {

    /**
     * @param call the failed call, or null when the request could not be built
     * @param e the I/O failure, or an IOException naming a non-2xx status
     */
    public abstract void onError(Call call, Exception e, int id);

    /**
     * @param response the body of a 2xx answer
     */
    public abstract void onResponse(String response, int id);
}
