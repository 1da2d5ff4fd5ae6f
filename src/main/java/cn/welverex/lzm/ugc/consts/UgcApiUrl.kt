package cn.welverex.lzm.ugc.consts

/**
 * 业务相关的api路径
 */
object UgcApiUrl {

    /**
     * 资讯/头条/活动列表
     */
    const val ACT_AND_NEWS_LIST = "business/v3/aggregation/discoveries"

    /**
     * 获取头条类型
     */
    const val HEADLINE_COLUMN = "business/aggregation/v1/subjects/discoveries"

    /**
     * 资讯详情
     */
    const val DISCOVERY_DETAIL = "business/v2/info/discoveries/{id}/details"

    /**
     * 资讯点赞
     */
    const val LIKE_NEWS = "business/v1/info/discoveries/{id}/like"

    /**
     * 活动详情
     */
    const val ACT_DETAIL = "business/v2/act/infos/{id}/details"

    /**
     * 参加活动
     */
    const val ATTEND_ACT = "business/v2/act/info/{id}/entry"

    /**
     * 取消参加活动
     */
    const val CANCEL_ATTEND_ACT = "business/v1/act/info/entries/{entryId}"

    /**
     * 我参与的活动列表
     */
    const val MY_ATTEND_ACTS = "business/v1/act/myInfos"

    /**
     * UGC分类列表
     */
    const val UGC_CATEGORIES = "business/ugc/v1/categories"

    /**
     * UGC 分类详情
     */
    const val UGC_CATEGORY_DETAIL = "business/ugc/v1/categories/{id}"


    /**
     * UGC 推荐
     */
    const val UGC_RECOMMEND = "business/ugc/v1/flows/articles/recommendations"


    /**
     * UGC 话题流
     */
    const val UGC_FLOWS = "business/ugc/v1/flows"


    /**
     * UGC 文章列表
     */
    const val UGC_ARTICLE_LIST = "business/ugc/v1/articles"

    /**
     * UGC  评论列表
     */
    const val UGC_ARTICLE_COMMENT = "business/ugc/v1/articles/{articleId}/comments"


    /**
     * UGC  回复列表
     */
    const val UGC_ARTICLE_COMMENT_REPLY = "business/ugc/v1/articles/{articleId}/comments/{commentId}/replies"

    /**
     * UGC  动态详情
     */
    const val UGC_ARTICLE = "business/ugc/v1/articles/{articleId}"
    /**
     * UGC  点赞动态
     */
    const val UGC_LIKE_ARTICLE = "business/ugc/v1/articles/{id}/likes"

    /**
     * UGC  发布文章
     */
    const val UGC_PUBLISH = "business/ugc/v1/articles"

    /**
     * UGC  发布文章权限
     */
    const val UGC_PUBLISH_PERMISSION = "business/ugc/v1/users/permissions"

    /**
     * UGC  点赞评论
     * articleId  动态id
     * commentId  评论id
     */
    const val UGC_COMMENT_LIKE = "business/ugc/v1/articles/{articleId}/comments/{commentId}/likes"

    /**
     * UGC  点赞回复
     * articleId  动态id
     * commentId  评论id
     * replyId  回复id
     */
    const val UGC_REPLY_LIKE = "business/ugc/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}/likes"


    /**
     * UGC  用户动态信息
     * userId  用户id
     */
    const val UGC_USER_INFO = "business/ugc/v1/users/{userId}/center"



    /**
     * UGC  回复列表
     */
    const val UGC_REPLY_LIST = "business/ugc/v1/articles/comments/{commentId}/replies"


    /**
     * UGC  浏览痕迹列表
     * userId  用户id
     */
    const val UGC_USER_TRACES = "business/ugc/v1/users/{userId}/traces"


    /**
     * UGC 用户 未读消息
     *
     */
    const val UGC_UN_READ_MSG = "business/v2/note/replies/unread"

    /**
     * UGC 用户 未读消息 消息列表
     *
     */
    const val UGC_UN_READ_MSG_LIST = "business/v2/note/replies"

    /**
     * UGC 用户 未读消息 消息列表 将未读消息设置为已读
     *
     */
    const val UGC_UN_READ_MSG_SET_READ = "business/v2/note/replies/setRead"


    /**
     * UCG 删除回复
     * {articleId} 动态id
     * {commentId} 评论id
     * {replyId} 回复id
     */
    const val UGC_COMMENT_REPLY  = "business/ugc/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}"


    /**
     * UCG 删除评论
     * {articleId} 动态id
     * {commentId} 评论id
     */
    const val UGC_COMMENT  = "business/ugc/v1/articles/{articleId}/comments/{commentId}"



    /**
     * UGC 评论详情
     * commentId  评论id
     */
    const val UGC_COMMENT_DETAIL  = "business/ugc/v1/articles/comments/{commentId}/detail"



}
