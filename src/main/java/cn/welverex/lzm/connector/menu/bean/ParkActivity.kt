package cn.welverex.lzm.connector.menu.bean

/**
 * 首页园区活动（Gson）
 */
class ParkActivity {
    var id: Int = 0
    /**
     * id 为 0 时使用
     */
    var actId: Int = 0
    var title: String? = null
    var coverImg: String? = null
    /**
     * 0 无效，1 未开始，2 进行中，3 已结束，10 报名中
     */
    var status: Int = 0
    /**
     * 2 为报名活动（显示参与人数）
     */
    var type: Int = 0
    var attendNum: Int = 0
    var count: Int = 0
    var likeNum: Int = 0
    var viewNum: Int = 0
}
