/*
 * Carries a goods item's detail together with its shop's delivery and opening data, plus stock and
 * purchase limits. GoodsInfo's secondary constructor copies it into the Int-based model,
 * truncating its decimal amounts.
 */
package cn.welverex.lzm.ec.data.bean

class GoodsDetail : TextProvider {

    var shopId: Int = 0
    var sales: Int = 0
    var goodsId: Int = 0
    var goodsName: String? = null
    var discountPrice: Double = 0.0
    var salePrice: Double = 0.0
    var bannerImg: String? = null
    var type: Int = 0      // 店铺类别
    var deliveryFee: Double = 0.0
    var freeShippingAmount: Int = 0
    /**
     * Float, unlike the Double fees; GoodsInfo truncates it with toInt.
     */
    var startExpressAmount: Float = 0.0f
    var openingDuring: String? = null
    var shopLogoImg: String? = null
    var shopStatus: Int = 0       // 营业状态
    var shopName: String? = null
    var description: String? = null
    var detailImg: String? = null
    var stock: Int = 0 // 库存
    var limitNum: Int = 0 // 限制数量
    var hasMultiSpecs: Boolean = false // 是否为多规格
    var totalGoodsNum = 0
    var evalInfo: EvaluationDetailsInfo? = null

    /**
     * Falls back to an empty string if goodsName is null, like GoodsInfo.getText.
     */
    override fun getText(): String {
        return goodsName ?: ""
    }
}
