package im.yixin.sdk.services.bean;

/**
 * Payment failure reported to the game.
 */
public class YxPayFaildInfo {

    private String code;
    private String msg;

    public YxPayFaildInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
