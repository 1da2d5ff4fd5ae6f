package cn.welverex.lzm.ugc.dto

import cn.welverex.lzm.common.util.TimeUtil

/**
 * As a data class, equals and hashCode cover every constructor field, including the lists.
 * Mutating any var changes the hash, so avoid changing instances held in hashed sets or map keys.
 */
data class Flow(
    var flowId: Int,           // 标志id，要做唯一id
    var articleId: Int,        // 文章id
    var infoType: Int,  // 41-blog
    var jumpType: Int,         // 跳转类型：1-外链，2-视频，3-图文 4-文章
    var jumpId: Int,           // 跳转id
    var jumpUrl: String,       // 跳转url
    var sourceType: Int,       // 来源类型： 0-系统ai 1-个人地址
    var sourceId: Int,         // 来源id
    var sourceTitle: String,   // 来源名称
    var title: String,         // 文章标题
    var description: String,   // 描述
    var content: String,       // 内容信息
    var mediaType: Int,        // 媒体类型 1-图片/图文 2-视频 3-音乐
    var mediaUrl: String,      // 媒体url
    var contentType: Int,      // 内容类型 1-资讯 2-活动 3-话题 4-动态
    var oindex: Int,           // 轮播序号
    var status: Int,           // 状态（0-未发布 ，1-已发布，2-取消发布）
    var viewNum: Int,          // 浏览量
    var likeNum: Int,          // 点赞数
    var commentNum: Int,       // 评论数
    var nickname: String,      // 昵称
    var phone: String,         // 手机号
    var publishTime: Long,     // 动态发布时间
    var startTime: Long,       // 活动开始时间
    var endTime: Long,         // 活动结束时间
    var remark: String,        // 特别说明 -- 地址位置
    var poolType: Int,         // 是否浮沉 1-浮沉
    var isTopPooled: Int,      // 是否置顶浮沉
    var attendFrom: Long,      // 活动报名起始时间
    var attendTo: Long,        // 活动报名结束时间
    var avatar: String,        // 头像
    var videoHeight: Int,      // 视频高
    var videoWidth: Int,       // 视频宽
    var attendNum: Int,        // 活动参与人数
    var activityStatus: Int,   // 1-未开始 2-进行中 3-已结束
    var articleNum: Int,       // 动态下 文章数
    var coverImg: String,      // 封面图
    var sourceCoverImg: String, // 来源封面图
    var sourceViewNum: String,  // 来源浏览数
    var sourceCommentNum: String, // 来源评论数
    var userId: Int,           // 发布人
    var isLike: Int,           // 是否点赞
    var articles: MutableList<Article> = mutableListOf(), // 文章
    var likeUsers: List<LikeUser> = mutableListOf(), // 点赞人
    var traceContent: String, // 足迹内容
    var traceImage: String,   // 足迹图片
    var traceDate: String?, // 足迹日期
    var traceMonth: String?, // 足迹月份
    var traceId: Int,       // 该记录的横向id
    var traceTime: Long, // 创建时间
    var traceType: Int,         // traceType 1-发布,2-评论,3,点赞,4.浏览
    var traceInfoType: Int      // traceInfoType 1-资讯 2-活动 3-话题 4-动态
) {
    companion object{
        const val ACT_STATUS_INVALID = 0;  // 无效
        const val ACT_STATUS_NOT_START = 1;// 未开始
        const val ACT_STATUS_PROCESSING = 2;// 进行中
        const val ACT_STATUS_ENDED = 3;// 已结束

        // 首页feeds常量
        const val TYPE_FLOW = 41 // 社区文
        const val TYPE_SIGN_UP_ACT = 21 // 社区-报名文
        const val TYPE_INTER_ACT = 22 // 社区-活动
        const val TYPE_TEXT_TOPIC = 31 // 社区-话题-话题文
        const val TYPE_MEDIA_TOPIC = 32 // 社区-话题-相关文（图文+视频）
        const val TYPE_SECOND_HAND_TOPIC = 33 // 社区-话题-二手交易
        const val TYPE_NEWS = 11
        /**
         * Ten sits outside the 0 to 3 activity status range, so it never collides with those
         * codes.
         */
        const val ACT_STATUS_SIGNING = 10 // 报名中
    }

    // Builds a line like "09:30 评论了资讯" for traceType 2 and traceInfoType 1: the time, a verb with
    // a leading space, then the content kind with no separator.
    fun getActionInfo():String{
        val builder = StringBuilder()
        builder.append(TimeUtil.formatDate(traceTime,"HH:mm"))
        // An unknown traceType adds no verb, so the result is just the time followed by whatever
        // traceInfoType adds.
        when(traceType){
            1 -> {
                builder.append(" 发布了")
            }
            2 -> {
                builder.append(" 评论了")
            }
            3 -> {
                builder.append(" 点赞了")
            }
            4 -> {
                builder.append(" 浏览了")
            }
        }
        // Same codes as contentType; any other value adds nothing.
        when(traceInfoType){
            1 -> {
                builder.append("资讯")
            }
            2 -> {
                builder.append("活动")
            }
            3 -> {
                builder.append("话题")
            }
            4 -> {
                builder.append("动态")
            }
        }

        return builder.toString()
    }

    // True only for likes (3) or views (4) of a dynamic post (4).
    fun showUserInfo():Boolean{
        return (traceType == 3 || traceType == 4) && traceInfoType == 4
    }
}
