/*
 * Converts a size in scaled pixels to whole device pixels with the current display metrics,
 * rounded to nearest.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
