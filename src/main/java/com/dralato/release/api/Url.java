package com.dralato.release.api;

/**
 * Addresses of the release server.
 */
public class Url {

    /** Base of the release server, ends in "/". Set with the system property release.base.url. */
    public static final String BASE_URL =
            System.getProperty("release.base.url", "https://release.sdk-host.example/");

    private Url() {
    }
}
