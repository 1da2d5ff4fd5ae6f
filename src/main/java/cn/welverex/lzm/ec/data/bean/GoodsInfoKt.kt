/*
 * Caps a requested quantity by a GoodsInfo's purchase limit and stock. A limitNum of 0 means no
 * limit, so stock alone is the cap. Otherwise the cap is the smaller of the two.
 */
@file:JvmName("GoodsInfoKt")

package cn.welverex.lzm.ec.data.bean

/**
 * Description:   商品信息数据的一些判断逻辑
 */

/**
 * 判断是否已达到限定的数量，如果已经达到，返回的true
 */
fun GoodsInfo.reachLimitNum(num: Int): Pair<Boolean, String> {
    val pair = if (limitNum != 0) {
        if (limitNum > stock) {
            stock to "库存不足"
        } else {
            limitNum to "已达到限购数量"
        }
    } else {
        stock to "库存不足"
    }
    // True only when num exceeds the cap, e.g. limitNum 5, stock 3, num 4 gives (true, 库存不足).
    return Pair(num > pair.first, pair.second)
}

/**
 * 根据限购和库存数量，从当前购买的数量中获取一个真实的购买数量
 */
fun GoodsInfo.realGoodsNum(num: Int): Int {
    val pair = if (limitNum != 0) {
        if (limitNum > stock) {
            stock
        } else {
            limitNum
        }
    } else {
        stock
    }
    //当当前数量大于限购数量、库存数量，那么返回pair，否则返回当前数量
    return if (num > pair) pair else num
}

/**
 * JvmName keeps these from clashing with the extensions, which compile to the same static
 * signature.
 */
@JvmName("reachLimitNumOf")
fun reachLimitNum(info: GoodsInfo, num: Int): Pair<Boolean, String> = info.reachLimitNum(num)

@JvmName("realGoodsNumOf")
fun realGoodsNum(info: GoodsInfo, num: Int): Int = info.realGoodsNum(num)
