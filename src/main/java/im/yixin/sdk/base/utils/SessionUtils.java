/*
 * Keeps the login session token, account details, profile values, payment settings and ad settings
 * as keyed entries in PreferUtils, and each string getter falls back to "" when nothing is stored.
 * The session token doubles as the login marker that isLogin reads. Age, birthday, real name and
 * the payment, link and ad values have only put methods here. Session, account, password, mobile,
 * user id, login data and channel id can be read back; SyncGameData reads the session and channel
 * id on each sync.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The logged-in user's session and related values, kept in PreferUtils.
 */
public class SessionUtils {

    /**
     * Package-private rather than private because SystemUtils.saveChannelId writes under this key,
     * and getChannelId must read the same string.
     */
    static final String KEY_CHANNEL_ID = "channel_id";

    /**
     * A value is found again only under the exact key string it was put with, so renaming any of
     * these keys leaves values stored earlier unread.
     */
    private static final String KEY_SESSION = "session";
    private static final String KEY_USER_ACCOUNT = "user_account";
    private static final String KEY_LOGIN_PASSWORD = "login_password";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_REAL_FLAG = "real_flag";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AGE = "age";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_REAL_NAME = "real_name";
    private static final String KEY_FORCE_REAL_NAME = "force_real_name";
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_AUTOMATIC_LOGIN = "automatic_login";
    private static final String KEY_ALI_PARTNER = "ali_partner";
    private static final String KEY_ALI_SELLER = "ali_seller";
    private static final String KEY_ALI_RSA_PRIVATE = "ali_rsa_private";
    private static final String KEY_OFFICIAL_URL = "official_url";
    private static final String KEY_APP_DOWNLOAD_URL = "app_download_url";
    private static final String KEY_USERNAME_REGIST_FLAG = "username_regist_flag";
    private static final String KEY_AD_IMG = "ad_img";
    private static final String KEY_AD_FLAG = "ad_flag";
    private static final String KEY_AD_INFO = "ad_info";

    /**
     * True once any non-empty session is stored; both a null and an empty session count as logged
     * out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getSession());
    }

    public static String getSession() {
        return PreferUtils.getString(KEY_SESSION, "");
    }

    public static void putSession(String session) {
        PreferUtils.putString(KEY_SESSION, session);
    }

    /**
     * The channel id SystemUtils.saveChannelId stored ("" when there is none).
     */
    public static String getChannelId(Context context) {
        return PreferUtils.getString(KEY_CHANNEL_ID, "");
    }

    public static String getUserAccount() {
        return PreferUtils.getString(KEY_USER_ACCOUNT, "");
    }

    public static void putUserAccount(String account) {
        PreferUtils.putString(KEY_USER_ACCOUNT, account);
    }

    public static String getLoginPassword() {
        return PreferUtils.getString(KEY_LOGIN_PASSWORD, "");
    }

    public static void putLoginPassword(String password) {
        PreferUtils.putString(KEY_LOGIN_PASSWORD, password);
    }

    public static String getMobile() {
        return PreferUtils.getString(KEY_MOBILE, "");
    }

    public static void putMobile(String mobile) {
        PreferUtils.putString(KEY_MOBILE, mobile);
    }

    /**
     * Only the exact string "1" counts as set; "0", "true", " 1" and the empty default all give
     * false.
     */
    public static boolean isRealFlag() {
        return "1".equals(PreferUtils.getString(KEY_REAL_FLAG, ""));
    }

    /**
     * Takes the raw string and stores it unchanged; isRealFlag does the interpretation when it is
     * read.
     */
    public static void putRealFlag(String flag) {
        PreferUtils.putString(KEY_REAL_FLAG, flag);
    }

    public static String getUserId() {
        return PreferUtils.getString(KEY_USER_ID, "");
    }

    public static void putUserId(String userId) {
        PreferUtils.putString(KEY_USER_ID, userId);
    }

    /**
     * Stored with putInt rather than as a string like most values here, and this class has no
     * getter for it.
     */
    public static void putAge(int age) {
        PreferUtils.putInt(KEY_AGE, age);
    }

    public static void putBirthday(String birthday) {
        PreferUtils.putString(KEY_BIRTHDAY, birthday);
    }

    public static void putRealName(String realName) {
        PreferUtils.putString(KEY_REAL_NAME, realName);
    }

    public static void putForceRealName(boolean force) {
        PreferUtils.putBoolean(KEY_FORCE_REAL_NAME, force);
    }

    /**
     * Returns the JSON text given to putLoginData, or "" if none was stored; parsing it is left to
     * the caller.
     */
    public static String getLoginData() {
        return PreferUtils.getString(KEY_LOGIN_DATA, "");
    }

    public static void putLoginData(String json) {
        PreferUtils.putString(KEY_LOGIN_DATA, json);
    }

    /**
     * Boolean entries such as this one, force-real-name and username-registration have put methods
     * only in this class.
     */
    public static void putAutomaticLogin(boolean auto) {
        PreferUtils.putBoolean(KEY_AUTOMATIC_LOGIN, auto);
    }

    public static void putAliPartner(String value) {
        PreferUtils.putString(KEY_ALI_PARTNER, value);
    }

    public static void putAliSeller(String value) {
        PreferUtils.putString(KEY_ALI_SELLER, value);
    }

    public static void putAliRsaPrivate(String value) {
        PreferUtils.putString(KEY_ALI_RSA_PRIVATE, value);
    }

    public static void putOfficialUrl(String value) {
        PreferUtils.putString(KEY_OFFICIAL_URL, value);
    }

    public static void putAppDownloadUrl(String value) {
        PreferUtils.putString(KEY_APP_DOWNLOAD_URL, value);
    }

    public static void putUsernameRegistFlag(boolean value) {
        PreferUtils.putBoolean(KEY_USERNAME_REGIST_FLAG, value);
    }

    public static void putAdImg(String value) {
        PreferUtils.putString(KEY_AD_IMG, value);
    }

    public static void putAdFlag(String value) {
        PreferUtils.putString(KEY_AD_FLAG, value);
    }

    public static void putAdInfo(String value) {
        PreferUtils.putString(KEY_AD_INFO, value);
    }
}
