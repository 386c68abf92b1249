package im.yixin.sdk.services.http;

/**
 * Answer of the Alipay pay-order request; data is the order string for the payment library.
 */
public class ZFBOrderResult {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
