// Stand-in for the union SDK's SDKManager: a small replacement, not the real library.
package com.ydong.sdk.union;

/**
 * Holds the union channel id.
 */
public class SDKManager {

    private static final SDKManager instance = new SDKManager();

    private String channelId;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        return instance;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
