/*
 * Each helper builds an explicit Intent for the target activity class, optionally adds String
 * extras, and starts it from the given activity, either plainly or with a request code so the
 * result returns to that activity's onActivityResult.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Starts activities with String extras.
 */
public class IntentUtils {

    public static void startAty(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startAty(Activity activity, Class<?> cls, String key, String value) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivity(intent);
    }

    /**
     * A null list starts the activity with no extras; pairs are added in list order, so a repeated
     * name keeps its last value.
     */
    public static void startAtyForResult(Activity activity, Class<?> cls, List<ParamUtils.NameValue> params, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (params != null) {
            for (ParamUtils.NameValue p : params) {
                intent.putExtra(p.getName(), p.getValue());
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAtyForResult(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAtyForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
