// Stand-in for the union SDK's SdkInfo: a small replacement, not the real library.
package com.ydong.sdk.union.common;

/**
 * Holds the game's union app key.
 */
public class SdkInfo {

    private static final SdkInfo instance = new SdkInfo();

    private String appKey;

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
