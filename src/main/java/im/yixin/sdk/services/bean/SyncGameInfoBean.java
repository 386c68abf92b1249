/*
 * Holds the answer's paySuccessFlag and order id; the flag is a primitive boolean, so an absent
 * value reads as false.
 */
package im.yixin.sdk.services.bean;

/**
 * Answer of the complete-order and is-paid requests.
 */
public class SyncGameInfoBean extends BaseBean<SyncGameInfoBean.Data> {

    public static class Data {

        private boolean paySuccessFlag;
        private String orderId;

        public boolean isPaySuccessFlag() {
            return paySuccessFlag;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
