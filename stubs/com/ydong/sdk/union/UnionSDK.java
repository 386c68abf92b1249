// Stand-in for the union SDK's UnionSDK: a small replacement, not the real library.
package com.ydong.sdk.union;

import com.talsaro.sdkpubliclib.isdk.ICallback;

/**
 * Holds the game's logout callback.
 */
public class UnionSDK {

    private static final UnionSDK instance = new UnionSDK();

    private ICallback logoutAccountCallback;

    private UnionSDK() {
    }

    public static UnionSDK getInstance() {
        return instance;
    }

    public ICallback getLogoutAccountCallback() {
        return logoutAccountCallback;
    }

    public void setLogoutAccountCallback(ICallback callback) {
        this.logoutAccountCallback = callback;
    }
}
