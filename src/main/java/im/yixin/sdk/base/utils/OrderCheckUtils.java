/*
 * Validates an order before payment, testing fields in a fixed order and returning the literal
 * "true" or the user-facing message for the first failure, so callers must compare the result with
 * "true" rather than test for null.
 */
package im.yixin.sdk.base.utils;

import android.text.TextUtils;

import im.yixin.sdk.services.bean.YxOrderInfo;

public class OrderCheckUtils {

    /**
     * "true", or the text for the first missing or invalid field.
     */
    public static String checkOrder(YxOrderInfo order) {
        if (order == null || TextUtils.isEmpty(order.getCpOrderId())) {
            return "订单号不能为空";
        }
        if (!isPositive(order.getPrice())) {
            return "支付金额必须大于0";
        }
        if (TextUtils.isEmpty(order.getGoodsName())) {
            return "商品名称不能为空";
        }
        if (TextUtils.isEmpty(order.getRoleId())) {
            return "角色ID不能为空";
        }
        if (TextUtils.isEmpty(order.getServerId())) {
            return "区服ID不能为空";
        }
        return "true";
    }

    private static boolean isPositive(String price) {
        if (price == null) {
            return false;
        }
        try {
            // Surrounding spaces are allowed: " 6.00 " passes, while "0", "-1", "abc", "NaN" and
            // "Infinity" fail.
            double d = Double.parseDouble(price.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d) && d > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
