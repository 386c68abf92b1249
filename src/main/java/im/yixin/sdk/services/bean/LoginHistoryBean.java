/*
 * Immutable saved account and password pair: the constructor fixes both values, and they are only
 * read back through getters.
 */
package im.yixin.sdk.services.bean;

/**
 * A saved account/password pair (local database row).
 */
public class LoginHistoryBean {

    private String username;
    private String userpwd;

    public LoginHistoryBean(String username, String userpwd) {
        this.username = username;
        this.userpwd = userpwd;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpwd() {
        return userpwd;
    }
}
