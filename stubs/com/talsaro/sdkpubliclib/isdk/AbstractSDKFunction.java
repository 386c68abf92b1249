// Stand-in for the union SDK host's AbstractSDKFunction: a small replacement, not the real library.
package com.talsaro.sdkpubliclib.isdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talsaro.sdkpubliclib.cps.RoleParameter;

import org.json.JSONObject;

/**
 * Base of a channel plug-in. The lifecycle and role-event hooks do nothing here.
 */
public abstract class AbstractSDKFunction implements ISDKFunction {

    public AbstractSDKFunction() {
    }

    public abstract void init(Application application);

    public abstract void init(Activity activity);

    public abstract String getAPPID();

    public abstract void login(Activity activity, ICallback callback);

    public abstract void login(Activity activity, Boolean autoLogin, ICallback callback);

    /**
     * @param data JSON text of the order; its "channelExtra" object holds the channel fields
     */
    public abstract void pay(Activity activity, String data, ICallback callback);

    public abstract void logout();

    public abstract boolean exit(Activity activity, ICallback callback);

    public abstract void quitGameCallback();

    public abstract void setRealNameCallbackListener(ISDKFunction.RealNameCallback callback);

    public abstract boolean floatWidget(Activity activity, ICallback callback);

    public abstract JSONObject payChannelArgs(Activity activity, JSONObject paramsJson);

    public abstract void handleIntent(Intent intent);

    public abstract void beginGame(String uid, RoleParameter roleParameter);

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void roleCreateEvent(String uid, RoleParameter roleParameter) {
    }

    public void roleUpgradeEvent(int level, String uid, RoleParameter roleParameter) {
    }
}
