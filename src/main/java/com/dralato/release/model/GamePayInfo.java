/*
 * Carries one purchase from the game to YYReleaseSDK.doPay, which reads cpOrderId and extInfo from
 * it and hands the whole object to the platform.
 */
package com.dralato.release.model;

/**
 * One purchase as the game describes it. The money is a string in the game's smallest unit.
 */
public class GamePayInfo {

    /**
     * Kept as the game's string, for example "600"; it is not parsed here.
     */
    private String money;
    /**
     * The game's own order id; doPay also passes it to the platform as a separate argument.
     */
    private String cpOrderId;
    private String extInfo;
    private String notifyUrl;
    private String productId;
    /**
     * A primitive, so it reads 0 until set, unlike the string fields, which read null.
     */
    private int productCount;
    private String productName;
    private String sign;
    private String ratio;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
