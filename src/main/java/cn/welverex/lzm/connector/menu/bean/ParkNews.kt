/*
 * Holds one home-page park news item with its publish time and view, like and comment counts.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * 首页园区资讯（Gson）
 */
class ParkNews {
    var discoveryId: Int = 0
    var title: String? = null
    var coverImg: String? = null
    /**
     * 发布时间（毫秒）
     */
    var publishTime: Long = 0
    var viewNum: Int = 0
    var likeNum: Int = 0
    var commentNum: Int = 0
}
