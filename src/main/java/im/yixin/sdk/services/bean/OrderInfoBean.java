package im.yixin.sdk.services.bean;

/**
 * Answer of the create-order and pay-check requests.
 */
public class OrderInfoBean {

    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String orderId;
        private String czBackPtb;

        public String getOrderId() {
            return orderId;
        }

        public String getCzBackPtb() {
            return czBackPtb;
        }
    }
}
