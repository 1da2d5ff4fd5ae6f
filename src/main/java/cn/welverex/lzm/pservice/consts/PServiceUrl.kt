/*
 * Holds the relative request paths of the service module as string constants. Segments in braces,
 * such as {menuId} or {articleId}, must be filled with ids before a request is made.
 */
package cn.welverex.lzm.pservice.consts

object PServiceUrl {
    const val SERVICE_NEWS_TAB = "business/v1/server/tabs"
    const val YLH_PLATFORM_SERVICE_NEWS = "business/v1/server/{menuId}/infos"
    const val YLH_PLATFORM_SERVICE_NEWS_DETAIL = "business/v1/server/infos/{infoId}/details"

    const val DBH_MAIN_MENU_SERVICE_CONTENT = "business/v1/server/menus/{menuId}/content"

    /**
     * These are v2 counterparts of the v1 news list and detail paths above, with the same
     * placeholders.
     */
    const val PLATFORM_SERVICE_NEWS = "business/v2/server/{menuId}/infos"
    const val PLATFORM_SERVICE_NEWS_DETAIL = "business/v2/server/infos/{infoId}/details"

    const val ARTICLE_COMMENTS = "business/ser/v1/articles/{articleId}/comments"
    const val ARTICLE_COMMENT_REPLY = "business/ser/v1/articles/{articleId}/comments/{commentId}/replies"

    /**
     * Unlike ARTICLE_COMMENT_REPLY, this reply list path needs only the comment id, not the
     * article id.
     */
    const val REPLY_LIST = "business/ser/v1/articles/comments/{commentId}/replies"

    /**
     * The like paths follow the nesting article, comment, reply, so each deeper level needs every
     * parent id as well.
     */
    const val ARTICLE_LIKE = "business/ser/v1/articles/{id}/likes"
    const val COMMENT_LIKE = "business/ser/v1/articles/{articleId}/comments/{commentId}/likes"
    const val REPLY_LIKE = "business/ser/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}/likes"
    const val COMMENT = "business/ser/v1/articles/{articleId}/comments/{commentId}"
    const val COMMENT_REPLY = "business/ser/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}"

    /**
     * 外部服务
     */
    const val PERIPHERAL_SERVICE_TAB = "business/v1/ser/Classification/list"
    /**
     * The list and detail paths share one base, and the detail path adds the {id} segment.
     */
    const val PERIPHERAL_SERVICE_LIST = "business/v1/ser/peripheral/service"
    const val PERIPHERAL_SERVICE_DETAIL = "business/v1/ser/peripheral/service/{id}"


    const val DBH_MAIN_MENU = "business/v2/server/menus"
    const val MENU_LIST = "business/v1/server/menus/app"
    /** 企业风采列表 */
    const val COMPANY_STYLE_LIST = "business/v1/server/landscapes"
}
