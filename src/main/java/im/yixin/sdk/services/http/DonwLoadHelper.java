package im.yixin.sdk.services.http;

import im.yixin.sdk.services.bean.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the stream of an update package.
 */
public class DonwLoadHelper {

    private static final int TIMEOUT = 15000;

    /**
     * GETs the url as given (it may carry "?range=n") and returns the body stream for
     * HTTP 200/206, otherwise null.
     */
    public static InputStream download(String url, DownloadInfo info) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
            return conn.getInputStream();
        }
        conn.disconnect();
        return null;
    }
}
