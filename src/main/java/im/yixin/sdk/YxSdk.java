/*
 * Serves as the single shared entry point a game calls to start the SDK, open login, start
 * payment, sync game data and show or hide a floating view, and it receives the game's lifecycle
 * callbacks. init stores the activity and listener, and must run before syncInfo, which uses the
 * stored context, and before switchAccount, which calls the listener without a null check. Login
 * and payment first check the network and show a toast when it is down; payment also needs a
 * session and an order that passes validation. The float view is shown on resume only when
 * loginState is set and a session exists, and it is removed on stop. A timer can run the heartbeat
 * task periodically until outTimeout cancels it.
 */
package im.yixin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import im.yixin.sdk.base.utils.FcmPayUtil;
import im.yixin.sdk.base.utils.HeartbeatTask;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.NetWorkUtils;
import im.yixin.sdk.base.utils.OrderCheckUtils;
import im.yixin.sdk.base.utils.PreferUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SyncGameData;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.interf.YxSdkEventListener;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.widget.ExitLoginDialog;
import im.yixin.sdk.ui.widget.FloatViewImpl;
import im.yixin.sdk.ui.widget.LoginRegisterDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class YxSdk{

    /**
     * Created on the first getInstance call; because the constructor is private, that call is the
     * only way to obtain one.
     */
    private static YxSdk instance;
    private FloatViewImpl mIFloatView;
    public Activity context;
    private String TAG = YxSdk.class.getSimpleName();
    private YxSdkEventListener sdkEventListener;
    /**
     * Changed only through setLoginState; showFloatView needs this and SessionUtils.isLogin() both
     * true.
     */
    private boolean loginState = false;
    /**
     * Kept so doLogin reuses one dialog instead of creating a new one per call; the setter lets
     * other code replace or clear it.
     */
    private LoginRegisterDialog mLoginRegisterDialog;

    public static YxSdk getInstance() {
        if (instance == null) {
            instance = new YxSdk();
        }
        return instance;
    }


    private YxSdk() {}


    public YxSdkEventListener getSdkEventListener() {
        return sdkEventListener;
    }

    public LoginRegisterDialog getLoginRegisterDialog() {
        return mLoginRegisterDialog;
    }

    public void setLoginRegisterDialog(LoginRegisterDialog mLoginRegisterDialog) {
        this.mLoginRegisterDialog = mLoginRegisterDialog;
    }

    /**
     * Created by scheduleTimeout and reset to null by outTimeout.
     */
    private Timer timer = null;
    private TimerTask timerTask;
    // runs the heartbeat task immediately and then every five minutes
    public void scheduleTimeout(){
        // Call outTimeout before calling this again, because these fields hold only the latest
        // timer and task, and outTimeout cancels only those.
        timer = new Timer();
        timerTask = new HeartbeatTask();
        // The first run has a delay of 0 ms, and later runs come every 5*60*1000 = 300000 ms.
        timer.schedule(timerTask,0,5*60*1000);
    }

    /**
     * Does nothing unless both fields are set; clearing them afterwards lets a later
     * scheduleTimeout start from scratch.
     */
    public void outTimeout(){
        if(timer!=null && timerTask!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Passes debug as false, and the three-argument init never reads that flag.
     */
    public void init(Activity context, YxSdkEventListener sdkEventListener) {
        this.init(context,sdkEventListener,false);
    }


    public void autoLogin(Activity context) {
        Log.d(TAG, "autoLogin() called with: context = [" + context + "]");
        doLogin(context);
    }


    /**
     * eventType is only logged. The data is sent with the activity stored by init, not with a
     * passed one, and any exception is logged and swallowed.
     */
    public void syncInfo(Map<String, String> map, int eventType) {
        Log.d(TAG, "syncInfo() called with: map = [" + map + "], type = [" + eventType + "]");
        try {
            SyncGameData syncGameData = new SyncGameData(map);
            syncGameData.syncGameData(context);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }


    /**
     * The listener and context are stored before InitdataActivity is started, so both are already
     * set when the start call is made.
     */
    public void init(Activity context, YxSdkEventListener sdkEventListener,boolean debug) {
        Log.d(TAG, "init() called with: context = [" + context + "], sdkEventListener = [" + sdkEventListener + "]");
        this.context = context;
        PreferUtils.openFile(context);
        ToastUtils.init(context);
        SystemUtils.saveChannelId(context);
        this.sdkEventListener = sdkEventListener;
        IntentUtils.startAty(context, InitdataActivity.class);
    }


    /**
     * When there is no network, only a toast appears. The dialog is built once from the first
     * activity given and reused after that, and the isShowing check keeps it from being shown
     * twice.
     */
    public void doLogin(Activity context) {
        Log.d(TAG, "doLogin() called with: context = [" + context + "]");
        if (!NetWorkUtils.checkNetState(context)) {
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            if (mLoginRegisterDialog == null) {
                mLoginRegisterDialog = new LoginRegisterDialog(context);
            }
            if (!mLoginRegisterDialog.isShowing()) {
                mLoginRegisterDialog.show();
            }
        }
    }


    /**
     * The checks run in order: network, then session, then order. The first one that fails shows a
     * toast and stops. checkOrder returns "true" for a valid order and otherwise a message, which
     * is shown to the user. Exceptions from the payment flow are only logged.
     */
    public void showPay(Activity context, YxOrderInfo orderInfo) {
        Log.d(TAG, "showPay() called with: context = [" + context + "], orderInfo = [" + orderInfo + "]");
        if (!NetWorkUtils.checkNetState(context)) {
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
        } else if (!SessionUtils.isLogin()) {
            ToastUtils.show("请先登录",context);
        } else if (!"true".equals(OrderCheckUtils.checkOrder(orderInfo))) {
            ToastUtils.show(OrderCheckUtils.checkOrder(orderInfo),context);
        } else {
            try {
                FcmPayUtil fcmPayUtil = new FcmPayUtil(context,orderInfo);
                fcmPayUtil.checkFcm();
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }


    public Activity getContext() {
        return context;
    }


    public void showFloatView(Activity context) {
        Log.d(TAG, "showFloatView() called with: context = [" + context + "]");
        try {
            // From API 23 up, the inner JELLY_BEAN_MR2 check always passes, and below 23 the else
            // branch tests the same level. So on API 18 and up, both paths fetch the float view
            // and show it when logged in, and below 18 nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (mIFloatView == null) {
                        mIFloatView = FloatViewImpl.getInstance(context);
                    }
                    if (loginState && SessionUtils.isLogin()) {
                        mIFloatView.showFloat();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mIFloatView == null) {
                    mIFloatView = FloatViewImpl.getInstance(context);
                }
                if (loginState && SessionUtils.isLogin()) {
                    mIFloatView.showFloat();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }


    /**
     * Needs init to have set a listener, since a null listener throws here.
     */
    public void switchAccount(Activity context) {
        sdkEventListener.onGameSwitchAccount();
        Log.d(TAG, "switchAccount() called with: context = [" + context + "]");
    }


    /**
     * Clearing the field makes the next showFloatView fetch the instance again.
     */
    public void removeFloatView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                if (mIFloatView != null){
                    mIFloatView.removeFloat();
                    mIFloatView = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }


    /**
     * Any error while building or showing the dialog is only logged.
     */
    public void exitLogin(Activity context) {
        try {
            ExitLoginDialog dialog = new ExitLoginDialog(context);
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }


    /**
     * Returns quietly when init has not set a listener.
     */
    public void logoutLogin() {
        if(sdkEventListener == null){
            return;
        }
        sdkEventListener.onLogoutLogin();
    }


    public void onCreate(Activity context) {
        Log.d(TAG, "onCreate() called with: context = [" + context + "]");
    }


    public void onResume(Activity context) {
        // Together with removeFloatView in onStop, this keeps the float view tied to the activity
        // while it is visible.
        showFloatView(context);
        Log.d(TAG, "onResume() called with: context = [" + context + "]");
    }


    public void onPause(Activity context) {
        Log.d(TAG, "onPause() called with: context = [" + context + "]");
    }


    public void onStart(Activity context) {
        Log.d(TAG, "onStart() called with: context = [" + context + "]");
    }


    public void onRestart(Activity context) {
        Log.d(TAG, "onRestart() called with: context = [" + context + "]");
    }


    public void onStop(Activity context) {
        Log.d(TAG, "onStop() called with: context = [" + context + "]");
        removeFloatView();
    }


    public void onDestroy(Activity context) {
        Log.d(TAG, "onDestroy() called with: context = [" + context + "]");
    }


    public void onNewIntent(Activity context, Intent intent) {
        Log.d(TAG, "onNewIntent() called with: context = [" + context + "], intent = [" + intent + "]");
    }


    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: context = [" + context + "], requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }


    public void onBackPressed(Activity context) {
        Log.d(TAG, "onBackPressed() called with: context = [" + context + "]");
    }


    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {

    }


    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged() called with: hasFocus = [" + hasFocus + "]");
    }


    public void appOnCreate(Application application, Context context) {
        Log.d(TAG, "appOnCreate() called with: application = [" + application + "], context = [" + context + "]");
    }


    public void appAttachBaseContext(Context context) {
        Log.d(TAG, "appAttachBaseContext() called with: context = [" + context + "]");
    }


    public void onConfigurationChanged(Application context, Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged() called with: application = [" + context + "], configuration = [" + newConfig + "]");
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }
}
