/*
 * Write-only holder for the extra create-order fields: coupon id, ptbNum and actual payment
 * amount. Each is kept as a string and set on its own, and any left unset stays null.
 */
package im.yixin.sdk.services.bean;

/**
 * The otherInfo JSON sent with a create-order request.
 */
public class CreatOrderJson {

    private String couponId;
    private String ptbNum;
    private String factPayMoney;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setPtbNum(String ptbNum) {
        this.ptbNum = ptbNum;
    }

    public void setFactPayMoney(String factPayMoney) {
        this.factPayMoney = factPayMoney;
    }
}
