/*
 * Exposes the UGC screens' network calls as LiveData of Resource results, forwarding almost every
 * method unchanged to one UgcRepo that is created on first use. The ViewModel keeps no request
 * state of its own beyond that repository, so callers must observe the LiveData each call returns.
 * The two like methods are the exception: they pick a relative URL template by like type, fill in
 * the article, comment or reply ids, and hand the finished path to the repository. The same four
 * constants therefore select the endpoint for both liking and cancelling.
 */
package cn.welverex.lzm.ugc.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.ugc.data.dto.ActDetailBean
import cn.welverex.lzm.ugc.data.dto.CommentEntity
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.data.dto.FeedInfoEntity
import cn.welverex.lzm.ugc.data.dto.ReplyEntity
import cn.welverex.lzm.ugc.data.repo.UgcRepo
import cn.welverex.lzm.ugc.dto.FeedCategory
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.dto.FullFlowList
import cn.welverex.lzm.ugc.dto.Message
import cn.welverex.lzm.ugc.dto.PublishPermission
import cn.welverex.lzm.ugc.dto.TopicDetail
import cn.welverex.lzm.ugc.dto.UgcUserInfo

import okhttp3.RequestBody

/**
 * Holds no cached results; each method returns whatever LiveData the repository produces for that
 * call, so a screen must observe the returned object rather than a shared field.
 */
class UgcVm : ViewModel() {

    /**
     * Lazy initialisation defers building the repository until the first request, and Kotlin's
     * default lazy mode is synchronised, so concurrent first calls still share one instance.
     */
    private val repo: UgcRepo by lazy { UgcRepo() }

    /**
     * Like types accepted by ugcLike and ugcCancelLike; each value selects one URL template, and
     * any other value falls through to an empty path.
     */
    companion object {
        const val LIKE_TYPE_FLOW = 1

        const val LIKE_TYPE_COMMENT = 2

        const val LIKE_TYPE_REPLY = 3

        const val LIKE_TYPE_NEWS = 4
    }

    /**
     * 话题分类
     */
    fun loadCategories(pageNum: Int, pageSize: Int, isMount: Int = 1):
            LiveData<Resource<ListResponse<FeedCategory>>> = repo.loadCategories(pageNum, pageSize, isMount)

    /**
     * 推荐话题列表
     */
    fun loadRecommends(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<Flow>>> =
            repo.loadRecommends(pageNum, pageSize)

    /**
     * 话题页面帖子列表
     */
    fun loadFlows(pageNum: Int, pageSize: Int, topPoolPageNum: Int): LiveData<Resource<FullFlowList>> =
            repo.loadFlows(pageNum, pageSize, topPoolPageNum)

    /**
     * 话题详情
     */
    fun loadCategoryDetail(id: Int): LiveData<Resource<TopicDetail>> = repo.loadCategoryDetail(id)

    /**
     * Headline list, paged by pageNum and pageSize, both passed to the repository unchanged.
     */
    fun loadHeadlines(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<DiscoveryEntity>>> =
            repo.loadHeadlines(pageNum, pageSize)

    /**
     * 获取指定信息下的帖子列表
     */
    fun loadArticles(
            pageNum: Int,
            pageSize: Int,
            sourceId: Int,
            sourceType: Int,
            orderBy: Int = 1
    ): LiveData<Resource<ListResponse<Flow>>> =
            repo.loadArticles(pageNum, pageSize, sourceId, sourceType, orderBy)

    /**
     * 根据Id获取帖子详情
     */
    fun loadArticleDetail(articleId: Int): LiveData<Resource<Flow>> = repo.loadArticleDetail(articleId)

    /**
     * 获取未读消息数量
     */
    fun loadUnReadMsg(): LiveData<Resource<Map<String, Int>>> = repo.loadUnReadMsg()

    /**
     * 根据帖子Id获取评论列表
     */
    fun loadComments(articleId: Int, pageNum: Int, pageSize: Int, orderBy: Int): LiveData<Resource<ListResponse<CommentEntity>>> =
            repo.loadComments(articleId, pageNum, pageSize, orderBy)

    /**
     * 添加帖子评论
     */
    fun addPostComment(articleId: Int, postComment: RequestBody): LiveData<Resource<Map<String, Any>>> =
            repo.addPostComment(articleId, postComment)

    /**
     * 添加评论回复
     */
    fun addPostCommentReply(articleId: Int, commentId: Int, postComment: RequestBody): LiveData<Resource<Map<String, Any>>> =
            repo.addPostCommentReply(articleId, commentId, postComment)

    /**
     * 发表帖子
     */
    fun addArticle(postComment: RequestBody): LiveData<Resource<Map<String, Any>>> = repo.addArticle(postComment)

    /**
     * 查看个人主页的帖子
     */
    fun loadTraces(userId: Int, pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<Flow>>> =
            repo.loadTraces(userId, pageNum, pageSize)

    /**
     * 获取用户信息
     */
    fun loadUserInfo(userId: Int): LiveData<Resource<UgcUserInfo>> = repo.loadUserInfo(userId)

    /**
     * Builds the like endpoint from likeType and passes the path to the repository. Ids the chosen
     * template does not contain are ignored, so they may stay at their default 0. Example:
     * articleId 12, commentId 5 and LIKE_TYPE_COMMENT yield
     * business/ugc/v1/articles/12/comments/5/likes.
     */
    fun ugcLike(articleId: Int = 0, commentId: Int = 0, replyId: Int = 0, likeType: Int) = repo.ugcLike(
            when (likeType) {
                // Article like: only articleId is substituted, into the single {id} placeholder.
                LIKE_TYPE_FLOW -> "business/ugc/v1/articles/{id}/likes".replace("{id}", "$articleId")

                LIKE_TYPE_COMMENT -> "business/ugc/v1/articles/{articleId}/comments/{commentId}/likes"
                        .replace("{articleId}", "$articleId")
                        .replace("{commentId}", "$commentId")

                // A reply like needs all three ids; each placeholder has its own name, so the
                // order of the replace calls does not matter.
                LIKE_TYPE_REPLY -> "business/ugc/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}/likes"
                        .replace("{articleId}", "$articleId")
                        .replace("{commentId}", "$commentId")
                        .replace("{replyId}", "$replyId")

                // News items reuse articleId as the discovery id, and this path sits under a
                // different base and ends in the singular like.
                LIKE_TYPE_NEWS -> "business/v1/info/discoveries/{id}/like".replace("{id}", "$articleId")

                else -> ""
            }
    )

    /**
     * Builds exactly the same paths as ugcLike for each like type; only the repository method
     * receiving the path differs, so a change to one template must be mirrored in both.
     */
    fun ugcCancelLike(articleId: Int = 0, commentId: Int = 0, replyId: Int = 0, likeType: Int) = repo.ugcCancelLike(
            when (likeType) {
                LIKE_TYPE_FLOW -> "business/ugc/v1/articles/{id}/likes".replace("{id}", "$articleId")

                LIKE_TYPE_COMMENT -> "business/ugc/v1/articles/{articleId}/comments/{commentId}/likes"
                        .replace("{articleId}", "$articleId")
                        .replace("{commentId}", "$commentId")

                LIKE_TYPE_REPLY -> "business/ugc/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}/likes"
                        .replace("{articleId}", "$articleId")
                        .replace("{commentId}", "$commentId")
                        .replace("{replyId}", "$replyId")

                LIKE_TYPE_NEWS -> "business/v1/info/discoveries/{id}/like".replace("{id}", "$articleId")

                else -> ""
            }
    )

    /**
     * 获取评论回复列表
     */
    fun loadReplyList(commentId: Int): LiveData<Resource<ListResponse<ReplyEntity>>> = repo.loadReplyList(commentId)

    /**
     * 消息设置已读
     */
    fun loadUnReadMsgSetRead(): LiveData<Resource<Map<String, Any>>> = repo.loadUnReadMsgSetRead()

    /**
     * 获取未读消息列表
     */
    fun loadUnReadMsgList(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<Message>>> =
            repo.loadUnReadMsgList(pageNum, pageSize)

    /**
     * 获取发表权限信息
     */
    fun getPublishPermission(): LiveData<Resource<PublishPermission>> = repo.getPublishPermission()

    /**
     * 删除评论或其回复
     */
    fun deleteComment(url: String) = repo.deleteComment(url)

    /**
     * 获取资讯详情
     */
    fun getNewsDetail(feedId: Int): LiveData<Resource<FeedInfoEntity>> = repo.getNewsDetail(feedId)

    /**
     * Activity detail by id, forwarded to the repository unchanged.
     */
    fun getActivityDetail(id: Int): LiveData<Resource<ActDetailBean>> = repo.getActivityDetail(id)

    /**
     * 报名活动
     */
    fun attendActivity(id: Int): LiveData<Resource<Map<String, Any>>> = repo.attendActivity(id)

    /**
     * 取消活动报名
     */
    fun cancelAttendActivity(entryId: Int): LiveData<Resource<Any>> = repo.cancelAttendActivity(entryId)

    /**
     * Paged activity list returned as DiscoveryEntity items, the same item type as loadHeadlines.
     */
    fun loadMyActivities(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<DiscoveryEntity>>> =
            repo.loadMyActivities(pageNum, pageSize)

    /**
     * 获取评论详情
     */
    fun getCommentDetail(commentId: Int): LiveData<Resource<CommentEntity>> = repo.getCommentDetail(commentId)
}
