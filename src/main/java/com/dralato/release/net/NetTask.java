/*
 * Runs each StringRequest through HttpEngine on a shared pool of background threads. It then posts
 * the body to the main looper, where the request's response is called.
 */
package com.dralato.release.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests off the main thread and hands each answer body (null when there was none) to
 * the request's {@link IHttpResponse} on the main thread.
 */
public class NetTask {

    /**
     * Static, so every NetTask shares one cached pool; daemon threads do not keep the process
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "release-net");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetTask() {
    }

    public void execute(StringRequest... requests) {
        if (requests == null) {
            return;
        }
        for (final StringRequest request : requests) {
            if (request == null) {
                continue;
            }
            // One task per request, so answers to several requests may arrive in any order.
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String body;
                    try {
                        body = HttpEngine.request(request.getUrl(), request.getMethod(),
                                request.getParams());
                    } catch (RuntimeException e) {
                        body = null;
                    }
                    deliver(request, body);
                }
            });
        }
    }

    private void deliver(final StringRequest request, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IHttpResponse response = request.getResponse();
                // A request with no response set is still sent, but its answer is dropped.
                if (response != null) {
                    response.onResponse(body);
                }
            }
        });
    }
}
