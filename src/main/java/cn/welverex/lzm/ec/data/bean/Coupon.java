/*
 * Holds one coupon's data as a Serializable bean, with a getter and setter per field and no logic
 * or validation, so each value is returned exactly as it was set. Status-like fields are plain
 * ints to be compared with the class constants: type with TYPE_REDUCTION and TYPE_DISCOUNT,
 * applyRange with RANGE_PLATFORM and RANGE_SHOP, and jumpType with JUMP_HALL and JUMP_MALL. An int
 * that was never set reads 0, which matches none of these constants.
 */
package cn.welverex.lzm.ec.data.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {

    //优惠券类型：满减
    public final static int TYPE_REDUCTION = 11;
    // 优惠券类型：折扣
    public final static int TYPE_DISCOUNT = 21;
    //优惠券适用范围 平台
    public final static int RANGE_PLATFORM = 1;
    //优惠券适用范围 店铺
    public final static int RANGE_SHOP = 2;
    //优惠券状态 未使用
    public final static int STATE_NOT_USED = 1;
    //优惠券状态 已使用
    public final static int STATE_ALREADY_USED = 2;
    //优惠券状态 已过期
    public final static int STATE_ALREADY_EXPIRED = 3;
    //点击去大厅
    public final static int JUMP_HALL = 2;
    //点击去商城
    public final static int JUMP_MALL = 4;
    /**
     * Identifies the coupon itself. recordId separately identifies the user's record of it.
     */
    private int couponId;
    //优惠券类型：满减 11，折扣 21
    private int type;
    //优惠券适用范围 1表示平台，2表示店铺
    private int applyRange;
    //优惠券使用说明
    private String couponNameDesc;
    //优惠券优惠说明
    private String couponDesc;
    //优惠券使用范围
    private String useRangeDesc;
    //开始时间
    private long startTime;
    //结束时间
    private long endTime;
    //是否有门槛
    private int isThreshold;
    //满减金额
    private double discountAmount;
    //折扣百分比
    private double discountPercent;
    //门槛金额
    private double thresholdAmount;
    //是否已领取 1表示未领取，2表示已领取
    private int isGet;
    //库存是否为0，如果为0，isEmpty=1，如果大于0，isEmpty=2
    private int isEmpty;
    //领取优惠券的商店id
    private int shopId;
    //点击跳转 2跳转大厅，4跳转商城
    private int jumpType;
    //是否有效
    private int enable;
    //订单优惠金额      有效（优惠券）
    private double orderDiscount;
    //总共优惠金额  有效（优惠券）
    private double totalDiscount;
    //应付金额  有效（优惠券）
    private double payAmount;
    //优惠券用户记录id
    private int recordId;
    //优惠券优惠说明+优惠券使用条件
    private String thresholdDesc;
    //简介描述
    private String couponBriefDesc;
    //用于标识用户是否已使用过优惠券，没使用过 0，使用过 1
    private int isUse;

    /**
     * Going by its field comment, isUse is a 0/1 flag, unlike isGet and isEmpty, which use 1 and
     * 2. Don't test it against the same values.
     */
    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public int getIsUse() {
        return isUse;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    /**
     * No check against TYPE_REDUCTION (11) or TYPE_DISCOUNT (21) is made, so any int set here
     * comes back unchanged.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Compare with RANGE_PLATFORM (1) or RANGE_SHOP (2). Nothing ties this value to shopId.
     */
    public int getApplyRange() {
        return applyRange;
    }

    public void setApplyRange(int applyRange) {
        this.applyRange = applyRange;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    /**
     * startTime and endTime are stored as raw longs, and no ordering between them is enforced
     * here.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIsThreshold() {
        return isThreshold;
    }

    public void setIsThreshold(int isThreshold) {
        this.isThreshold = isThreshold;
    }

    /**
     * Going by the field comments, discountAmount is the amount a reduction coupon takes off and
     * discountPercent is a discount coupon's percentage. Both are stored independently of type.
     */
    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public double getThresholdAmount() {
        return thresholdAmount;
    }

    public void setThresholdAmount(double thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }

    /**
     * isGet uses 1 for not yet received and 2 for received, so the default 0 means neither.
     */
    public int getIsGet() {
        return isGet;
    }

    public void setIsGet(int isGet) {
        this.isGet = isGet;
    }

    /**
     * isEmpty is 1 when stock is zero and 2 when stock remains, so a coupon still in stock reads
     * 2, not 0. A value of 0 means it was never set.
     */
    public int getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(int isEmpty) {
        this.isEmpty = isEmpty;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    /**
     * Compare with JUMP_HALL (2) or JUMP_MALL (4). Other values match neither constant.
     */
    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * enable is an int flag. The field comments mark orderDiscount, totalDiscount and payAmount as
     * filled in for valid coupons.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public double getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(double orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public String getUseRangeDesc() {
        return useRangeDesc;
    }

    public void setUseRangeDesc(String useRangeDesc) {
        this.useRangeDesc = useRangeDesc;
    }

    public String getCouponNameDesc() {
        return couponNameDesc;
    }

    public void setCouponNameDesc(String couponNameDesc) {
        this.couponNameDesc = couponNameDesc;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getThresholdDesc() {
        return thresholdDesc;
    }

    public void setThresholdDesc(String thresholdDesc) {
        this.thresholdDesc = thresholdDesc;
    }

    public String getCouponBriefDesc() {
        return couponBriefDesc;
    }

    public void setCouponBriefDesc(String couponBriefDesc) {
        this.couponBriefDesc = couponBriefDesc;
    }

    /**
     * Lists fields in declaration order, leaving out couponBriefDesc and isUse. Fields added later
     * must be appended here by hand.
     */
    @Override
    public String toString() {
        return "Coupon{" +
                "couponId=" + couponId +
                ", type=" + type +
                ", applyRange=" + applyRange +
                ", couponNameDesc='" + couponNameDesc + '\'' +
                ", couponDesc='" + couponDesc + '\'' +
                ", useRangeDesc='" + useRangeDesc + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", isThreshold=" + isThreshold +
                ", discountAmount=" + discountAmount +
                ", discountPercent=" + discountPercent +
                ", thresholdAmount=" + thresholdAmount +
                ", isGet=" + isGet +
                ", isEmpty=" + isEmpty +
                ", shopId=" + shopId +
                ", jumpType=" + jumpType +
                ", enable=" + enable +
                ", orderDiscount=" + orderDiscount +
                ", totalDiscount=" + totalDiscount +
                ", payAmount=" + payAmount +
                ", recordId=" + recordId +
                ", thresholdDesc='" + thresholdDesc + '\'' +
                '}';
    }
}
