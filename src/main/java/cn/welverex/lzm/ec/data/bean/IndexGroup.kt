/*
 * Data holder for one index-page group, with fine-food and mall goods lists and display fields,
 * all nullable.
 */
package cn.welverex.lzm.ec.data.bean

data class IndexGroup(
        val contentKind: Int?,
        val fineFoodGoods: List<GoodsInfo>?,
        val mallGoods: List<GoodsInfo>?,
        val groupId: Int?,
        val groupName: String?,
        val iconUrl: String?,
        val remark: String?,
        val subTitle: String?,
        val type: Int?
) {

    /**
     * GOODS (1) and SHOPS (2) can be read anywhere but reassigned only inside IndexGroup.
     */
    companion object {
        var GOODS = 1
            private set
        var SHOPS = 2
            private set
    }
}
