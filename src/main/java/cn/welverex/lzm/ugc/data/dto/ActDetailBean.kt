/*
 * Holds the fields of an activity's detail. Every property is mutable and starts with a non-null
 * default of zero or an empty string, so an unset field reads as 0 or empty.
 */
package cn.welverex.lzm.ugc.data.dto

/**
 * 活动详情
 */
class ActDetailBean {
    var actId: Int = 0
    var title: String = ""
    var content: String = ""
    var coverImg: String = ""
    var type: Int = 0
    var status: Int = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var address: String = ""
    var attendNum: Int = 0
    /** 1 未开始 2 报名中 3 封禁 */
    var attendStatus: Int = 0
    var attendTip: String = ""
    var entryId: Int = 0
    /** 0 未报名 1 已报名 */
    var entryStatus: Int = 0
    var isShowRemain: Int = 0
    var remainNum: Int = 0
    /** 距截止的秒数 */
    var remainTime: Long = 0
    var likeNum: Int = 0
    var viewNum: Int = 0
}
