package im.yixin.sdk.base.utils;

public class StringUtils {

    /**
     * Drops trailing zeros after the dot, and the dot itself: "12.50" -> "12.5", "12.0" -> "12".
     */
    public static String subZeroAndDot(String s) {
        if (s == null || s.indexOf('.') < 0) {
            return s;
        }
        s = s.replaceAll("0+$", "");
        return s.replaceAll("\\.$", "");
    }
}
