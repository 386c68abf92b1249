/*
 * Holds the pay-init answer. Data gives the coupon count as a string, the remaining balance as a
 * double and a list of CouponList entries. Each entry describes one coupon: id, type code, amount
 * text, usability, name, validity and tip text. Fields left unset keep Java defaults, so
 * getCouponList may return null, remain may be 0.0 and usable may be false.
 */
package im.yixin.sdk.services.bean;

import java.util.List;

/**
 * Answer of the pay-init request: coupons and the crystal balance.
 */
public class ConponInfo extends BaseBean<ConponInfo.Data> {

    public static class Data {

        private String couponNums;
        private double remain;
        private List<CouponList> couponList;

        public String getCouponNums() {
            return couponNums;
        }

        public double getRemain() {
            return remain;
        }

        public List<CouponList> getCouponList() {
            return couponList;
        }
    }

    public static class CouponList {

        private String couponId;
        private int couponType;
        /**
         * The amount is text, not a number, so callers must parse it before doing arithmetic.
         */
        private String couponMoney;
        private boolean usable;
        private String couponName;
        private String validateTime;
        private String tipInfo;

        public String getCouponId() {
            return couponId;
        }

        public int getCouponType() {
            return couponType;
        }

        public String getCouponMoney() {
            return couponMoney;
        }

        public boolean isUsable() {
            return usable;
        }

        public String getCouponName() {
            return couponName;
        }

        public String getValidateTime() {
            return validateTime;
        }

        public String getTipInfo() {
            return tipInfo;
        }
    }
}
