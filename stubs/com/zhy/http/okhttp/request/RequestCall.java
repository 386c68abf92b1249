// Stand-in for okhttputils' RequestCall: a small replacement, not the real library. It hands the
// POST to the real okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A built POST, ready to send. The answer is delivered on the main thread.
 */
public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final int ID = 0;

    private final String url;
    private final MediaType mediaType;
    private final String content;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestCall(String url, MediaType mediaType, String content) {
        this.url = url;
        this.mediaType = mediaType;
        this.content = content;
    }

    /**
     * Sends the request in the background. A 2xx answer goes to onResponse with its body; a
     * failure or another status goes to onError.
     */
    public void execute(final StringCallback callback) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, content == null ? "" : content))
                    .build();
        } catch (RuntimeException e) {
            postError(callback, null, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(callback, call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final String body = response.body() != null ? response.body().string() : "";
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body, ID);
                            }
                        }
                    });
                } catch (IOException e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postError(final StringCallback callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e, ID);
                }
            }
        });
    }
}
