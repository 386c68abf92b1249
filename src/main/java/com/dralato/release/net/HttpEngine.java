/*
 * Sends one form-encoded request over HttpURLConnection and returns the response body as a string,
 * or null on any failure. request encodes the parameters, streams them with a fixed length, checks
 * the status and reads the body. Whenever a connection was opened, it disconnects in the finally
 * block.
 */
package com.dralato.release.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Does one blocking HTTP call. Must not be called on the main thread; {@link NetTask} runs it in
 * the background.
 */
public class HttpEngine {

    /**
     * Applied to both connecting and reading, so one call can wait up to about 30 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public enum Method {
        POST
    }

    private HttpEngine() {
    }

    /**
     * Sends the parameters as a UTF-8 form body.
     *
     * @return the body of an HTTP 200 answer; null for any other status or an I/O failure
     */
    public static String request(String url, Method method, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // The body is built first so its byte length is known for fixed-length streaming.
            byte[] body = encode(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header instead of chunking; the bytes written must match
            // body.length exactly.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null keys are skipped and null values are sent as empty, so {uid=a b, birthday=null}
            // becomes uid=a+b&birthday=.
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // Decoding once at the end keeps multi-byte UTF-8 characters intact when they span two
            // 4096-byte chunks.
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
