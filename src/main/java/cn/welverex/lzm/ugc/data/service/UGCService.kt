/*
 * Declares the community REST calls for Retrofit. Each method maps to an HTTP verb and a path
 * constant: @Query values are appended as query parameters, @Path values are substituted into the
 * path, and @Body is sent as the request body. Every method returns a Retrofit Call, which sends
 * nothing until it is executed or enqueued, and wraps its payload in NetResp. Paged lists come
 * back inside ListResponse and take a pageNum and pageSize; the reply-message screen starts
 * counting at page 1.
 */
package cn.welverex.lzm.ugc.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.ugc.consts.UgcApiUrl
import cn.welverex.lzm.ugc.data.dto.ActDetailBean
import cn.welverex.lzm.ugc.data.dto.CommentEntity
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.data.dto.FeedInfoEntity
import cn.welverex.lzm.ugc.data.dto.ReplyEntity
import cn.welverex.lzm.ugc.dto.FeedCategory
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.dto.FullFlowList
import cn.welverex.lzm.ugc.dto.Message
import cn.welverex.lzm.ugc.dto.PublishPermission
import cn.welverex.lzm.ugc.dto.TopicDetail
import cn.welverex.lzm.ugc.dto.UgcUserInfo
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 社区(发现) Api, paths from [UgcApiUrl]
 */
interface UGCService {

    @GET(UgcApiUrl.UGC_CATEGORIES)
    fun loadCategories(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("isMount") isMount: Int): Call<NetResp<ListResponse<FeedCategory>>>

    @GET(UgcApiUrl.UGC_RECOMMEND)
    fun loadRecommends(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<NetResp<ListResponse<Flow>>>

    /**
     * Takes a second page counter, topPoolPageNum, which is sent as its own query parameter
     * alongside pageNum.
     */
    @GET(UgcApiUrl.UGC_FLOWS)
    fun loadFlows(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("topPoolPageNum") topPoolPageNum: Int): Call<NetResp<FullFlowList>>

    /**
     * The id replaces the {id} placeholder in the path constant.
     */
    @GET(UgcApiUrl.UGC_CATEGORY_DETAIL)
    fun loadCategoryDetail(@Path("id") id: Int): Call<NetResp<TopicDetail>>

    @GET(UgcApiUrl.ACT_AND_NEWS_LIST)
    fun loadHeadlines(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("fetchMore") fetchMore: Boolean): Call<NetResp<ListResponse<DiscoveryEntity>>>

    @GET(UgcApiUrl.UGC_ARTICLE_LIST)
    fun loadArticles(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("sourceId") sourceId: Int, @Query("sourceType") sourceType: Int, @Query("orderBy") orderBy: Int): Call<NetResp<ListResponse<Flow>>>

    @GET(UgcApiUrl.UGC_ARTICLE)
    fun loadArticleDetail(@Path("articleId") articleId: Int): Call<NetResp<Flow>>

    /**
     * Returns a map of counts; UgcIndexFragment reads the unread number under the key "unReadNum"
     * and treats a missing key as 0.
     */
    @GET(UgcApiUrl.UGC_UN_READ_MSG)
    fun loadUnReadMsg(): Call<NetResp<Map<String, Int>>>

    @GET(UgcApiUrl.UGC_ARTICLE_COMMENT)
    fun loadComments(@Path("articleId") articleId: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("orderBy") orderBy: Int): Call<NetResp<ListResponse<CommentEntity>>>

    /**
     * The body is a prebuilt RequestBody, so the caller chooses its encoding; the reply variant
     * below also needs the target comment's id in the path.
     */
    @POST(UgcApiUrl.UGC_ARTICLE_COMMENT)
    fun addPostComment(@Path("articleId") articleId: Int, @Body postComment: RequestBody): Call<NetResp<Map<String, Any>>>

    @POST(UgcApiUrl.UGC_ARTICLE_COMMENT_REPLY)
    fun addPostCommentReply(@Path("articleId") articleId: Int, @Path("commentId") commentId: Int, @Body postComment: RequestBody): Call<NetResp<Map<String, Any>>>

    @POST(UgcApiUrl.UGC_PUBLISH)
    fun addPublish(@Body postComment: RequestBody): Call<NetResp<Map<String, Any>>>

    @GET(UgcApiUrl.UGC_USER_TRACES)
    fun loadTraces(@Path("userId") userId: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<NetResp<ListResponse<Flow>>>

    @GET(UgcApiUrl.UGC_USER_INFO)
    fun loadUserInfo(@Path("userId") userId: Int): Call<NetResp<UgcUserInfo>>

    @POST
    fun ugcLike(@Url url: String): Call<NetResp<Map<String, Any>>>

    /**
     * Counterpart of ugcLike, also sent to a caller-built URL, with an untyped payload.
     */
    @DELETE
    fun ugcCancelLike(@Url url: String): Call<NetResp<Any>>

    @GET(UgcApiUrl.UGC_REPLY_LIST)
    fun loadReplyList(@Path("commentId") commentId: Int): Call<NetResp<ListResponse<ReplyEntity>>>

    /**
     * Sent as a PUT with no parameters; MineCommentActivity issues it once when it opens.
     */
    @PUT(UgcApiUrl.UGC_UN_READ_MSG_SET_READ)
    fun loadUnReadMsgSetRead(): Call<NetResp<Map<String, Any>>>

    /**
     * Feeds the paged list in MineCommentActivity, which asks for 10 items per page starting from
     * page 1.
     */
    @GET(UgcApiUrl.UGC_UN_READ_MSG_LIST)
    fun loadUnReadMsgList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<NetResp<ListResponse<Message>>>

    @GET(UgcApiUrl.UGC_PUBLISH_PERMISSION)
    fun getPublishPermission(): Call<NetResp<PublishPermission>>

    /**
     * As with ugcCancelLike, the caller supplies the full delete URL.
     */
    @DELETE
    fun deleteComment(@Url url: String): Call<NetResp<Any>>

    @GET(UgcApiUrl.DISCOVERY_DETAIL)
    fun getNewsDetail(@Path("id") id: Int): Call<NetResp<FeedInfoEntity>>

    @GET(UgcApiUrl.ACT_DETAIL)
    fun getActivityDetail(@Path("id") id: Int): Call<NetResp<ActDetailBean>>

    /**
     * Joining is keyed by the activity id, while cancelling below is keyed by an entryId, so
     * cancelling needs a different id than joining.
     */
    @POST(UgcApiUrl.ATTEND_ACT)
    fun attendActivity(@Path("id") id: Int): Call<NetResp<Map<String, Any>>>

    @DELETE(UgcApiUrl.CANCEL_ATTEND_ACT)
    fun cancelAttendActivity(@Path("entryId") entryId: Int): Call<NetResp<Any>>

    @GET(UgcApiUrl.MY_ATTEND_ACTS)
    fun loadMyActivities(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<NetResp<ListResponse<DiscoveryEntity>>>

    /**
     * MineCommentActivity fetches a comment through this before it opens the reply dialog.
     */
    @GET(UgcApiUrl.UGC_COMMENT_DETAIL)
    fun getCommentDetail(@Path("commentId") commentId: Int): Call<NetResp<CommentEntity>>
}
