/*
 * Adapts the BasePlatform contract to YxSdk by forwarding application and activity lifecycle
 * events to it. Game calls (init, login, pay, logOut, exit) store their listener in a field and
 * then ask the SDK to act. The SDK reports outcomes later through mSDKEventListener, which reads
 * those fields, so each listener is only reached if its matching call ran first. Login success is
 * first verified on the server by NewYxCheckToken, and only then is a game token requested through
 * getToken. Role data is pushed with syncInfo using a different integer code per call site, and
 * mActivity, set by most calls, is the context for the toasts the callbacks show.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonCallback;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.interf.YxSdkEventListener;
import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

public class NewYxPlatform extends BasePlatform {

    private static final String TAG = NewYxPlatform.class.getSimpleName();
    /**
     * Each listener field stays null until its matching game call stores it, and is read later by
     * mSDKEventListener when the SDK reports back.
     */
    private InitService.GameInitListener mGameInitListener = null;
    private LoginService.GameLoginListener mGameLoginListener = null;
    private OrderGenerateService.OrderGenerateListener mOrderGenerateListener = null;
    private LogOutService.GameLogoutListener mGameLogoutListener = null;
    private ExitService.GameExitListener mGameExitListener = null;
    /**
     * Only one order id is kept: each pay call overwrites it, and the success callback reports
     * whatever is stored at that moment.
     */
    private String payOrderId = "";
    /**
     * Bound to the main looper, so the delayed System.exit runnables run on the UI thread
     * whichever thread delivers the SDK callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);
        Log.e(TAG, "application oncreate: ");
        x.Ext.init(application);
        YxSdk.getInstance().appOnCreate(application, application.getApplicationContext());
    }

    @Override
    public void onAppAttachBaseContext(Context base, Application application) {
        super.onAppAttachBaseContext(base, application);
        YxSdk.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig, Application application) {
        super.onAppConfigurationChanged(newConfig, application);
        YxSdk.getInstance().onConfigurationChanged(application, newConfig);
    }

    @Override
    public void init(Activity activity, InitService.GameInitListener listener, ICallback callback) {
        super.init(activity, listener, callback);
        this.mActivity = activity;
        this.mGameInitListener = listener;
        Log.e(TAG, "init: ");
        if (TextUtils.isEmpty(getPlatformId())) {
            Toast.makeText(mActivity, "pid is null", Toast.LENGTH_LONG).show();
            return;
        }
        YxSdk.getInstance().init(activity,mSDKEventListener);
    }

    @Override
    public void login(Activity activity, final LoginService.GameLoginListener listener) {
        Log.e(TAG, "login: ");
        this.mActivity = activity;
        this.mGameLoginListener = listener;
        // The result arrives in onLoginSuccess or onLoginFailed, which report to the listener
        // stored just above.
        YxSdk.getInstance().doLogin(activity);
    }

    @Override
    public void showFloat(Activity activity) {
        Log.e(TAG, "showFloat: ");

    }

    @Override
    public void logOut(Activity activity, final LogOutService.GameLogoutListener listener, GameInfo info) {
        Log.e(TAG, "logOut: ");
        //切换账号数据
        Map<String, String> mDataMap = new HashMap<String, String>();
        // Builds the same seven-key role map used by the other sync calls, with experience always
        // empty, and syncs it with code 4 before the SDK is asked to switch account.
        mDataMap.put("level", info.getRoleLevel());
        mDataMap.put("roleName", info.getRoleName());
        mDataMap.put("roleId", info.getRoleId());
        mDataMap.put("experience", "");
        mDataMap.put("attach", info.getRoleExt());
        mDataMap.put("serverName", info.getZoneName());
        mDataMap.put("serverId", info.getZoneId());
        //同步给易信SDK
        YxSdk.getInstance().syncInfo(mDataMap, 4);
        this.mGameLogoutListener = listener;
        YxSdk.getInstance().switchAccount(activity);
        // logoutSuccess is reported right after switchAccount is requested, without waiting for
        // the SDK. onGameSwitchAccount calls logoutSuccess again on the same stored listener if
        // the SDK fires it.
        listener.logoutSuccess();

    }

    @Override
    public void exit(Activity activity, final ExitService.GameExitListener listener, GameInfo gameInfo) {
        Log.e(TAG, "exit: ");
        this.mGameExitListener = listener;
        // The outcome comes back through onExit or onCancleExit using mGameExitListener.
        YxSdk.getInstance().exitLogin(activity);
    }

    @Override
    public void pay(Activity activity, GamePayInfo info, String cpOrderId, GameInfo gameInfo, String extInfo, final OrderGenerateService.OrderGenerateListener listener) {
        // The money string is parsed, divided by 100 and cast to int, which drops any fraction:
        // "650" gives 6.5 and then 6, and "99" gives 0. A non-numeric string makes parseDouble
        // throw before any field is stored.
        double money = Double.parseDouble(info.getMoney());
        int price = (int) (money / 100);
        Log.e(TAG, "pay: ");
        this.mActivity = activity;
        this.mOrderGenerateListener = listener;
        payOrderId = cpOrderId;
        YxOrderInfo orderInfo = new YxOrderInfo();
        orderInfo.setLevel(gameInfo.getRoleLevel());
        orderInfo.setCpOrderId(cpOrderId);
        orderInfo.setRoleName(gameInfo.getRoleName());
        orderInfo.setRoleId(gameInfo.getRoleId());
        orderInfo.setServerName(gameInfo.getZoneName());
        orderInfo.setServerId(gameInfo.getZoneId());
        orderInfo.setVip(gameInfo.getVipLevel());
        orderInfo.setPrice(String.valueOf(price));
        orderInfo.setGoodsName(info.getProductName());
        // Count and name are joined with no separator, so count 60 and name Gems give "60Gems".
        orderInfo.setGoodsDes(info.getProductCount() + info.getProductName());
        orderInfo.setGoodsId(info.getProductId());
        // The CP order id is sent twice, as cpOrderId and as remark.
        orderInfo.setRemark(cpOrderId);    //自定义参数

        // The result arrives later through onPaySuccessCallback or onPayFaildCallback.
        YxSdk.getInstance().showPay(activity, orderInfo);

    }

    @Override
    public void createRole(Activity activity, GameInfo gameInfo, final CreateRoleService.CreateRoleListener listener) {
        Log.e(TAG, "createRole: ");
        // Success is reported before the role data is synced, and syncInfo's outcome never reaches
        // the listener; this call site passes code 1.
        listener.onSuccess();
        this.mActivity = activity;
        Map<String, String> mDataMap = new HashMap<String, String>();
        mDataMap.put("level", gameInfo.getRoleLevel());
        mDataMap.put("roleName", gameInfo.getRoleName());
        mDataMap.put("roleId", gameInfo.getRoleId());
        mDataMap.put("experience", "");
        mDataMap.put("attach", gameInfo.getRoleExt());
        mDataMap.put("serverName", gameInfo.getZoneName());
        mDataMap.put("serverId", gameInfo.getZoneId());
        //创建角色时同步角色信息
        YxSdk.getInstance().syncInfo(mDataMap, 1);
    }

    @Override
    public void setGameInfo(Activity activity, GameInfo gameInfo, final SetGameInfoService.SetGameInfoListener listener) {
        Log.e(TAG, "setGameInfo: ");
        // Same pattern as createRole: the listener succeeds first, then the role map is synced
        // with code 2.
        listener.onSuccess();

        this.mActivity = activity;

        Map<String, String> mDataMap = new HashMap<String, String>();
        mDataMap.put("level", gameInfo.getRoleLevel());
        mDataMap.put("roleName", gameInfo.getRoleName());
        mDataMap.put("roleId", gameInfo.getRoleId());
        mDataMap.put("experience", "");
        mDataMap.put("attach", gameInfo.getRoleExt());
        mDataMap.put("serverName", gameInfo.getZoneName());
        mDataMap.put("serverId", gameInfo.getZoneId());
        //进入游戏时同步角色信息
        YxSdk.getInstance().syncInfo(mDataMap, 2);
    }

    @Override
    public void levelUpdate(Activity activity, GameInfo gameInfo, final LevelUpdateService.LevelUpdateListener listener) {
        Log.e(TAG, "levelUpdate: ");
        // Same pattern again, synced with code 3.
        listener.LevelUpdateSuccess();
        this.mActivity = activity;
        //角色升级时同步角色信息
        Map<String, String> mDataMap = new HashMap<String, String>();
        mDataMap.put("level", gameInfo.getRoleLevel());
        mDataMap.put("roleName", gameInfo.getRoleName());
        mDataMap.put("roleId", gameInfo.getRoleId());
        mDataMap.put("experience", "");
        mDataMap.put("attach", gameInfo.getRoleExt());
        mDataMap.put("serverName", gameInfo.getZoneName());
        mDataMap.put("serverId", gameInfo.getZoneId());
        YxSdk.getInstance().syncInfo(mDataMap, 3);
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook calls the base class first and then forwards the same event to
        // YxSdk.
        super.onCreate(activity);
        Log.e(TAG, "onCreate: ");
        YxSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.e(TAG, "onStart: ");
        YxSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        YxSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Log.e(TAG, "onResume: ");
        YxSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Log.e(TAG, "onPause: ");
        YxSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.e(TAG, "onStop: ");
        YxSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestory(Activity activity) {
        super.onDestory(activity);
        Log.e(TAG, "onDestory: ");
        YxSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent and onActivityResult receive no Activity, so they pass the last one stored
        // by init, login, pay or the role calls.
        YxSdk.getInstance().onNewIntent(this.mActivity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YxSdk.getInstance().onActivityResult(this.mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onBackKey(Activity activity, final OnKeyPress onKeyPress) {
        Log.e(TAG, "onBackKey: ");
        // The base class decides when exitGame runs. The wrapper lets YxSdk handle the back press
        // before the game's own exitGame callback.
        super.onBackKey(activity, new OnKeyPress() {
            @Override
            public void exitGame() {
                YxSdk.getInstance().onBackPressed(activity);
                onKeyPress.exitGame();
            }
        });
    }

    @Override
    public String getPlatformId() {
        // Fixed id that NewYxCheckToken sends as platformId and that init checks for emptiness.
        return "150";
    }

    /**
     * sdk事件回调监听
     */
    YxSdkEventListener mSDKEventListener = new YxSdkEventListener() {

        @Override
        public void onLoginSuccess(YxLogincallBack callBack) {
            // The float view is shown as soon as the SDK reports login, before the server check.
            // The user id also fills userName.
            YxSdk.getInstance().showFloatView(mActivity);
            final UserInfoModel info = new UserInfoModel();
            final String uid = callBack.getUserId();
            final String token = callBack.getToken();
            final boolean isAuthenticated = callBack.isAuthenticated();
            final String birthday = callBack.getBirthday();
            info.id = uid;
            info.userName = info.id;

            HashMap<String, String> params = new HashMap<String, String>();
            // The appId is read through getValue under the YIXIN_APPID key and sent with the SDK's
            // user id and token for server-side session verification.
            params.put("appId", getValue(mActivity, "YIXIN_APPID"));// 易信开放平台申请的APP
            params.put("memId", uid);
            params.put("userToken", token);
            // getToken runs only when the server check succeeds, using the uid, authentication
            // flag and birthday captured from the SDK callback. A failed check passes the error
            // straight to the login listener and skips getToken.
            NewYxCheckToken.check(NewYxPlatform.this, params, new JsonCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    // The JSON result is not read; TokenListener is built from the user model and
                    // the login listener stored by login.
                    TokenListener tokenListener = new TokenListener(info, mGameLoginListener);
                    GetTokenApi api = new GetTokenApi();
                    api.setUid(uid);
                    api.setIsAuthenticated(isAuthenticated);
                    api.setBirthday(birthday);
                    getToken(api, tokenListener);
                }

                @Override
                public void onFail(String error) {
                    mGameLoginListener.LoginFail(error);
                }
            });
        }

        @Override
        public void onLoginFailed(final YxLoginErrorMsg msg) {
            mGameLoginListener.LoginFail(msg.getErrorMsg());
        }

        @Override
        public void onInitSuccess(String message) {
            // With no stored listener a toast is shown instead. On success initSuccess receives
            // false and null.
            if (mGameInitListener != null) {
                mGameInitListener.initSuccess(false, null);
            } else {
                Toast.makeText(mActivity, "请先初始化sdk", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onInitFaild(String message) {
            if (mGameInitListener != null) {
                mGameInitListener.initFail(message);
            } else {
                Toast.makeText(mActivity, "请先初始化sdk", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onPaySuccessCallback(YxPaySuccessInfo yxPaySuccessInfo) {
            // Reports the stored cpOrderId, not any field of yxPaySuccessInfo.
            if (mOrderGenerateListener != null) {
                mOrderGenerateListener.onSuccess(payOrderId);
                Log.e(TAG,payOrderId);
            } else {
                Toast.makeText(mActivity, "请调用支付接口", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPayFaildCallback(YxPayFaildInfo yxPayFaildInfo) {
            if (mOrderGenerateListener != null) {
                // The failure text is the SDK code and message joined by one space: code 2 with
                // message timeout gives "2 timeout".
                mOrderGenerateListener.onFail(yxPayFaildInfo.getCode() + " " + yxPayFaildInfo.getMsg());
            } else {
                Toast.makeText(mActivity, "请调用支付接口", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onExit(String message) {
            // Exit success is reported only if exit stored a listener; otherwise the event is
            // dropped.
            if (mGameExitListener != null) {
                mGameExitListener.onSuccess();
            }
        }

        @Override
        public void onCancleExit(String message) {
            mGameExitListener.onFail(message);
        }

        @Override
        public void onLogoutLogin() {
            // An SDK-side logout shows a toast and, three seconds later on the main thread, ends
            // the process with System.exit(0) rather than re-running login.
            Toast.makeText(mActivity, "游戏不支持切换账号。请退出后重新登陆", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 3000);
        }

        @Override
        public void onSwitchAccountSuccess(YxLogincallBack yxLogincallBack) {
            // A completed account switch is handled the same way: a toast, then the process exits
            // after three seconds.
            Toast.makeText(mActivity, "游戏不支持切换账号。请退出后重新登陆", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 3000);
        }

        @Override
        public void onGameSwitchAccount() {
            // Reports logout to the listener stored by logOut, which has already called
            // logoutSuccess once itself.
            if (mGameLogoutListener != null) {
                mGameLogoutListener.logoutSuccess();
            } else {
                Toast.makeText(mActivity, "请调用logout接口", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onCreatedOrder(CreatOrderInfo creatOrderInfo) {

        }
    };

}
