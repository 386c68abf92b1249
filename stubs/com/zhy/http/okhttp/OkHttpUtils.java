// Stand-in for okhttputils' OkHttpUtils: a small replacement, not the real library. The request
// itself is made by the real okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

/**
 * Entry point for building requests.
 */
public class OkHttpUtils {

    private OkHttpUtils() {
    }

    /**
     * @return a builder for a POST whose body is a string
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
