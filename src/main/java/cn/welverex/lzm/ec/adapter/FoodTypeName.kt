/*
 * One food category row: name, cart count, selection and its goods/value id pairs.
 */
package cn.welverex.lzm.ec.adapter

data class FoodTypeName(val id: Int, val name: String, var num: Int = 0, var position: Int = -1, var select: Boolean = false/*是否选中*/, val goodsValueList: List<Pair<Int/*goodsId*/, Int/*goodsValueId*/>>)
