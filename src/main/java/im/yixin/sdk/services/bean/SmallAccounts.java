/*
 * Mutable record of one small account with id, name and token. Each field has a getter and a
 * setter, so an object can be filled one field at a time; it is the element type of
 * LoginData.getSmallAccounts.
 */
package im.yixin.sdk.services.bean;

/**
 * One small (sub) account of the logged-in user.
 */
public class SmallAccounts {

    private String smallAccountId;
    private String smallAccountName;
    private String token;

    public String getSmallAccountId() {
        return smallAccountId;
    }

    public void setSmallAccountId(String smallAccountId) {
        this.smallAccountId = smallAccountId;
    }

    public String getSmallAccountName() {
        return smallAccountName;
    }

    public void setSmallAccountName(String smallAccountName) {
        this.smallAccountName = smallAccountName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
