/*
 * Encodes a string as Base64 of its UTF-8 bytes on a single line, because NO_WRAP leaves out line
 * breaks; null input returns an empty string instead of throwing.
 */
package im.yixin.sdk.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class SecurityUtils {

    public static String encodeBase64String(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
