/*
 * Callback contract that the game implements to hear SDK outcomes: init success or failure with a
 * message, login success with account data or failure with an error, pay success or failure with
 * details, order creation, exit or cancelled exit, logout and account switches. Each outcome has
 * its own method, so an implementation must provide all twelve, even ones a game ignores.
 */
package im.yixin.sdk.interf;

import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;

/**
 * Events the SDK reports back to the game side.
 */
public interface YxSdkEventListener {

    void onLoginSuccess(YxLogincallBack callBack);

    void onLoginFailed(YxLoginErrorMsg msg);

    void onInitSuccess(String message);

    void onInitFaild(String message);

    void onPaySuccessCallback(YxPaySuccessInfo info);

    void onPayFaildCallback(YxPayFaildInfo info);

    void onExit(String message);

    void onCancleExit(String message);

    void onLogoutLogin();

    void onSwitchAccountSuccess(YxLogincallBack callBack);

    void onGameSwitchAccount();

    void onCreatedOrder(CreatOrderInfo info);
}
