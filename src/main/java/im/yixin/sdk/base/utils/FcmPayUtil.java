/*
 * Runs an anti-addiction check before a payment. checkFcm asks the HTTP proxy to check the order
 * amount and passes this object so results can come back to it. showErrorMessage handles error
 * codes by showing a tip only for 901–903. refreshPayFcmCheck either opens PayActivity with the
 * order's fields or shows a dismissible tip through DialogUtils.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.constant.Constant;
import im.yixin.sdk.services.bean.OrderInfoBean;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.ui.activity.PayActivity;

import java.util.List;

public class FcmPayUtil {


    private static final String TAG = "FcmPayUtil";
    private Activity activity;
    private YxOrderInfo orderInfo;
    Dialog dialog = null;

    public FcmPayUtil(Activity activity, YxOrderInfo orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void checkFcm() {
        try {
            // The request is made from a Runnable posted to the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProxyUtils.getHttpProxy().payFcmCheck(FcmPayUtil.this, "finance/antiAddition/pay",
                            SessionUtils.getSession(), orderInfo.getPrice(), Constant.from, orderInfo.getRemark(),
                            SessionUtils.getChannelId(activity));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    protected void showErrorMessage(Integer errCode, String errMsg) {
        // A null errCode becomes "null", which matches no case, so nothing is shown. Codes 901–903
        // get a tip that offers only the exit button.
        String code = errCode + "";
        switch (code) {
            case "900":
                break;
            case "901":
            case "902":
            case "903":
                DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), code, errMsg);
                break;

        }
    }

    private void refreshPayFcmCheck(OrderInfoBean orderInfoBean) {

        Log.d(TAG, "refreshPayFcmCheck() called with: orderInfoBean = [" + orderInfoBean + "]");
        // Code "900" passes the check, and the order fields are packed as parameters to start
        // PayActivity with request code 100. Codes 904–907 show a tip the user can dismiss. Other
        // codes do nothing, and a null code throws from the switch.
        String code = orderInfoBean.getCode();
        switch (code) {
            case "900":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ParamUtils.NameValue> list = ParamUtils.build()
                                .put("cpOrderNo", orderInfo.getCpOrderId())
                                .put("gameRole", orderInfo.getRoleId())
                                .put("remark", orderInfo.getRemark())
                                .put("productName", orderInfo.getGoodsName())
                                .put("productDesc", orderInfo.getGoodsDes())
                                .put("money", orderInfo.getPrice() + "")
                                .put("gameArea", orderInfo.getServerId())
                                .create();
                        IntentUtils.startAtyForResult(activity, PayActivity.class, list, 100);
                    }
                });
                break;
            case "904":
            case "905":
            case "906":
            case "907":
                DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), orderInfoBean.getCode(), orderInfoBean.getMsg());
                break;

        }
    }

}
