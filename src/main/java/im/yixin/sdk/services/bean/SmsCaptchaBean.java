package im.yixin.sdk.services.bean;

/**
 * Generic answer (SMS code, real-name check, account check, phone bind).
 */
public class SmsCaptchaBean extends BaseBean<SmsCaptchaBean.Data> {

    public static class Data {
        public String uid;
        public int age;
    }
}
