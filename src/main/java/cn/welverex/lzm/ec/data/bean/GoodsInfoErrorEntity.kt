/*
 * Identifies a goods item and its spec by id, name and description.
 */
package cn.welverex.lzm.ec.data.bean

class GoodsInfoErrorEntity {

    var goodsId: Int = 0
    var goodsName: String? = null
    var skuId: Int = 0
    var goodsSpecsDesc: String? = null
}
