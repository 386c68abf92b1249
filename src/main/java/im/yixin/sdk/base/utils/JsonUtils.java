/*
 * Serializes any object to a JSON string with one shared Gson instance.
 */
package im.yixin.sdk.base.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String parserJson(Object object) {
        return GSON.toJson(object);
    }
}
