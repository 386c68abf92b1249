/*
 * Holds the server's API base path and the web page addresses the SDK opens. Each page address is
 * built by appending a page path to BASE_H5_URL and ends with "?", so callers append a query
 * string directly. For example, GIFT_CENTER is the host followed by /view/html/giftCenter.html?,
 * and WX_PAY_H5 points at an API path instead of a page.
 */
package im.yixin.sdk.base.constant;

public class Constant {

    public static final String from = "5";

    /**
     * Ends with "/" so relative API paths can be appended, while BASE_H5_URL has no trailing slash
     * because every path appended to it starts with one.
     */
    public static final String BASE_SERVICE_URL = "https://api.sdk-host.example/api/";
    public static final String BASE_H5_URL = "https://api.sdk-host.example";

    //服务中心
    public static final String CLIENT_SEVICE_CENTER = BASE_H5_URL+"/view/html/serviceCenter.html?";

    //礼品中心
    public static final String GIFT_CENTER = BASE_H5_URL+"/view/html/giftCenter.html?";

    //充值说明
    public static final String SDK_RECHARGE_EXPLAIN = BASE_H5_URL+"/view/html/helpCenter.html?";

    //支付记录
    public static final String PAY_RECORD = BASE_H5_URL+"/view/html/costRecord.html?";

    //绑定手机号
    public static final String BIND_MOBILE = BASE_H5_URL+"/view/html/bindPhoneFirst.html?";

    //忘记密码
    public static final String FORGET_PWD = BASE_H5_URL+"/view/html/findPwd.html?";

    //设置支付密码
    public static final String UPDATE_PAY_PWD = BASE_H5_URL+"/view/html/setPayPwd.html?";

    //用户中心
    public static final String USER_CENTER = BASE_H5_URL+"/view/html/userCenter.html?";

    //微信WAP支付
    public static final String WX_PAY_H5 = BASE_H5_URL+"/api/finance/wx/createOrder?";

}
