package im.yixin.sdk.services.bean;

/**
 * The SDK server's answer: {"code":"1","msg":"...","data":...}; code "1" is success.
 */
public class BaseBean<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
