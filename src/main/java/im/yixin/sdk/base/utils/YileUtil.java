/*
 * Checks permissions with Context.checkSelfPermission. checkPemission reports whether one
 * permission is granted, and checkPemissions applies it to WRITE_EXTERNAL_STORAGE, which is the
 * same test SystemUtils.getAppOps makes.
 */
package im.yixin.sdk.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class YileUtil {

    public static boolean checkPemission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean checkPemissions(Context context) {
        return checkPemission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
