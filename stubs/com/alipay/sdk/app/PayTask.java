// Stand-in for the Alipay payment library's PayTask: a small replacement, not the real library.
// It is a billing service stand-in and never takes payment: every call answers "user cancelled".
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order. Blocking; call off the main thread.
 */
public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * @param orderInfo the order string from the server
     * @param showLoading whether the real library would show its progress view
     * @return "resultStatus={...};memo={...};result={...}"; always 6001 (cancelled) here
     */
    public String pay(String orderInfo, boolean showLoading) {
        return UNPAID;
    }
}
