package im.yixin.sdk.services.bean;

/**
 * Answer of the add-small-account request.
 */
public class AddSmallNumBean extends BaseBean<AddSmallNumBean.Data> {

    public static class Data {

        // "amall" as the server spells it
        private String amallAccountId;
        private String smallAccountName;
        private String token;

        public String getAmallAccountId() {
            return amallAccountId;
        }

        public String getSmallAccountName() {
            return smallAccountName;
        }

        public String getToken() {
            return token;
        }
    }
}
