package im.yixin.sdk.services.bean;

/**
 * Generic answer (SMS code, real-name check, account check, phone bind).
 */
public class SmsCaptchaBean {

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
        public String uid;
        public int age;
    }
}
