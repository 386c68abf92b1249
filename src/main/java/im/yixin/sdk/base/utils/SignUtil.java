/*
 * Builds a request signature. Parameters sorted by key are joined as a query string, the secret
 * key is appended, and the MD5 of the result is returned as 32 lower-case hex digits.
 */
package im.yixin.sdk.base.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    /**
     * MD5 (lower-case hex) of "k1=v1&k2=v2&...key=<key>", keys sorted, empty values left out.
     */
    public static String getSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // TreeMap orders keys by natural String order, which is case-sensitive, so upper-case
            // keys sort first. A null key in params makes the copy throw NullPointerException.
            // Example: {b=2, a=1, c=""} with key k signs "a=1&b=2&key=k".
            for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                String v = e.getValue();
                if (v != null && v.length() > 0) {
                    sb.append(e.getKey()).append('=').append(v).append('&');
                }
            }
        }
        sb.append("key=").append(key == null ? "" : key);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits, so byte 0x0a becomes "0a" rather than "a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}
