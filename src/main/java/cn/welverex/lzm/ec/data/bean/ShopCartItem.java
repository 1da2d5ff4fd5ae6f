/*
 * Keeps one cart line both as a Room row and as an in-memory object tied to a GoodsInfo. A new
 * line starts from the GoodsInfo constructor, which stamps the current user's phone and the time
 * and then copies the goods values through reset(GoodsInfo). Later server data is merged in with
 * reset(ShopCartItem), and rows loaded from the table rebuild their GoodsInfo lazily in
 * getGoodsInfo. Both reset methods leave id, phone, timeStamp, goodsNum and isSelected alone, so
 * the local count and the selection survive a refresh. The @Ignore fields exist only in memory and
 * come back as null or false after a reload.
 */
package cn.welverex.lzm.ec.data.bean;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 购物车项: one row of the local cart (Room table ShopCartItem, schema v5 as EcDao_Impl and the
 * migrations in EcDaoKt give it), keyed by the user's phone.
 */
@Entity
public class ShopCartItem {
    /**
     * With autoGenerate on a primitive long, Room treats 0 as unset and lets SQLite pick the id on
     * insert, so a new line has id 0 until it is stored.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * The GoodsInfo constructor fills this from the user phone SpAccessor holds; the column allows
     * NULL.
     */
    private String phone;
    /**
     * Creation time in epoch milliseconds, set once in the GoodsInfo constructor and never touched
     * by either reset.
     */
    private long timeStamp;
    private int shopId;
    private String shopName;
    private int shopType;
    private int groupId;
    private int goodsId;
    private int skuId;
    private String goodsSpecsDesc;
    private String attributeValue;
    /**
     * Count in the cart: new lines start at 0, and only setGoodsNum changes it.
     */
    private int goodsNum;
    private int stock;
    private int limitNum;
    private String goodsName;
    /**
     * Prices are stored as REAL; getGoodsInfo truncates them to int, so 12.9 becomes 12.
     */
    private double discountPrice;
    private double salePrice;
    private int pointsPrice;
    private String coverImg;
    /**
     * Float fees and thresholds, truncated to int in getGoodsInfo in the same way as the prices.
     */
    private float deliveryFee;
    private float startExpressAmount;
    /**
     * Copied by reset(ShopCartItem) but not by reset(GoodsInfo); getGoodsInfo passes it on as the
     * GoodsInfo's shopStatus.
     */
    private int status;
    private int resting;
    /**
     * Stored as INTEGER 0/1 and left alone by both reset methods, so the user's tick survives a
     * server refresh.
     */
    private boolean isSelected;
    private float freeShippingAmount;
    private int sales;
    private boolean multiSpecs;
    private String groupName;

    /**
     * Cache for getGoodsInfo; it is not stored, so it is null on rows read back from the table.
     */
    @Ignore
    private GoodsInfo goodsInfo;
    @Ignore
    private boolean isSelectFromOutShop;
    /**
     * Not stored: only reset(ShopCartItem) and setBan change it, so a row just read from the table
     * reports false until it is merged.
     */
    @Ignore
    private boolean ban;

    public ShopCartItem() {
    }

    @Ignore
    public ShopCartItem(GoodsInfo info) {
        phone = cn.welverex.lzm.common.data.SpAccessor.INSTANCE.getUserPhone();
        timeStamp = System.currentTimeMillis();
        reset(info);
    }

    /** Takes the goods' current values (names, prices, stock, shop fees), keeping count, phone and id. */
    public void reset(GoodsInfo info) {
        // Keeps the given object itself, so later getGoodsInfo calls return it rather than a copy
        // rebuilt from the columns.
        goodsInfo = info;
        shopId = info.getShopId();
        // A null shop name from the goods keeps the current one, and goodsSpecsDesc below follows
        // the same rule, while goodsName and coverImg take null as given.
        shopName = info.getShopName() != null ? info.getShopName() : shopName;
        shopType = info.getShopType();
        groupId = info.getGroupId();
        goodsId = info.getGoodsId();
        skuId = info.getSkuId();
        if (info.getGoodsSpecsDesc() != null) goodsSpecsDesc = info.getGoodsSpecsDesc();
        goodsName = info.getGoodsName();
        discountPrice = info.getDiscountPrice();
        salePrice = info.getSalePrice();
        pointsPrice = info.getPointsPrice();
        coverImg = info.getCoverImg();
        stock = info.getStock();
        limitNum = info.getLimitNum();
        deliveryFee = info.getDeliveryFee();
        startExpressAmount = info.getStartExpressAmount();
        freeShippingAmount = info.getFreeShippingAmount();
        sales = info.getSales();
        multiSpecs = info.getHasMultiSpecs();
    }

    /** Takes another row's goods and shop values (as refreshed from the server), keeping count, phone and id. */
    public void reset(ShopCartItem o) {
        // Unlike reset(GoodsInfo), this also takes status, resting and ban, and it keeps the
        // current attributeValue and groupName when the other row's are null. goodsInfo is not
        // replaced, so a GoodsInfo already cached keeps its earlier values.
        shopId = o.shopId;
        if (o.shopName != null) shopName = o.shopName;
        shopType = o.shopType;
        groupId = o.groupId;
        goodsId = o.goodsId;
        skuId = o.skuId;
        if (o.goodsSpecsDesc != null) goodsSpecsDesc = o.goodsSpecsDesc;
        if (o.attributeValue != null) attributeValue = o.attributeValue;
        goodsName = o.goodsName;
        discountPrice = o.discountPrice;
        salePrice = o.salePrice;
        pointsPrice = o.pointsPrice;
        coverImg = o.coverImg;
        stock = o.stock;
        limitNum = o.limitNum;
        deliveryFee = o.deliveryFee;
        startExpressAmount = o.startExpressAmount;
        freeShippingAmount = o.freeShippingAmount;
        status = o.status;
        resting = o.resting;
        sales = o.sales;
        multiSpecs = o.multiSpecs;
        if (o.groupName != null) groupName = o.groupName;
        ban = o.ban;
    }

    /** The goods this row holds; rows read from the database build it from their own columns. */
    public GoodsInfo getGoodsInfo() {
        // Built only once. After the first call the object is cached, so later setter changes do
        // not reach it until setGoodsInfo or reset(GoodsInfo) replaces it. resting, attributeValue
        // and groupName are not copied into it.
        if (goodsInfo == null) {
            GoodsInfo info = new GoodsInfo();
            info.setShopId(shopId);
            info.setShopName(shopName);
            info.setShopType(shopType);
            info.setGroupId(groupId);
            info.setGoodsId(goodsId);
            info.setSkuId(skuId);
            info.setGoodsSpecsDesc(goodsSpecsDesc);
            info.setGoodsName(goodsName);
            // These casts truncate toward zero: a discountPrice of 12.9 gives 12, and a
            // deliveryFee of 2.5 gives 2.
            info.setDiscountPrice((int) discountPrice);
            info.setSalePrice((int) salePrice);
            info.setPointsPrice(pointsPrice);
            info.setCoverImg(coverImg);
            info.setStock(stock);
            info.setLimitNum(limitNum);
            info.setDeliveryFee((int) deliveryFee);
            info.setStartExpressAmount((int) startExpressAmount);
            info.setFreeShippingAmount((int) freeShippingAmount);
            info.setSales(sales);
            info.setHasMultiSpecs(multiSpecs);
            info.setShopStatus(status);
            goodsInfo = info;
        }
        return goodsInfo;
    }

    /**
     * Passing null makes the next getGoodsInfo rebuild the object from the columns.
     */
    public void setGoodsInfo(GoodsInfo goodsInfo) { this.goodsInfo = goodsInfo; }

    public boolean isSelectFromOutShop() { return isSelectFromOutShop; }

    public void setSelectFromOutShop(boolean selectFromOutShop) { isSelectFromOutShop = selectFromOutShop; }

    public boolean isBan() { return ban; }

    public void setBan(boolean ban) { this.ban = ban; }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }
    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public int getShopType() { return shopType; }
    public void setShopType(int shopType) { this.shopType = shopType; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public int getGoodsId() { return goodsId; }
    public void setGoodsId(int goodsId) { this.goodsId = goodsId; }
    public int getSkuId() { return skuId; }
    public void setSkuId(int skuId) { this.skuId = skuId; }
    public String getGoodsSpecsDesc() { return goodsSpecsDesc; }
    public void setGoodsSpecsDesc(String goodsSpecsDesc) { this.goodsSpecsDesc = goodsSpecsDesc; }
    public String getAttributeValue() { return attributeValue; }
    public void setAttributeValue(String attributeValue) { this.attributeValue = attributeValue; }
    public int getGoodsNum() { return goodsNum; }
    public void setGoodsNum(int goodsNum) { this.goodsNum = goodsNum; }
    public int getStock() { return stock; }
    public void setStock(int stock) { this.stock = stock; }
    public int getLimitNum() { return limitNum; }
    public void setLimitNum(int limitNum) { this.limitNum = limitNum; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public double getDiscountPrice() { return discountPrice; }
    public void setDiscountPrice(double discountPrice) { this.discountPrice = discountPrice; }
    public double getSalePrice() { return salePrice; }
    public void setSalePrice(double salePrice) { this.salePrice = salePrice; }
    public int getPointsPrice() { return pointsPrice; }
    public void setPointsPrice(int pointsPrice) { this.pointsPrice = pointsPrice; }
    public String getCoverImg() { return coverImg; }
    public void setCoverImg(String coverImg) { this.coverImg = coverImg; }
    public float getDeliveryFee() { return deliveryFee; }
    public void setDeliveryFee(float deliveryFee) { this.deliveryFee = deliveryFee; }
    public float getStartExpressAmount() { return startExpressAmount; }
    public void setStartExpressAmount(float startExpressAmount) { this.startExpressAmount = startExpressAmount; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getResting() { return resting; }
    public void setResting(int resting) { this.resting = resting; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }
    public float getFreeShippingAmount() { return freeShippingAmount; }
    public void setFreeShippingAmount(float freeShippingAmount) { this.freeShippingAmount = freeShippingAmount; }
    public int getSales() { return sales; }
    public void setSales(int sales) { this.sales = sales; }
    public boolean isMultiSpecs() { return multiSpecs; }
    public void setMultiSpecs(boolean multiSpecs) { this.multiSpecs = multiSpecs; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
