package im.yixin.sdk.services.bean;

/**
 * Logged-in user reported to the game.
 */
public class YxLogincallBack {

    private String userId;
    private String userName;
    private String token;
    private boolean isAuthenticated;
    private String birthday;
    private int age;

    public YxLogincallBack() {
    }

    public YxLogincallBack(String userId, String userName, String token, boolean isAuthenticated,
                           String birthday, int age) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.isAuthenticated = isAuthenticated;
        this.birthday = birthday;
        this.age = age;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }
}
