/*
 * Holds one user action record together with the content it points to, and turns the action's time
 * and codes into a short display line; getActionInfo builds the text and showUserInfo decides
 * whether the user's details are shown.
 */
package cn.welverex.lzm.ugc.dto

import cn.welverex.lzm.common.util.TimeUtil

data class UgcTrace(
        var flowId: Int,
        var infoType: Int,
        var jumpType: Int,
        var jumpId: Int,
        var jumpUrl: String,
        var sourceId: Int,
        var sourceTitle: String,
        var sourceType: Int,
        var title: String,
        var description: String,
        var content: String,
        var mediaType: Int,
        var mediaUrl: String,
        var viewNum: Int,
        var likeNum: Int,
        var commentNum: Int,
        var nickname: String,
        var phone: String,
        var publishTime: Long,
        var attendFrom: Long,
        var attendTo: Long,
        var avatar: String,
        var videoHeight: Long,
        var videoWidth: Long,
        var attendNum: Int,
        var activityStatus: Int,
        var coverImg: String,
        var traceId: Int,
        var traceTime: Long,
        var traceType: Int,
        var traceInfoType: Int,
        var date: String?
) {

    /**
     * 获取行为信息
     */
    fun getActionInfo(): String {
        // The line starts with traceTime, formatted by TimeUtil.formatDate with the pattern HH:mm.
        val builder = StringBuilder(TimeUtil.formatDate(traceTime, "HH:mm"))
        // Codes 1 to 4 mean published, commented, liked and viewed; any other code adds no verb.
        when (traceType) {
            1 -> builder.append(" 发布了")
            2 -> builder.append(" 评论了")
            3 -> builder.append(" 点赞了")
            4 -> builder.append(" 浏览了")
        }

        // Codes 1 to 4 mean news, activity, topic and post; any other code adds nothing.
        when (traceInfoType) {
            1 -> builder.append("资讯")
            2 -> builder.append("活动")
            3 -> builder.append("话题")
            4 -> builder.append("动态")
        }

        // For example, traceType 2 and traceInfoType 3 at 14:05 give "14:05 评论了话题".
        return builder.toString()
    }

    /**
     * 是否显示用户信息
     */
    fun showUserInfo() = (traceType == 3 || traceType == 4) && traceInfoType == 4
}
