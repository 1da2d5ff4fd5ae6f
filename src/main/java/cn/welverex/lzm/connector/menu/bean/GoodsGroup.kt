/*
 * Names one recommendation group and lists its goods.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * 首页推荐商品分组（Gson）
 */
class GoodsGroup {
    var groupName: String = ""
    var goods: List<Goods> = emptyList()
}
