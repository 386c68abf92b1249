package im.yixin.sdk.services.bean;

/**
 * Login failure reported to the game.
 */
public class YxLoginErrorMsg {

    private int code;
    private String msg;

    public YxLoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getErrorMsg() {
        return msg;
    }
}
