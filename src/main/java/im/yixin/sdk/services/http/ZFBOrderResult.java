package im.yixin.sdk.services.http;

import im.yixin.sdk.services.bean.BaseBean;

/**
 * Answer of the Alipay pay-order request; data is the order string for the payment library.
 */
public class ZFBOrderResult extends BaseBean<String> {
}
