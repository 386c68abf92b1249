/*
 * Runs one Alipay payment for a prepared order string and hands the raw result text to a Handler
 * supplied by the caller, which can parse it with PayResult.
 */
package im.yixin.sdk.services.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs an Alipay payment off the main thread and posts the raw result (what=1) to the handler.
 */
public class AlipayService {

    private static final int SDK_PAY_FLAG = 1;

    private final Activity mActivity;
    private final String mOrderInfo;
    private final Handler mHandler;

    public AlipayService(Activity activity, String orderInfo, Handler handler) {
        mActivity = activity;
        mOrderInfo = orderInfo;
        mHandler = handler;
    }

    public void pay() {
        // PayTask.pay blocks until the user finishes paying, so it runs on a new thread rather
        // than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                // Passing true asks the payment library to show its loading indicator.
                String result = payTask.pay(mOrderInfo, true);
                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The Handler delivers the message on its own looper's thread, so UI work can
                // happen in its handleMessage.
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
