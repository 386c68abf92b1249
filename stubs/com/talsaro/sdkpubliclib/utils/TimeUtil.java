// Stand-in for the union SDK host's TimeUtil: a small replacement, not the real library.
package com.talsaro.sdkpubliclib.utils;

/**
 * Time helpers.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * @return the current unix time in seconds
     */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
