// Stand-in for the union SDK host's COMMON_URL: a small replacement, not the real library.
package com.talsaro.sdkpubliclib.api;

/**
 * Addresses of the union server.
 */
public class COMMON_URL {

    /** Base of the union server, ends in "/". Set with the system property union.api.host. */
    public static String apiHost =
            System.getProperty("union.api.host", "https://union.sdk-host.example/");

    private COMMON_URL() {
    }
}
