/*
 * Forwards the game's calls to a single platform object held by a process-wide singleton, wrapping
 * each ICallback in the listener type that platform method expects. Failures become onError with a
 * type number and successes become the matching callback; a cancelled exit and level updates are
 * only logged. Lifecycle, new-intent and activity-result hooks pass straight through. showSplash
 * draws a timed dialog without touching the platform.
 */
package com.dralato.release;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.platform.BasePlatform;
import com.dralato.release.platform.NewYxPlatform;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

/**
 * The game's entry to the release framework. It owns the one platform and turns the platform's
 * listeners into {@link ICallback} calls.
 */
public class YYReleaseSDK {

    private static final String TAG = "YYReleaseSDK";
    /**
     * Splash lifetime in milliseconds, measured on the main looper.
     */
    private static final long SPLASH_MS = 2000;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final YYReleaseSDK instance = new YYReleaseSDK();

    /**
     * Every method of this class goes to this one instance, so whatever it keeps between calls is
     * shared across init, login, pay and the rest.
     */
    private final BasePlatform platform = new NewYxPlatform();

    private YYReleaseSDK() {
    }

    public static YYReleaseSDK getInstance() {
        return instance;
    }

    public void onAppCreate(Application application) {
        platform.onAppCreate(application);
    }

    /**
     * Shows a plain splash that closes itself after about two seconds.
     */
    public void showSplash(Activity activity) {
        // No splash is shown for a missing or finishing activity, since a dialog needs a live
        // window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(activity);
        text.setText("加载中…");
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.rgb(0x20, 0x60, 0xA0));
        // Padding of 32 dp converted to pixels and truncated: at density 2.0 it is 64 px, at 1.5
        // it is 48.
        int pad = (int) (32 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        dialog.setContentView(text);
        // Not cancelable, so the back key cannot close it; only the delayed task below does.
        dialog.setCancelable(false);
        dialog.show();
        // Posted on the main looper, so the dismiss runs on the UI thread about SPLASH_MS after
        // show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips a dialog that is already closed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (RuntimeException e) {
                    // The activity's window may already be gone.
                    Log.w(TAG, "splash dismiss: " + e);
                }
            }
        }, SPLASH_MS);
    }

    public void sdkInit(Activity activity, final ICallback callback) {
        // The game's callback is passed along with the adapter, so the platform receives both.
        platform.init(activity, new InitService.GameInitListener() {
            @Override
            public void initSuccess(boolean flag, Object extra) {
                callback.initSuccess();
            }

            @Override
            public void initFail(String msg) {
                // Type 1 marks an init failure.
                callback.onError(1, msg);
            }
        }, callback);
    }

    public void sdkLogin(Activity activity, final ICallback callback) {
        platform.login(activity, new LoginService.GameLoginListener() {
            @Override
            public void LoginSuccess(UserInfoModel info) {
                callback.loginSuccess(info);
            }

            @Override
            public void LoginFail(String msg) {
                // Type 2 marks a login failure. On success, the platform's UserInfoModel is handed
                // on unchanged.
                callback.onError(2, msg);
            }
        });
    }

    public void doPay(Activity activity, GameInfo gameInfo, GamePayInfo payInfo,
            final ICallback callback) {
        // The CP order id and extra info are read from payInfo and also passed next to it, so a
        // null payInfo throws before the platform is called.
        platform.pay(activity, payInfo, payInfo.getCpOrderId(), gameInfo, payInfo.getExtInfo(),
                new OrderGenerateService.OrderGenerateListener() {
                    @Override
                    public void onSuccess(String orderId) {
                        callback.paySuccess(orderId);
                    }

                    @Override
                    public void onFail(String msg) {
                        // Type 3 marks a payment failure. On success, the order id the platform
                        // gives is reported.
                        callback.onError(3, msg);
                    }
                });
    }

    public void onSdkLogOut(Activity activity, GameInfo gameInfo, final ICallback callback) {
        platform.logOut(activity, new LogOutService.GameLogoutListener() {
            @Override
            public void logoutSuccess() {
                callback.logoutSuccess();
            }
        }, gameInfo);
    }

    public void onSdkExit(Activity activity, GameInfo gameInfo, final ICallback callback) {
        platform.exit(activity, new ExitService.GameExitListener() {
            @Override
            public void onSuccess() {
                callback.exitSuccess();
            }

            @Override
            public void onFail(String msg) {
                // A cancelled or failed exit is only logged; the game's callback hears nothing in
                // that case.
                Log.d(TAG, "exit cancelled: " + msg);
            }
        }, gameInfo);
    }

    public void createRole(Activity activity, GameInfo gameInfo, final ICallback callback) {
        platform.createRole(activity, gameInfo, new CreateRoleService.CreateRoleListener() {
            @Override
            public void onSuccess() {
                callback.createRoleSuccess();
            }
        });
    }

    public void levelUpdate(Activity activity, GameInfo gameInfo) {
        // No callback is taken here; a reported level update is only logged.
        platform.levelUpdate(activity, gameInfo, new LevelUpdateService.LevelUpdateListener() {
            @Override
            public void LevelUpdateSuccess() {
                Log.d(TAG, "level update reported");
            }
        });
    }

    /**
     * @param isEnterGame the caller's flag; the platform reports entering the game either way
     */
    public void setGameInfo(Activity activity, GameInfo gameInfo, boolean isEnterGame,
            final ICallback callback) {
        platform.setGameInfo(activity, gameInfo, new SetGameInfoService.SetGameInfoListener() {
            @Override
            public void onSuccess() {
                // Login time is the device clock in whole seconds: 5250 ms since the epoch gives
                // "5".
                callback.setGameInfoSuccess(String.valueOf(System.currentTimeMillis() / 1000));
            }
        });
    }

    public void onCreate(Activity activity) {
        platform.onCreate(activity);
    }

    public void onSdkResume(Activity activity) {
        platform.onResume(activity);
    }

    public void onSdkPause(Activity activity) {
        platform.onPause(activity);
    }

    public void onSdkStart(Activity activity) {
        platform.onStart(activity);
    }

    public void onSdkStop(Activity activity) {
        platform.onStop(activity);
    }

    public void onSdkDestory(Activity activity) {
        platform.onDestory(activity);
    }

    public void onRestart(Activity activity) {
        platform.onRestart(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // The activity argument is not passed on; the platform gets only the request code, result
        // code and data.
        platform.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent, Activity activity) {
        // Likewise, only the intent reaches the platform.
        platform.onNewIntent(intent);
    }
}
