/*
 * Wraps a GoodsInfo together with its cart quantity and group name. It supplies the group name as
 * the TypeLabelField label, returning an empty string when no group is set.
 */
package cn.welverex.lzm.ec.data.bean;

import cn.welverex.lzm.ec.adapter.TypeLabelField;

public class GoodsItem implements TypeLabelField {
    private GoodsInfo goodsInfo;
    // 商品在购物车中的数量
    private int shopCartNum;
    // 分组名
    private String groupName;

    public GoodsItem() {
    }

    public GoodsItem(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public GoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public int getShopCartNum() {
        return shopCartNum;
    }

    public void setShopCartNum(int shopCartNum) {
        this.shopCartNum = shopCartNum;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Delegates to goodsInfo, so an item built with the no-argument constructor needs setGoodsInfo
     * first.
     */
    public int getStock() {
        return goodsInfo.getStock();
    }

    @Override
    public String getLabelField() {
        return groupName == null ? "" : groupName;
    }
}
