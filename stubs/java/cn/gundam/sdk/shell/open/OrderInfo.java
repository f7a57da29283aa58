/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.gundam.sdk.shell.open;

/** An order as reported to payment event handlers. */
public class OrderInfo {
    private final String orderId;
    private final float orderAmount;
    private final int payWay;
    private final String payWayName;

    public OrderInfo(String orderId, float orderAmount, int payWay, String payWayName) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.payWay = payWay;
        this.payWayName = payWayName;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }
}
