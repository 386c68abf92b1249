package im.yixin.sdk.services.bean;

/**
 * Answer of the login and register requests.
 */
public class LoginBean {

    private String code;
    private String msg;
    private LoginData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginData getData() {
        return data;
    }
}
