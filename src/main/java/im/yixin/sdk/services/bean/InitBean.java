/*
 * Holds the init answer's Data: the app id, update flags and tip, update package URL and size,
 * caName, appUsername, appKey, the official site link, the username-registration flag and three ad
 * fields. DownloadInfo.createFromAppInfo builds its download target from appId, appDownloadUrl and
 * appSize. SessionUtils has put methods matching the link, registration and ad values.
 */
package im.yixin.sdk.services.bean;

/**
 * Answer of the init request: app settings and update info.
 */
public class InitBean extends BaseBean<InitBean.Data> {

    public static class Data {

        private String appId;
        /**
         * A separate boolean from updateFlag; both default to false when the answer leaves them
         * out.
         */
        private boolean updateFlag;
        private boolean updateForceFlag;
        private String updateTipInfo;
        // URL of the update package
        private String appDownloadUrl;
        // package size in bytes
        private String appSize;
        private String caName;
        private String appUsername;
        private String appKey;
        private String officialUrl;
        private boolean usernameRegistFlag;
        private String adImg;
        /**
         * adFlag is text while usernameRegistFlag is a boolean, matching the argument types of
         * SessionUtils.putAdFlag and putUsernameRegistFlag.
         */
        private String adFlag;
        private String adInfo;

        public String getAppId() {
            return appId;
        }

        public boolean isUpdateFlag() {
            return updateFlag;
        }

        public boolean isUpdateForceFlag() {
            return updateForceFlag;
        }

        public String getUpdateTipInfo() {
            return updateTipInfo;
        }

        public String getAppDownloadUrl() {
            return appDownloadUrl;
        }

        public String getAppSize() {
            return appSize;
        }

        public String getCaName() {
            return caName;
        }

        public String getAppUsername() {
            return appUsername;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getOfficialUrl() {
            return officialUrl;
        }

        public boolean isUsernameRegistFlag() {
            return usernameRegistFlag;
        }

        public String getAdImg() {
            return adImg;
        }

        public String getAdFlag() {
            return adFlag;
        }

        public String getAdInfo() {
            return adInfo;
        }
    }
}
