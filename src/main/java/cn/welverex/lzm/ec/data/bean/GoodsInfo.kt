/*
 * Models a goods item as it is selected and passed between screens, with price, shop, stock and
 * chosen-spec fields. It can be built empty, copied from a GoodsDetail, or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor carry only a fixed subset of fields in one shared
 * order, so every other field returns to its default after a round trip.
 */
package cn.welverex.lzm.ec.data.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class GoodsInfo() : Parcelable, TextProvider {

    var pointsPrice: Int = 0 // 积分价格
    var skuId: Int = 0 // 规格id

    var goodsId: Int = 0       // 商品id
    var goodsName: String? = null   // 商品名称
    var coverImg: String? = null    // 图像
    var salePrice: Int = 0  // 商品售价 售价
    var discountPrice: Int = 0 // 优惠价

    var shopId: Int = 0      // 商店id
    var groupId: Int = 0
    var shopType: Int = 0    // 店铺类别
    var sales: Int = 0     // 销量

    var stock: Int = 0 // 库存
    var limitNum: Int = 0 // 限制数量
    var hasMultiSpecs: Boolean = false // 是否为多规格

    // 店铺信息
    var deliveryFee: Int = 0
    var freeShippingAmount: Int = 0
    var startExpressAmount: Int = 0
    var openingDuring: String? = null
    var shopLogoImg: String? = null
    var shopStatus: Int = 0       // 营业状态
    var shopName: String? = null
    var description: String? = null
    var detailImg: String? = null
    var bannerImg: String? = null    // 图像

    // 所选商品的属性详情
    var attributeNames: MutableList<AttributeDetailEntity>? = null

    // 所选商品的规格描述
    var goodsSpecsDesc: String? = null

    // 所选商品的数量
    var totalGoodsNum = 0

    /**
     * Copies a GoodsDetail. Double and Float amounts are truncated, e.g. salePrice 12.99 becomes
     * 12. Fields with no counterpart, such as skuId and attributeNames, stay at their defaults.
     */
    constructor(detail: GoodsDetail) : this() {
        shopId = detail.shopId
        sales = detail.sales
        goodsId = detail.goodsId
        goodsName = detail.goodsName
        discountPrice = detail.discountPrice.toInt()
        salePrice = detail.salePrice.toInt()
        shopType = detail.type
        sales = detail.sales
        stock = detail.stock
        limitNum = detail.limitNum
        hasMultiSpecs = detail.hasMultiSpecs

        deliveryFee = detail.deliveryFee.toInt()
        freeShippingAmount = detail.freeShippingAmount
        startExpressAmount = detail.startExpressAmount.toInt()
        shopStatus = detail.shopStatus

        // Only the first comma-separated entry becomes the cover, e.g. "a.jpg,b.jpg" gives
        // "a.jpg". With a null or empty bannerImg, coverImg stays null.
        if(!TextUtils.isEmpty(detail.bannerImg)){
            val ss = detail.bannerImg?.split(",")
            if(!ss.isNullOrEmpty()){
                coverImg = ss[0]
            }
        }
    }

    /**
     * Reads must follow writeToParcel's order exactly, since moving one read or write shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this() {
        goodsId = parcel.readInt()
        goodsName = parcel.readString()
        coverImg = parcel.readString()
        // Prices travel as floats and are truncated back to Int here.
        salePrice = parcel.readFloat().toInt()
        discountPrice = parcel.readFloat().toInt()

        shopId = parcel.readInt()
        shopType = parcel.readInt()
        sales = parcel.readInt()

        stock = parcel.readInt()
        limitNum = parcel.readInt()
        groupId = parcel.readInt()

    }


    /**
     * Writes eleven values. pointsPrice, skuId, hasMultiSpecs, the shop delivery data, images
     * other than the cover, the spec details and totalGoodsNum are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(goodsId)
        dest.writeString(goodsName)
        dest.writeString(coverImg)
        dest.writeFloat(salePrice.toFloat())
        dest.writeFloat(discountPrice.toFloat())
        dest.writeInt(shopId)
        dest.writeInt(shopType)
        dest.writeInt(sales)
        dest.writeInt(stock)
        dest.writeInt(limitNum)
        dest.writeInt(groupId)
    }

    override fun getText(): String {
        return goodsName ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion is exposed as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<GoodsInfo> {
        override fun createFromParcel(parcel: Parcel): GoodsInfo {
            return GoodsInfo(parcel)
        }

        override fun newArray(size: Int): Array<GoodsInfo?> {
            return arrayOfNulls(size)
        }
    }
}
