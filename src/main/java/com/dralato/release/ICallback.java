package com.dralato.release;

import com.dralato.release.model.UserInfoModel;

/**
 * Results of the YYReleaseSDK calls, as the game side hears them.
 */
public interface ICallback {

    /**
     * @param type 1 init, 2 login, 3 pay, 4 create role, 5 update role info
     */
    void onError(int type, String msg);

    void logoutSuccess();

    void paySuccess(String orderId);

    void initSuccess();

    void loginSuccess(UserInfoModel userInfoModel);

    /**
     * @param loginTime unix time in seconds
     */
    void setGameInfoSuccess(String loginTime);

    void exitSuccess();

    void createRoleSuccess();
}
