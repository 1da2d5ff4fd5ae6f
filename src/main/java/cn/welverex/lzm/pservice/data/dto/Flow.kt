/*
 * Holds one feed entry: content, source, counters, activity timing and a user-action trace all
 * travel together in one mutable record. The companion defines type codes and activity-status
 * codes. Two methods read only the trace fields: one builds a display label, the other decides
 * whether user details are shown.
 */
package cn.welverex.lzm.pservice.data.dto

import cn.welverex.lzm.common.util.TimeUtil

/**
 * Every constructor argument is required except articles and likeUsers, which default to empty
 * mutable lists; traceDate and traceMonth are the only nullable properties.
 */
data class Flow(
        var flowId       : Int,
        var articleId    : Int,
        var infoType     : Int,
        var jumpType     : Int,
        var jumpId       : Int,
        var jumpUrl      : String,
        var sourceType   : Int,
        var sourceId     : Int,
        var sourceTitle  : String,
        var title        : String,
        var description  : String,
        var content      : String,
        var mediaType    : Int,
        var mediaUrl     : String,
        var contentType  : Int,
        var oindex       : Int,
        var status       : Int,
        var viewNum      : Int,
        var likeNum      : Int,
        var commentNum   : Int,
        var nickname     : String,
        var phone        : String,
        var publishTime  : Long,
        var startTime    : Long,
        var endTime      : Long,
        var remark       : String,
        var poolType     : Int,
        var isTopPooled  : Int,
        var attendFrom   : Long,
        var attendTo     : Long,
        var avatar       : String,
        var videoHeight  : Int,
        var videoWidth   : Int,
        var attendNum    : Int,
        var activityStatus : Int,
        var articleNum   : Int,
        var coverImg     : String,

        var sourceCoverImg :String,
        var sourceViewNum :String,
        var sourceCommentNum :String,
        var userId :Int,


        var isLike : Int,
        var articles : List<Article> = mutableListOf(),
        var likeUsers : List<LikeUser> = mutableListOf(),
        var traceContent:String, var traceImage:String, var traceDate:String?, var traceMonth:String?, var traceId:Int, var traceTime :Long, var traceType:Int, var traceInfoType:Int
){

        companion object{
                /**
                 * Type codes are grouped by tens: 11, then 21–22, then 31–33, then 41.
                 */
                const val TYPE_NEWS = 11

                const val TYPE_SIGN_UP_ACT = 21

                const val TYPE_INTER_ACT = 22

                const val TYPE_TEXT_TOPIC = 31

                const val TYPE_MEDIA_TOPIC = 32

                const val TYPE_SECOND_HAND_TOPIC = 33

                const val TYPE_FLOW = 41

                // 已结束
                const val ACT_STATUS_ENDED = 3
                // 进行中
                const val ACT_STATUS_PROCESSING = 2
                // 未开始
                const val ACT_STATUS_NOT_START = 1
                // 发生错误
                const val ACT_STATUS_INVALID = 0
                // 报名中
                const val ACT_STATUS_SIGNING = 10
        }

        // Builds a label from the trace time, an action verb and an item kind. For example,
        // traceType 2 and traceInfoType 3 give "09:30 评论了话题".
        fun getActionInfo() : String {

                // traceTime is formatted with the pattern "HH:mm", so the date part is dropped.
                val builder = StringBuilder(TimeUtil.formatDate(traceTime,"HH:mm"))
                // Codes outside 1–4 match no branch and append nothing, so traceType 5 yields only
                // the time followed by the kind word.
                when(traceType){
                        1 -> builder.append(" 发布了")
                        2 -> builder.append(" 评论了")
                        3 -> builder.append(" 点赞了")
                        4 -> builder.append(" 浏览了")
                }
                // This mapping is separate from the verb mapping, so an unknown info type leaves
                // the label ending in the verb.
                when(traceInfoType){
                        1 -> builder.append("资讯")
                        2 -> builder.append("活动")
                        3 -> builder.append("话题")
                        4 -> builder.append("动态")
                }
                return builder.toString()
        }

        // Returns true only for traceType 3 or 4 combined with traceInfoType 4. For example, (3,4)
        // gives true, while (1,4) and (4,2) give false.
        fun showUserInfo():Boolean{
                return (traceType == 3 || traceType == 4) && traceInfoType == 4
        }

}
