package im.yixin.sdk.services.http;

/**
 * The SDK server requests. Each call is a form POST to the base URL plus {@code path}, sent off
 * the main thread; the answer goes back to {@code caller} on the main thread (see ProxyUtils).
 * The form names of the arguments after (caller, path) are kept in ProxyUtils.
 */
public interface HttpProxy {

    void login(Object caller, String path, String appInfo, String userName, String password,
               String timestamp, String device, String imei, String from);

    void accountOrPhoneExist(Object caller, String path, String appInfo, String userName,
                             long timestamp);

    void registByUserName(Object caller, String path, String appInfo, String userName,
                          String password, String timestamp, String device, String imei,
                          String from);

    void realName(Object caller, String path, String token, String realName, String idCardNo,
                  String timestamp);

    void sentSmsCaptcha(Object caller, String path, String token, String phone, String type);

    void bindOrUpdateUserPhone(Object caller, String path, String token, String phone,
                               String smsCode, String operate, String password, String from,
                               String device, String timestamp);

    void payFcmCheck(Object caller, String path, String token, String money, String from,
                     String remark, String appInfo);

    void init(Object caller, String path, String appInfo, String appKey, String versionName,
              int versionCode);

    void addAccount(Object caller, String path, String token, String appInfo, String userName);

    void cashCouponList(Object caller, String path, String token, String timestamp,
                        String appInfo, String money);

    void createOrder(Object caller, String path, String token, String money, String payway,
                     String from, String remark, String appInfo, String imei, String device,
                     String gameRole, String gameArea, String productName, String productDesc,
                     String cpOrderNo, String otherInfo);

    void completeOrderDjq(Object caller, String path, String token, String orderId,
                          String realPay, String couponPrice, String timestamp);

    void zfbPayOrder(Object caller, String path, String token, String orderId, String realPay,
                     String timestamp);

    void isPaySucess(Object caller, String path, String token, String cpOrderNo,
                     String timestamp);
}
