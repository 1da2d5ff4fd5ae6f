/*
 * Holds one line item of an order: goods, SKU, quantity, cash and points prices, and shop and
 * detail ids. It can travel either as a Parcelable or as a Serializable. The Parcelable path
 * writes and reads a fixed sequence of fields that leaves out buyNow, code and marketPrice. A copy
 * rebuilt from a Parcel therefore has false, null and 0 for those three, while Java serialization
 * carries every field.
 */
package cn.welverex.lzm.ec.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @Description: 订单详情
 */
public class OrderDetail implements Parcelable, Serializable {
    private int goodsId;
    private String goodsName;
    /** 商品规格规格值id */
    private int skuId;
    /** 商品规格规格 */
    private String goodsSpecsDesc;
    private String coverImg;
    private int goodsNum;
    /** 商品原价 */
    private double salePrice;
    /** 实际商品售价（优惠后） */
    private double discountPrice;
    private int shopId;
    private int detailId;
    /** 商品积分原显示价格 */
    private int pointsPrice;
    /** 商品积分现支付价格（规格的积分*购买个数的积分） */
    private int payPoints;
    //立即购买 true 从购物车里勾选中的商品购买 false
    private boolean buyNow;
    private String code;
    private int marketPrice;
    private int goodsType;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * marketPrice is an int, unlike salePrice and discountPrice, which are doubles.
     */
    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getPointsPrice() {
        return pointsPrice;
    }

    public void setPointsPrice(int pointsPrice) {
        this.pointsPrice = pointsPrice;
    }

    /**
     * Going by its field comment, payPoints is the per-spec points times the quantity, for example
     * 50 points × 3 = 150. This class only stores the value and never derives it from pointsPrice
     * and goodsNum.
     */
    public int getPayPoints() {
        return payPoints;
    }

    public void setPayPoints(int payPoints) {
        this.payPoints = payPoints;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * The discounted unit price, alongside the original salePrice. Nothing here keeps
     * discountPrice at or below salePrice.
     */
    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public String getGoodsSpecsDesc() {
        return goodsSpecsDesc;
    }

    public void setGoodsSpecsDesc(String goodsSpecsDesc) {
        this.goodsSpecsDesc = goodsSpecsDesc;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    /**
     * True for an immediate purchase and false for checking out ticked cart items. This flag does
     * not survive parceling.
     */
    public boolean isBuyNow() {
        return buyNow;
    }

    public void setBuyNow(boolean buyNow) {
        this.buyNow = buyNow;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public int getGoodsType() {
        return goodsType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the contract with the Parcel constructor. Reordering, adding or
        // removing a field on one side only shifts every later read and corrupts the rebuilt
        // object.
        dest.writeInt(this.goodsId);
        dest.writeString(this.goodsName);
        dest.writeInt(this.skuId);
        dest.writeString(this.goodsSpecsDesc);
        dest.writeString(this.coverImg);
        dest.writeInt(this.goodsNum);
        dest.writeDouble(this.salePrice);
        dest.writeDouble(this.discountPrice);
        dest.writeInt(this.shopId);
        dest.writeInt(this.detailId);
        dest.writeInt(this.pointsPrice);
        dest.writeInt(this.payPoints);
        dest.writeInt(this.goodsType);
    }

    /**
     * Reads mirror writeToParcel one for one. Any field not read here keeps its Java default.
     */
    protected OrderDetail(Parcel in) {
        this.goodsId = in.readInt();
        this.goodsName = in.readString();
        this.skuId = in.readInt();
        this.goodsSpecsDesc = in.readString();
        this.coverImg = in.readString();
        this.goodsNum = in.readInt();
        this.salePrice = in.readDouble();
        this.discountPrice = in.readDouble();
        this.shopId = in.readInt();
        this.detailId = in.readInt();
        this.pointsPrice = in.readInt();
        this.payPoints = in.readInt();
        this.goodsType = in.readInt();
    }

    /**
     * The platform calls this to rebuild instances from a Parcel through the protected
     * constructor, and to allocate typed arrays.
     */
    public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel source) {return new OrderDetail(source);}

        @Override
        public OrderDetail[] newArray(int size) {return new OrderDetail[size];}
    };

    /**
     * Needed because declaring the Parcel constructor removes the implicit default one. It leaves
     * every field at its Java default.
     */
    public OrderDetail() {
    }
}
