/*
 * The logged-in account: token, user name, mobile number, birthday, real-name flags, user id, age
 * and the list of small accounts.
 */
package im.yixin.sdk.services.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account; also stored as JSON in the session.
 */
public class LoginData {

    private String token;
    private String userName;
    private String mobile;
    private String birthday;
    /**
     * forceRealName and isProve are strings here, while SessionUtils.putForceRealName takes a
     * boolean.
     */
    private String forceRealName;
    private String isProve;
    private String userId;
    /**
     * A primitive int, so an absent age reads as 0.
     */
    private int age;
    // Kept mutable: the small-account screen adds to it.
    private List<SmallAccounts> smallAccounts = new ArrayList<SmallAccounts>();

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getForceRealName() {
        return forceRealName;
    }

    public String getIsProve() {
        return isProve;
    }

    public String getUserId() {
        return userId;
    }

    public int getAge() {
        return age;
    }

    public List<SmallAccounts> getSmallAccounts() {
        // If the list was set to null, a new empty list is stored and returned. Callers therefore
        // never get null, and items they add through the returned list stay on this object.
        if (smallAccounts == null) {
            smallAccounts = new ArrayList<SmallAccounts>();
        }
        return smallAccounts;
    }
}
