/*
 * Carries a created order's id, game role, game area, product name, product description and remark
 * to the game through YxSdkEventListener.onCreatedOrder. The constructor sets all six strings
 * once, and this class has no accessors for them.
 */
package im.yixin.sdk.services.bean;

/**
 * Order created on the server, handed to the game.
 */
public class CreatOrderInfo {

    private String orderId;
    private String gameRole;
    private String gameArea;
    private String productName;
    private String productDesc;
    private String remark;

    public CreatOrderInfo(String orderId, String gameRole, String gameArea, String productName,
                          String productDesc, String remark) {
        this.orderId = orderId;
        this.gameRole = gameRole;
        this.gameArea = gameArea;
        this.productName = productName;
        this.productDesc = productDesc;
        this.remark = remark;
    }
}
