package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonCallback;
import com.dralato.release.net.NetTask;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;
import com.dralato.release.util.SDKUtils;

import org.json.JSONObject;

/**
 * One login/pay platform behind YYReleaseSDK. The lifecycle hooks do nothing here; a platform
 * overrides what it needs. The game's activity is kept in {@link #mActivity}.
 */
public abstract class BasePlatform {

    private static final String TAG = "BasePlatform";

    protected Activity mActivity;

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * @return this platform's id on the release server
     */
    public abstract String getPlatformId();

    public void onAppCreate(Application application) {
    }

    public void onAppAttachBaseContext(Context base, Application application) {
    }

    public void onAppConfigurationChanged(Configuration newConfig, Application application) {
    }

    public void init(Activity activity, InitService.GameInitListener listener, ICallback callback) {
        this.mActivity = activity;
    }

    public abstract void login(Activity activity, LoginService.GameLoginListener listener);

    public abstract void showFloat(Activity activity);

    public abstract void logOut(Activity activity, LogOutService.GameLogoutListener listener,
            GameInfo info);

    public abstract void exit(Activity activity, ExitService.GameExitListener listener,
            GameInfo gameInfo);

    /**
     * @param extInfo the game's extra data for this order
     */
    public abstract void pay(Activity activity, GamePayInfo info, String cpOrderId, GameInfo gameInfo,
            String extInfo, OrderGenerateService.OrderGenerateListener listener);

    public abstract void createRole(Activity activity, GameInfo gameInfo,
            CreateRoleService.CreateRoleListener listener);

    public abstract void setGameInfo(Activity activity, GameInfo gameInfo,
            SetGameInfoService.SetGameInfoListener listener);

    public abstract void levelUpdate(Activity activity, GameInfo gameInfo,
            LevelUpdateService.LevelUpdateListener listener);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The back key ends the game.
     */
    public void onBackKey(Activity activity, OnKeyPress onKeyPress) {
        onKeyPress.exitGame();
    }

    /**
     * @return the manifest meta-data value for key, or "" when it is missing
     */
    protected String getValue(Context context, String key) {
        String value = SDKUtils.getMetaData(context, key);
        return value == null ? "" : value;
    }

    /**
     * Asks the release server for a game session for the user in api; the answer goes to
     * listener on the main thread.
     */
    protected void getToken(GetTokenApi api, TokenListener listener) {
        api.setAppInfo(SDKUtils.getAppId(mActivity), getPlatformId());
        api.setResponse(listener);
        new NetTask().execute(api);
    }

    /**
     * Completes a login with the game session from platform/token: fills in the session, the
     * platform id and the game's YG_APPID, then reports the user to the login listener.
     */
    public class TokenListener extends JsonCallback {

        private final UserInfoModel info;
        private final LoginService.GameLoginListener listener;

        public TokenListener(UserInfoModel info, LoginService.GameLoginListener listener) {
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject data) {
            info.sessionId = data.optString("sessionId");
            info.pid = getPlatformId();
            info.appId = SDKUtils.getAppId(mActivity);
            if (listener != null) {
                listener.LoginSuccess(info);
            } else {
                Log.w(TAG, "token received, but no login listener");
            }
        }

        @Override
        public void onFail(String msg) {
            if (listener != null) {
                listener.LoginFail(msg);
            } else {
                Log.w(TAG, "token failed, no login listener: " + msg);
            }
        }
    }
}
