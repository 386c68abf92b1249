/*
 * Bridges the game's common SDK interface onto YYReleaseSDK. Lifecycle calls are forwarded to it.
 * Login goes through the SDK, then the returned session is checked by posting it to the app
 * server. Every SDK result comes back through the one mcallback listener, which reports numeric
 * codes to the callbacks stored by login, pay, exit and logout. All state is static and shared:
 * the activity from init(Activity), those callbacks, and the role fields that role events write
 * and getGameInfo copies into each report. init(Activity) has to run before login, pay, logout or
 * exit, because they pass mActivity rather than their own activity argument.
 */
package com.talsaro.appmarket;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dralato.release.ICallback;
import com.dralato.release.YYReleaseSDK;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.ydong.sdk.union.SDKManager;
import com.ydong.sdk.union.UnionSDK;
import com.ydong.sdk.union.common.SdkInfo;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.cps.RoleParameter;
import com.talsaro.sdkpubliclib.isdk.AbstractSDKFunction;
import com.talsaro.sdkpubliclib.isdk.ISDKFunction;
import com.talsaro.sdkpubliclib.utils.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySDKImpl extends AbstractSDKFunction {

    private static final String TAG = "youxifanISDKFunction";


    /**
     * Set only by loginsuccess from the server's userId and read by payChannelArgs, so it stays
     * null until a login has been verified.
     */
    private static String openId = null;
    /**
     * The role fields are written by roleCreateEvent, roleUpgradeEvent and beginGame and read by
     * getGameInfo; they stay null until one of those events runs.
     */
    private static String roleId;
    private static String serverId;
    private static String roleName;
    private static String serverName;
    private static String vipLevel;
    private static String roleLevel;
    private static String guild;

    /**
     * Set by init(Activity); most YYReleaseSDK calls below use this activity instead of the one
     * they are given.
     */
    private static Activity mActivity;

    /**
     * paySuccess and onError type 3 in mcallback call paycallback without a null check, so they
     * rely on pay having stored it first.
     */
    private static com.talsaro.sdkpubliclib.isdk.ICallback paycallback = null;
    private static com.talsaro.sdkpubliclib.isdk.ICallback exitcallback = null;
    private static com.talsaro.sdkpubliclib.isdk.ICallback logoutCallback = null;

    private static ISDKFunction.RealNameCallback realnameCallback = null;
    private static boolean initSuc = false;
    private static boolean isQuickFlow = false;

    private static com.talsaro.sdkpubliclib.isdk.ICallback logincallback = null;

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static ThirdPartySDKImpl ourInstance = new ThirdPartySDKImpl();

    public static ThirdPartySDKImpl getInstance() {
        return ourInstance;
    }




    @Override
    public void init(Application application) {
        Log.d(TAG, "Application init");
        YYReleaseSDK.getInstance().onAppCreate(application);
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "Activity init");
        mActivity = activity;
        // The splash is shown before sdkInit; the init result arrives at mcallback as initSuccess
        // or as onError type 1, which is only logged.
        YYReleaseSDK.getInstance().showSplash(mActivity);
        YYReleaseSDK.getInstance().sdkInit(mActivity, mcallback);
    }

    @Override
    public String getAPPID() {

        return null;
    }

    @Override
    public void login(Activity activity, com.talsaro.sdkpubliclib.isdk.ICallback callback) {
        // This overload only logs; the SDK login is started by the three-argument overload.
        Log.d(TAG, "login");
    }

    @Override
    public void login(Activity activity, Boolean autoLogin, com.talsaro.sdkpubliclib.isdk.ICallback callback) {
        Log.d(TAG, "login");
        // The callback is stored so loginsuccess, loginfail and logincancel can answer later.
        // autoLogin and the activity argument are not passed on; mActivity is used.
        logincallback = callback;
        YYReleaseSDK.getInstance().sdkLogin(mActivity,mcallback);
    }

    /**
     * 登陆校验后
     * @param userInfoModel
     */
    private void loginServerCode(final UserInfoModel userInfoModel) {
        // A null model skips the whole check, and then no result reaches logincallback.
        if (userInfoModel != null && !userInfoModel.equals("")) {
            JSONObject jsonb = new JSONObject();
            try {
                String code = userInfoModel.sessionId;
                String pid = userInfoModel.pid;
                String ygAppId = userInfoModel.appId;

                // Builds a body of the form
                // {"appId":..,"channelId":..,"extra":{"sessionId":..,"pid":..,"YG_APPID":..}}. If
                // a put throws, the request is still sent with whatever fields were already added.
                String appId = SdkInfo.getInstance().getAppKey();
                String channel = SDKManager.getInstance().getChannelId();


                jsonb.put("appId",appId);
                jsonb.put("channelId",channel);

                JSONObject extra = new JSONObject();
                extra.put("sessionId",code);
                extra.put("pid",pid);
                extra.put("YG_APPID",ygAppId);
                jsonb.put("extra",extra);



            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is sent asynchronously, so login success or failure is reported only
            // when onError or onResponse runs.
            String authCheckUrl = COMMON_URL.apiHost+"beforeLogin/channel";
            PostStringBuilder b = OkHttpUtils
                    .postString()
                    .url(authCheckUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonb.toString());

            b.build().execute( new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "校验服务器接口异常");
                    e.printStackTrace();
                    Log.e(TAG,"应用服务器异常");
                    // A network or HTTP failure is reported as login failure, code 1.
                    loginfail();
                }

                @Override
                public void onResponse(String jsonData, int id) {
                    try {
                        Log.d(TAG, jsonData);
                        JSONObject data = new JSONObject(jsonData);
                        // Only ret == 1 counts as verified. Any other ret, an error or a parse
                        // failure is reported to logincallback as a login failure.
                        int ret = data.getInt("ret");
                        if (ret == 1) {
                            // Expects a reply like
                            // {"ret":1,"content":{"userInfo":{"userId":"u1"}}}, which leads to
                            // loginsuccess("u1", model). A missing key makes getJSONObject or
                            // getString throw, which the catch below turns into loginfail.
                            JSONObject content = data.getJSONObject("content").getJSONObject("userInfo");
                            Log.d(TAG, content.toString());
                            String userId = content.getString("userId");
                            if (userId != null) {
                                loginsuccess(userId,userInfoModel);
                            } else {
                                Log.e(TAG, "获取openId失败");
                            }
                        } else {
                            Log.e(TAG,"应用服务器校验失败");
                            loginfail();
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "登录校验解析异常");

                        Log.e(TAG,"应用服务器校验解析异常");
                        loginfail();
                    }
                }
            });

        }
    }

    /**
     * Records openId and reports code 0. For userId "u1" and session "s" the result is
     * {"userId":"u1","content":"{\"userId\":\"u1\",\"sessionId\":\"s\"}"}, where content is a JSON
     * string, not a nested object.
     */
    private void loginsuccess(String userId, UserInfoModel userInfoModel) {
        JSONObject jb = new JSONObject();
        try {
            openId = userId;

            String code = userInfoModel.sessionId;


            jb.put("userId", userId);
            JSONObject cp = new JSONObject();
            cp.put("userId", userId);
            cp.put("sessionId", code);
            jb.put("content", cp.toString());

        } catch (JSONException e) {
        }

        if (logincallback != null) {

            Log.d(TAG, "logincallback!=null");
            logincallback.onFinished(0, jb);
            // Runs after the game has received the login result; it returns at once when no
            // real-name listener was set.
            verifyRealName();


        } else {

            Log.d(TAG, "logincallback==null");

        }

    }

    /**
     * Login failure is reported as code 1 with an empty object.
     */
    private void loginfail() {
        if (logincallback != null) {

            Log.d(TAG, "logincallback!=null");
            logincallback.onFinished(1, new JSONObject());

        }
    }

    /**
     * Cancellation is reported as code 2 with an empty object.
     */
    private void logincancel() {
        if (logincallback != null) {

            Log.d(TAG, "logincallback!=null");
            logincallback.onFinished(2, new JSONObject());

        }
    }

    @Override
    public void pay(Activity activity, String data, com.talsaro.sdkpubliclib.isdk.ICallback callback) {

        Log.d(TAG, data);
        // The callback is stored before parsing so parse failures and later SDK results go to the
        // same callback.
        paycallback = callback;

        try {
            JSONObject payData = new JSONObject(data);
            JSONObject channelExtra = payData.optJSONObject("channelExtra");
            // money and cpOrderId are required: getString throws when they are absent, and the
            // game gets code 33. The remaining fields default to "" or 0. A missing channelExtra
            // makes optJSONObject return null, and the second catch reports 33.
            String money = channelExtra.getString("money");
            String cpOrderId = channelExtra.getString("cpOrderId");

            int productCount = channelExtra.optInt("productCount");
            String productName = channelExtra.optString("productName");
            String productId = channelExtra.optString("productId");
            String extra = channelExtra.optString("extra");
            String notifyUrl = channelExtra.optString("notifyUrl");
            String sign = channelExtra.optString("sign");
            String ratio = channelExtra.optString("ratio");
            GamePayInfo payInfo = new GamePayInfo();
            payInfo.setMoney(money);
            payInfo.setCpOrderId(cpOrderId);
            payInfo.setExtInfo(extra);
            payInfo.setNotifyUrl(notifyUrl);
            payInfo.setProductId(productId);
            payInfo.setProductCount(productCount);
            payInfo.setProductName(productName);
            payInfo.setSign(sign);
            payInfo.setRatio(ratio);




            // Role details come from the most recent role event; before any event they are null.
            GameInfo gameInfo = getGameInfo();

            // The outcome arrives at mcallback: paySuccess reports 32 and onError type 3 reports
            // 33.
            YYReleaseSDK.getInstance().doPay(mActivity,gameInfo,payInfo,mcallback);

        } catch (JSONException e) {
            Log.d(TAG, "解析计费点失败");
            paycallback.onFinished(33, new JSONObject());
        } catch (Exception e) {

            Log.d(TAG, "支付异常");
            paycallback.onFinished(33, new JSONObject());
        }

    }

    @Override
    public void logout() {
        Log.d(TAG, "logout");
        GameInfo gameInfo = getGameInfo();
        // On success mcallback.logoutSuccess calls onLogoutLogin, which notifies the game.
        YYReleaseSDK.getInstance().onSdkLogOut(mActivity,gameInfo,mcallback);

    }

    public void onLogoutLogin() {
        Log.d(TAG, "退出切换账号回调");

        // The logout listener is fetched from UnionSDK on every call, not passed in, and receives
        // code 0 with an empty object.
        logoutCallback = UnionSDK.getInstance().getLogoutAccountCallback();
        if (logoutCallback != null) {
            logoutCallback.onFinished(0, new JSONObject());
        }

    }

    @Override
    public boolean exit(Activity activity, com.talsaro.sdkpubliclib.isdk.ICallback callback) {

        // Returns true straight away; the exit result comes later through exitSuccess, which
        // reports 27.
        exitcallback = callback;
        GameInfo gameInfo = getGameInfo();
        YYReleaseSDK.getInstance().onSdkExit(mActivity,gameInfo,mcallback);

        return true;
    }

    /**
     * serverId fills both the zone and server ids, serverName fills the zone name, and role power
     * is always "0".
     */
    private GameInfo getGameInfo() {
        GameInfo gameInfo = new GameInfo();
        gameInfo.setRoleId(roleId);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setRoleName(roleName);
        gameInfo.setZoneId(serverId);
        gameInfo.setServerId(serverId);
        gameInfo.setZoneName(serverName);
        gameInfo.setVipLevel(vipLevel);
        gameInfo.setRolePower("0");
        return gameInfo;
    }

    @Override
    public void quitGameCallback() {

    }

    @Override
    public void setRealNameCallbackListener(ISDKFunction.RealNameCallback callback) {
        // Stored for verifyRealName, which only goes on when a listener is set.
        this.realnameCallback = callback;
    }

    @Override
    public boolean floatWidget(Activity activity, com.talsaro.sdkpubliclib.isdk.ICallback callback) {


        // Returns true and does nothing with the activity or callback.
        return true;
    }

    @Override
    public JSONObject payChannelArgs(Activity activity, JSONObject paramsJson) {
        // paramsJson is ignored. org.json's put with a null value removes the key, so before login
        // the result has no "uid", and before a role event it has no "roleId" or "zoneId".
        JSONObject jb = new JSONObject();
        try {
            jb.put("uid",openId);
            jb.put("roleId",roleId);
            jb.put("zoneId",serverId);
        } catch (JSONException e) {
        }

        return jb;
    }

    /**
     * Reads a string from the app's manifest meta-data and removes every "YD_" in it, so "YD_123"
     * becomes "123". Returns "" when the value is empty or absent or the package lookup fails.
     */
    private String getMetaData(Activity activity,String key){
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String value = applicationInfo.metaData.getString(key);
            if(!TextUtils.isEmpty(value)){
                return value.replaceAll("YD_","");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }


    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook runs the superclass first and then forwards to YYReleaseSDK.
        super.onCreate(activity);
        YYReleaseSDK.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        YYReleaseSDK.getInstance().onSdkResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        YYReleaseSDK.getInstance().onSdkPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        YYReleaseSDK.getInstance().onSdkStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        // onStop and onDestroy pass the stored mActivity to the SDK rather than the activity
        // argument.
        YYReleaseSDK.getInstance().onSdkStop(mActivity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        YYReleaseSDK.getInstance().onSdkDestory(mActivity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        YYReleaseSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored mActivity is passed along with the result, not an activity from the caller.
        YYReleaseSDK.getInstance().onActivityResult(requestCode,resultCode,data,mActivity);

    }

    @Override
    public void handleIntent(Intent intent) {
        // Forwards the new intent together with the stored mActivity.
        YYReleaseSDK.getInstance().onNewIntent(intent,mActivity);
    }

    @Override
    public void roleCreateEvent(String uid, RoleParameter roleParameter) {
        Log.d(TAG, "roleCreateEvent");
        super.roleCreateEvent(uid, roleParameter);
        // Role fields are overwritten before getGameInfo, so the create report and any later pay,
        // logout or exit use this role.
        roleId = roleParameter.getRoleid();
        roleName = roleParameter.getRolename();
        serverId = roleParameter.getServerid();
        serverName = roleParameter.getServername();
        vipLevel = roleParameter.getVip_level();
        roleLevel = roleParameter.getLevel();
        guild = roleParameter.getGuild();
        TimeUtil.unixTimeString();

        GameInfo gameInfo = getGameInfo();

        /**
         * 创建角色时调用，上报创建角色信息
         */
        YYReleaseSDK.getInstance().createRole(mActivity,gameInfo,mcallback);

    }

    @Override
    public void roleUpgradeEvent(int level, String uid, RoleParameter roleParameter) {
        Log.d(TAG, "roleUpgradeEvent");
        super.roleUpgradeEvent(level, uid, roleParameter);
        roleId = roleParameter.getRoleid();
        roleName = roleParameter.getRolename();
        serverId = roleParameter.getServerid();
        serverName = roleParameter.getServername();
        vipLevel = roleParameter.getVip_level();
        // The reported level comes from roleParameter.getLevel(), not from the level argument;
        // levelUpdate is given no callback.
        roleLevel = roleParameter.getLevel();
        guild = roleParameter.getGuild();

        GameInfo gameInfo = getGameInfo();

        /**
         * 角色升级时调用，上报玩家升级信息
         */
        YYReleaseSDK.getInstance().levelUpdate(mActivity,gameInfo);

    }

    @Override
    public void beginGame(String uid, RoleParameter roleParameter) {
        roleId = roleParameter.getRoleid();
        roleName = roleParameter.getRolename();
        serverId = roleParameter.getServerid();
        serverName = roleParameter.getServername();
        vipLevel = roleParameter.getVip_level();
        roleLevel = roleParameter.getLevel();
        guild = roleParameter.getGuild();

        GameInfo gameInfo = getGameInfo();

        /**
         * 角色进入游戏时调用，上报信息
         */
        YYReleaseSDK.getInstance().setGameInfo(mActivity,gameInfo,true,mcallback);

    }

    private void verifyRealName() {
        // Called only from loginsuccess, after the game has been told login succeeded.
        if (realnameCallback == null) {
            return;
        }


    }



    /**
     * The one listener passed to every YYReleaseSDK call that takes one. onError's type tells the
     * operations apart: 1 init, 2 login, 3 pay, 4 create role, 5 role update. The codes sent to
     * the game are login 0/1/2, pay 32/33, exit 27 and logout 0.
     */
    private ICallback mcallback=new ICallback() {
        @Override
        public void onError(int type, String msg) {


            switch (type) {
                case 1:
                    Log.d(TAG, "初始化失败 " + msg);
                    break;
                case 2:
                    Log.d(TAG, "登陆失败 " + msg);

                    // SDK login errors share code 1 with server-check failures.
                    loginfail();
                    break;
                case 3:
                    Log.d(TAG, "支付失败 " + msg);
                    // Pay errors report 33, the same code pay uses for parse failures.
                    paycallback.onFinished(33, new JSONObject());
                    break;
                case 4:
                    Log.d(TAG, "创建角色失败 " + msg);

                    break;
                case 5:
                    Log.d(TAG, "更新角色信息失败 " + msg);

                    break;
                default:
                    Log.d(TAG, "onError type = " + type + "  , message = " + msg);
                    break;
            }

        }

        @Override
        public void logoutSuccess() {
            Log.d(TAG, "登出成功");

            // Logout success goes on to the UnionSDK logout listener through onLogoutLogin.
            onLogoutLogin();

        }

        @Override
        public void paySuccess(String orderId) {

            Log.d(TAG, "支付成功 orderId = " + orderId);
            // The order id is only logged; the game gets 32 with an empty object.
            paycallback.onFinished(32, new JSONObject());
        }

        @Override
        public void initSuccess() {
            Log.d(TAG, "初始化成功");
            // Set once the SDK has initialised.
            initSuc = true;

        }

        @Override
        public void loginSuccess(UserInfoModel userInfoModel) {
            Log.d(TAG, "登陆成功,  sessionId = " + userInfoModel.sessionId);

            // SDK login success is not passed to the game directly; the session is first checked
            // by the app server in loginServerCode.
            loginServerCode(userInfoModel);
        }

        @Override
        public void setGameInfoSuccess(String loginTime) {
            Log.d(TAG,"调用进入游戏 setGameInfo Success  loginTime ="+loginTime);

        }

        @Override
        public void exitSuccess() {
            if (exitcallback != null) {
                // Exit is reported as 27 only when exit stored a callback.
                exitcallback.onFinished(27, new JSONObject());
            }
        }

        @Override
        public void createRoleSuccess() {

            Log.d(TAG, "创建角色成功");
        }
    };


}
