/*
 * Gathers the fields of a refund request for one order: the order id, chosen reason, free-text
 * remark and an image URL string. It is a mutable bean with no validation, so unset strings stay
 * null and an unset orderId stays 0.
 */
package cn.welverex.lzm.ec.data.bean;

/**
 * description: 订单申请退款提交参数
 */
public class OrderRefundSubmitEntity {

    private int orderId;
    private String customerReason;
    private String customerRemark;
    private String imageUrl;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getCustomerReason() {
        return customerReason;
    }

    public void setCustomerReason(String customerReason) {
        this.customerReason = customerReason;
    }

    public String getCustomerRemark() {
        return customerRemark;
    }

    public void setCustomerRemark(String customerRemark) {
        this.customerRemark = customerRemark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
