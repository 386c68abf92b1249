package im.yixin.sdk.base.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    /**
     * value minus each of the others, without binary rounding errors.
     */
    public static double sub(double value, double... others) {
        BigDecimal result = BigDecimal.valueOf(value);
        if (others != null) {
            for (double d : others) {
                result = result.subtract(BigDecimal.valueOf(d));
            }
        }
        return result.doubleValue();
    }
}
