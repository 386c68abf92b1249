package im.yixin.sdk.services.bean;

/**
 * Answer of the login and register requests.
 */
public class LoginBean extends BaseBean<LoginData> {
}
