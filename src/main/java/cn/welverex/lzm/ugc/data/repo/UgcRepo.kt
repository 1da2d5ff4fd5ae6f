/*
 * Turns each UGC, news and activity request into a LiveData stream of Resource results. Every
 * public method builds a one-off NetworkBoundResource2 subclass. That subclass's loadFromNet hands
 * a UGCService call to RetrofitManager.exec, and the method then returns asLiveData() from the
 * object. Two lazily built service proxies are shared by all methods of one UgcRepo instance.
 * cacheService handles the category, recommendation, flow, headline and permission reads, and
 * service handles everything else. Some methods also override toastNetError to return false, while
 * the rest keep the base class default.
 */
package cn.welverex.lzm.ugc.data.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.ugc.data.dto.ActDetailBean
import cn.welverex.lzm.ugc.data.dto.CommentEntity
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.data.dto.FeedInfoEntity
import cn.welverex.lzm.ugc.data.dto.ReplyEntity
import cn.welverex.lzm.ugc.data.service.UGCService
import cn.welverex.lzm.ugc.dto.FeedCategory
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.dto.FullFlowList
import cn.welverex.lzm.ugc.dto.Message
import cn.welverex.lzm.ugc.dto.PublishPermission
import cn.welverex.lzm.ugc.dto.TopicDetail
import cn.welverex.lzm.ugc.dto.UgcUserInfo

import okhttp3.RequestBody

/**
 * Holds no per-request state; each call gets its own resource object and its own LiveData, so
 * results from separate calls are never mixed.
 */
class UgcRepo{

    /**
     * 普通请求服务
     */
    private val service: UGCService by lazy {
        // Built on first use by RetrofitManager.create; Kotlin's default lazy is synchronized, so
        // this proxy is created once per UgcRepo even if two threads reach it first.
        RetrofitManager.create(UGCService::class.java)
    }

    /**
     * 缓存的服务
     */
    private val cacheService: UGCService by lazy {
        // Same interface as service but obtained from createCacheService. Only loadCategories,
        // loadRecommends, loadFlows, loadHeadlines and getPublishPermission go through it, so
        // switching a method between the two changes which RetrofitManager factory handles its
        // request.
        RetrofitManager.createCacheService(UGCService::class.java)
    }

    /**
     * 加载分类列表
     */
    fun loadCategories(pageNum: Int, pageSize: Int, isMount: Int = 1): LiveData<Resource<ListResponse<FeedCategory>>>{
        // The anonymous subclass captures pageNum, pageSize and isMount, so loadFromNet sends
        // exactly the values passed here; isMount is 1 when callers omit it.
        return object : NetworkBoundResource2<ListResponse<FeedCategory>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<FeedCategory>>> {
                return RetrofitManager.exec(cacheService.loadCategories(pageNum, pageSize, isMount))
            }
            /**
             * Returns false instead of the base class default. loadRecommends, loadFlows,
             * loadCategoryDetail, loadHeadlines, loadArticleDetail and loadUnReadMsg do the same,
             * and every method without this override keeps the default, so adding or removing it
             * changes only that request's error handling.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 加载推荐列表
     */
    fun loadRecommends(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<Flow>>>{
        // Same pattern as loadCategories, with two paging arguments and the cached service.
        return object : NetworkBoundResource2<ListResponse<Flow>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<Flow>>> {
                return RetrofitManager.exec(cacheService.loadRecommends(pageNum, pageSize))
            }
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 加载标签流数据
     * topPoolPageNum: 置顶池的分页页码
     */
    fun loadFlows(pageNum: Int, pageSize: Int, topPoolPageNum: Int): LiveData<Resource<FullFlowList>>{
        // topPoolPageNum pages the pinned pool separately from pageNum, so callers must advance
        // the two counters independently. The result is a single FullFlowList rather than a
        // ListResponse.
        return object : NetworkBoundResource2<FullFlowList>(){
            override fun loadFromNet(): LiveData<NetResp<FullFlowList>> {
                return RetrofitManager.exec(cacheService.loadFlows(pageNum, pageSize, topPoolPageNum))
            }
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }


    /**
     * 加载标签详情
     */
    fun loadCategoryDetail(id: Int): LiveData<Resource<TopicDetail>>{
        // Reads through the uncached service, unlike the list loaders above, while still returning
        // false from toastNetError.
        return object : NetworkBoundResource2<TopicDetail>(){
            override fun loadFromNet(): LiveData<NetResp<TopicDetail>> {
                return RetrofitManager.exec(service.loadCategoryDetail(id))
            }
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }


    /**
     * 加载头条
     */
    fun loadHeadlines(pageNum: Int, pageSize: Int, fetchMore: Boolean = false): LiveData<Resource<ListResponse<DiscoveryEntity>>>{
        // fetchMore defaults to false and is forwarded unchanged to cacheService.loadHeadlines;
        // its effect is decided by that service call, not here.
        return object : NetworkBoundResource2<ListResponse<DiscoveryEntity>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<DiscoveryEntity>>> {
                return RetrofitManager.exec(cacheService.loadHeadlines(pageNum, pageSize, fetchMore))
            }
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }


    /**
     * 加载动态列表
     */
    fun loadArticles(pageNum: Int, pageSize: Int, sourceId: Int, sourceType: Int, orderBy: Int = 1): LiveData<Resource<ListResponse<Flow>>>{
        // sourceId and sourceType are passed as given, and orderBy defaults to 1. There is no
        // toastNetError override here, so network errors follow the base default.
        return object : NetworkBoundResource2<ListResponse<Flow>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<Flow>>> {
                return RetrofitManager.exec(service.loadArticles(pageNum, pageSize, sourceId, sourceType, orderBy))
            }
        }.asLiveData()
    }


    /**
     * 加载 动态详情
     */
    fun loadArticleDetail(articleId: Int): LiveData<Resource<Flow>>{
        // Single-article lookup by articleId through the uncached service, with toastNetError
        // returning false.
        return object : NetworkBoundResource2<Flow>(){
            override fun loadFromNet(): LiveData<NetResp<Flow>> {
                return RetrofitManager.exec(service.loadArticleDetail(articleId))
            }
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 加载 未读消息数
     */
    fun loadUnReadMsg(): LiveData<Resource<Map<String, Int>>>{
        // The result is a Map<String, Int>, so callers read each unread count by key; the keys
        // come from the server response, not from this code.
        return object : NetworkBoundResource2<Map<String,Int>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Int>>> {
                return RetrofitManager.exec(service.loadUnReadMsg())
            }
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }


    /**
     * 加载 评论列表
     */
    fun loadComments(articleId: Int, pageNum: Int, pageSize: Int, orderBy: Int): LiveData<Resource<ListResponse<CommentEntity>>>{
        // Unlike loadArticles, orderBy has no default here, so every caller must choose the
        // comment order.
        return object : NetworkBoundResource2<ListResponse<CommentEntity>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<CommentEntity>>> {
                return RetrofitManager.exec(service.loadComments(articleId, pageNum, pageSize, orderBy))
            }
        }.asLiveData()
    }



    /**
     * 用户发表的评论
     */
    fun addPostComment(articleId: Int, postComment: RequestBody): LiveData<Resource<Map<String,Any>>>{
        // postComment is an already-built OkHttp RequestBody; it is sent untouched to the article
        // given by articleId, and the response comes back as a generic map.
        return object : NetworkBoundResource2<Map<String,Any>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.addPostComment(articleId, postComment))
            }
        }.asLiveData()
    }



    /**
     * 回复评论
     */
    fun addPostCommentReply(articleId: Int, commentId: Int, postComment: RequestBody): LiveData<Resource<Map<String,Any>>>{
        // Needs both articleId and commentId to address the reply target; the body is forwarded as
        // is.
        return object : NetworkBoundResource2<Map<String,Any>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.addPostCommentReply(articleId, commentId, postComment))
            }
        }.asLiveData()
    }




    /**
     * 发布文章
     */
    fun addArticle(postComment: RequestBody): LiveData<Resource<Map<String,Any>>>{
        // Calls service.addPublish; the RequestBody must already hold the whole article payload,
        // since nothing is added here.
        return object : NetworkBoundResource2<Map<String,Any>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.addPublish(postComment))
            }
        }.asLiveData()
    }


    /**
     * 浏览痕迹列表
     */
    fun loadTraces(userId: Int, pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<Flow>>>{
        // Paged by pageNum and pageSize for the given userId. Items are Flow, the same type used
        // by the recommendation and article lists.
        return object : NetworkBoundResource2<ListResponse<Flow>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<Flow>>> {
                return RetrofitManager.exec(service.loadTraces(userId, pageNum, pageSize))
            }
        }.asLiveData()
    }

    /**
     * 用户动态信息
     */
    fun loadUserInfo(userId: Int): LiveData<Resource<UgcUserInfo>>{
        // Fetches one UgcUserInfo per userId without the cache.
        return object : NetworkBoundResource2<UgcUserInfo>(){
            override fun loadFromNet(): LiveData<NetResp<UgcUserInfo>> {
                return RetrofitManager.exec(service.loadUserInfo(userId))
            }
        }.asLiveData()
    }

    /**
     * 点赞
     */
    fun ugcLike(url: String): LiveData<Resource<Map<String,Any>>>{
        // The whole endpoint arrives as url, so the caller decides which target is liked and must
        // fill in any ids first; the response is a generic map.
        return object : NetworkBoundResource2<Map<String,Any>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.ugcLike(url))
            }
        }.asLiveData()
    }


    /**
     * 取消点赞
     */
    fun ugcCancelLike(url: String): LiveData<Resource<Any>>{
        // Counterpart of ugcLike, sending the url to service.ugcCancelLike. The result type is
        // Any, so the Resource status is the only typed information returned.
        return object : NetworkBoundResource2<Any>(){
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return RetrofitManager.exec(service.ugcCancelLike(url))
            }
        }.asLiveData()
    }

    /**
     * 回复列表
     */
    fun loadReplyList(commentId: Int): LiveData<Resource<ListResponse<ReplyEntity>>>{
        // Takes only commentId; no paging arguments are sent from here.
        return object : NetworkBoundResource2<ListResponse<ReplyEntity>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ReplyEntity>>> {
                return RetrofitManager.exec(service.loadReplyList(commentId))
            }
        }.asLiveData()
    }


    /**
     * 更新未读消息状态
     */
    fun loadUnReadMsgSetRead(): LiveData<Resource<Map<String,Any>>>{
        // Takes no arguments, so the service call alone determines which messages are marked read;
        // the response is a generic map.
        return object : NetworkBoundResource2<Map<String,Any>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.loadUnReadMsgSetRead())
            }
        }.asLiveData()
    }


    /**
     * 未读消息列表
     */
    fun loadUnReadMsgList(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<Message>>>{
        // Only fetches the paged message list; marking the messages read is a separate
        // loadUnReadMsgSetRead call.
        return object : NetworkBoundResource2<ListResponse<Message>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<Message>>> {
                return RetrofitManager.exec(service.loadUnReadMsgList(pageNum, pageSize))
            }
        }.asLiveData()
    }

    /**
     * 获取发布信息的权限信息
     */
    fun getPublishPermission(): LiveData<Resource<PublishPermission>>{
        // Goes through cacheService like the feed reads but keeps the default toastNetError.
        return object : NetworkBoundResource2<PublishPermission>(){
            override fun loadFromNet(): LiveData<NetResp<PublishPermission>> {
                return RetrofitManager.exec(cacheService.getPublishPermission())
            }
        }.asLiveData()
    }

    /**
     * 删除评论
     */
    fun deleteComment(url: String): LiveData<Resource<Any>>{
        // As with ugcLike, the caller passes the full url, so this method removes whichever item
        // that path names and returns Any.
        return object : NetworkBoundResource2<Any>(){
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return RetrofitManager.exec(service.deleteComment(url))
            }
        }.asLiveData()
    }

    /**
     * Loads one FeedInfoEntity by feedId through the uncached service.
     */
    fun getNewsDetail(feedId: Int): LiveData<Resource<FeedInfoEntity>>{
        return object : NetworkBoundResource2<FeedInfoEntity>(){
            override fun loadFromNet(): LiveData<NetResp<FeedInfoEntity>> {
                return RetrofitManager.exec(service.getNewsDetail(feedId))
            }
        }.asLiveData()
    }


    /**
     * 获取活动详情
     * @URI business/v2/act/infos/{id}/details
     */
    fun getActivityDetail(id: Int): LiveData<Resource<ActDetailBean>>{
        // id is the activity id handed to service.getActivityDetail.
        return object : NetworkBoundResource2<ActDetailBean>(){
            override fun loadFromNet(): LiveData<NetResp<ActDetailBean>> {
                return RetrofitManager.exec(service.getActivityDetail(id))
            }
        }.asLiveData()
    }

    /**
     * Signs up for activity id and returns the server response as a map. Cancelling later uses
     * cancelAttendActivity, which takes an entry id rather than this activity id.
     */
    fun attendActivity(id: Int): LiveData<Resource<Map<String,Any>>>{
        return object : NetworkBoundResource2<Map<String,Any>>(){
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.attendActivity(id))
            }
        }.asLiveData()
    }

    /**
     * Takes entryId, not the activity id, and returns Any.
     */
    fun cancelAttendActivity(entryId: Int): LiveData<Resource<Any>>{
        return object : NetworkBoundResource2<Any>(){
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return RetrofitManager.exec(service.cancelAttendActivity(entryId))
            }
        }.asLiveData()
    }

    /**
     * 我参与的活动列表
     */
    fun loadMyActivities(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<DiscoveryEntity>>>{
        // Uses DiscoveryEntity as the item type, the same type loadHeadlines returns, but reads
        // through the uncached service.
        return object : NetworkBoundResource2<ListResponse<DiscoveryEntity>>(){
            override fun loadFromNet(): LiveData<NetResp<ListResponse<DiscoveryEntity>>> {
                return RetrofitManager.exec(service.loadMyActivities(pageNum, pageSize))
            }
        }.asLiveData()
    }

    /**
     * 评论详情
     */
    fun getCommentDetail(commentId: Int): LiveData<Resource<CommentEntity>>{
        // Fetches one CommentEntity by commentId, the same item type that loadComments pages
        // through.
        return object : NetworkBoundResource2<CommentEntity>(){
            override fun loadFromNet(): LiveData<NetResp<CommentEntity>> {
                return RetrofitManager.exec(service.getCommentDetail(commentId))
            }
        }.asLiveData()
    }

}
