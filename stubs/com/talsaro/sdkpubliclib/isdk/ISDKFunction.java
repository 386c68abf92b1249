// Stand-in for the union SDK host's ISDKFunction: a small replacement, not the real library.
package com.talsaro.sdkpubliclib.isdk;

/**
 * What the host expects of a channel plug-in (see {@link AbstractSDKFunction}).
 */
public interface ISDKFunction {

    /** Real-name result listener; the plug-in only stores it. */
    interface RealNameCallback {
    }
}
