/*
 * Holds the answer's order id and czBackPtb value, both strings read through getters; either is
 * null when the answer leaves it out.
 */
package im.yixin.sdk.services.bean;

/**
 * Answer of the create-order and pay-check requests.
 */
public class OrderInfoBean extends BaseBean<OrderInfoBean.Data> {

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
