/*
 * Exposes the information-service platform's HTTP endpoints to callers as LiveData. Each public
 * method builds a one-off NetworkBoundResource2 subclass, whose loadFromNet issues the matching
 * PlatformService request, and returns that resource's asLiveData(). The only state in the class
 * is the single PlatformService proxy, which every method shares. Two adapters turn a Retrofit
 * Call into LiveData<NetResp<T>>: the earlier endpoints use the toLiveData() extension, and the
 * comment and reply endpoints use RetrofitManager.exec. This class stores no results itself, and
 * parameters go unchanged into the request path, query or body.
 */
package cn.welverex.lzm.pservice.data

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.lzm.pservice.data.dto.CommentEntity
import cn.welverex.lzm.pservice.data.dto.CompanyStyleMenuEntity
import cn.welverex.lzm.pservice.data.dto.MenuListEntity
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceDetailEntity
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceTypeEntity
import cn.welverex.lzm.pservice.data.dto.ReplyEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsDetailEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsEntity
import cn.welverex.lzm.pservice.data.dto.SimpleContentEntity
import cn.welverex.lzm.pservice.data.dto.TabGroupEntity

import okhttp3.RequestBody

/**
 * @类Describe 资讯服务平台
 */
class PlatformRepo {
    /**
     * Built by RetrofitManager.create on first access and reused by every call on this repo
     * instance; Kotlin's default lazy is synchronized, so concurrent first calls still share one
     * proxy.
     */
    private val pService by lazy { RetrofitManager.create(PlatformService::class.java) }


    /**
     * 资讯服务平台-外设服务商城-Tab
     */
    fun loadPeripheralServiceTab(parentId: Int) = object : NetworkBoundResource2<List<PeripheralServiceTypeEntity>>() {
        // The Call is created inside loadFromNet, not up front, so each time the resource asks for
        // data it gets a fresh Call; a Retrofit Call can only be executed once.
        override fun loadFromNet(): LiveData<NetResp<List<PeripheralServiceTypeEntity>>> =
            pService.loadPeripheralServiceTab(parentId).toLiveData()
    }.asLiveData()

    /**
     * 资讯服务平台-外设服务商城-子Tab
     */
    fun loadPeripheralServiceList(
        paternalClassificationId: Int,
        pageNum: Int,
        pageSize: Int
    ) = object : NetworkBoundResource2<ListResponse<PeripheralServiceDetailEntity>>() {
        // pageNum and pageSize go out unchanged as query parameters; the starting page number and
        // any bounds are left to the caller and the server.
        override fun loadFromNet(): LiveData<NetResp<ListResponse<PeripheralServiceDetailEntity>>> =
            pService.loadPeripheralServiceList(paternalClassificationId, pageNum, pageSize).toLiveData()
    }.asLiveData()

    /**
     * 资讯服务平台-外设服务商城-子Tab-详情
     */
    fun loadPeripheralServiceDetail(id: Int) =
        object : NetworkBoundResource2<PeripheralServiceDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<PeripheralServiceDetailEntity>> =
                pService.loadPeripheralServiceDetail(id).toLiveData()
        }.asLiveData()

    /**
     * 获取服务详情菜单
     *
     * @param groupType 大组类型
     */
    fun getMenus(groupType: Int) = object : NetworkBoundResource2<Map<String, Any>>() {
        // The menus come back as an untyped Map<String, Any>, so callers must read the keys and
        // cast the values themselves.
        override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = pService.getMenus(groupType).toLiveData()
    }.asLiveData()


    /**
     * 获取服务详情内容
     */
    fun getServiceContent(menuId: Int) = object : NetworkBoundResource2<SimpleContentEntity>() {
        override fun loadFromNet(): LiveData<NetResp<SimpleContentEntity>> {
            return pService.getServiceContent(menuId).toLiveData()
        }
    }.asLiveData()


    /**
     * 获取服务资讯列表
     *
     * @param menuId   菜单id
     * @param pageNum  当前页码
     * @param pageSize 每页条数
     */
    fun loadServiceNews(
        menuId: Int,
        pageNum: Int,
        pageSize: Int
    ) = object : NetworkBoundResource2<ListResponse<ServiceNewsEntity>>() {
        // Targets business/v2/server/{menuId}/infos; loadYlhServiceNews below sends the same
        // arguments to the v1 path and parses the same ServiceNewsEntity page type.
        override fun loadFromNet(): LiveData<NetResp<ListResponse<ServiceNewsEntity>>> =
            pService.loadServiceNews(menuId, pageNum, pageSize).toLiveData()
    }.asLiveData()

    /**
     * 获取服务资讯列表(v1接口)
     *
     * @param menuId   菜单id
     * @param pageNum  当前页码
     * @param pageSize 每页条数
     */
    fun loadYlhServiceNews(
        menuId: Int,
        pageNum: Int,
        pageSize: Int
    ) = object : NetworkBoundResource2<ListResponse<ServiceNewsEntity>>() {
        override fun loadFromNet(): LiveData<NetResp<ListResponse<ServiceNewsEntity>>> =
            pService.loadYlhServiceNews(menuId, pageNum, pageSize).toLiveData()
    }.asLiveData()


    /**
     * 根据资讯id查询服务资讯详情
     */
    fun loadServiceNewsDetail(infoId: Int) = object : NetworkBoundResource2<ServiceNewsDetailEntity>() {
        override fun loadFromNet(): LiveData<NetResp<ServiceNewsDetailEntity>> {
            return pService.loadServiceNewsDetail(infoId).toLiveData()
        }
    }.asLiveData()


    /**
     * 根据资讯id查询服务资讯详情(v1接口)
     */
    fun loadYlhServiceNewsDetail(infoId: Int) = object : NetworkBoundResource2<ServiceNewsDetailEntity>() {
        // The v1 counterpart of loadServiceNewsDetail, with the same argument and response type,
        // so the two can be swapped without changing the caller's handling.
        override fun loadFromNet(): LiveData<NetResp<ServiceNewsDetailEntity>> {
            return pService.loadYlhServiceNewsDetail(infoId).toLiveData()
        }
    }.asLiveData()


    /**
     * 查询企业风采列表
     */
    fun loadCompanyStyleList(
        pageNum: Int,
        pageSize: Int
    ) = object : NetworkBoundResource2<ListResponse<CompanyStyleMenuEntity>>() {
        override fun loadFromNet(): LiveData<NetResp<ListResponse<CompanyStyleMenuEntity>>> {
            return pService.loadCompanyStyleList(pageNum, pageSize).toLiveData()
        }
    }.asLiveData()


    /**
     * 查询菜单列表
     */
    fun loadMenuList(groupName: String) = object : NetworkBoundResource2<ListResponse<MenuListEntity>>() {
        override fun loadFromNet(): LiveData<NetResp<ListResponse<MenuListEntity>>> {
            return pService.loadMenuList(groupName).toLiveData()
        }

        // Only this builder overrides toastNetError, returning false here; every other method in
        // this class keeps the base class's default for that hook.
        override fun toastNetError(): Boolean = false
    }.asLiveData()


    /**
     * 获取服务资讯列表tab
     */
    fun loadServiceNewsTab(groupId: Int) = object : NetworkBoundResource2<TabGroupEntity>() {
        override fun loadFromNet(): LiveData<NetResp<TabGroupEntity>> {
            return pService.loadServiceNewsTab(groupId).toLiveData()
        }
    }.asLiveData()


    /**
     * From here on, requests go through RetrofitManager.exec instead of toLiveData, and both yield
     * LiveData<NetResp<T>>. orderBy is passed through as an integer query value, with no
     * interpretation here.
     */
    fun loadComments(articleId: Int, pageNum: Int, pageSize: Int, orderBy: Int) =
        object : NetworkBoundResource2<ListResponse<CommentEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<CommentEntity>>> =
                RetrofitManager.exec(pService.loadComments(articleId, pageNum, pageSize, orderBy))
        }.asLiveData()

    fun deleteComment(url: String) = object : NetworkBoundResource2<Any>() {
        override fun loadFromNet(): LiveData<NetResp<Any>> = RetrofitManager.exec(pService.deleteComment(url))
    }.asLiveData()

    fun like(url: String) = object : NetworkBoundResource2<Map<String, Any>>() {
        override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(pService.like(url))
    }.asLiveData()

    fun cancelLike(url: String) = object : NetworkBoundResource2<Any>() {
        override fun loadFromNet(): LiveData<NetResp<Any>> = RetrofitManager.exec(pService.cancelLike(url))
    }.asLiveData()

    /**
     * postComment is sent unchanged as the request body, so its content type and encoding are set
     * by whoever builds the RequestBody; the reply is an untyped map.
     */
    fun addPostComment(articleId: Int, postComment: RequestBody) =
        object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> =
                RetrofitManager.exec(pService.addComment(articleId, postComment))
        }.asLiveData()

    fun addPostCommentReply(articleId: Int, commentId: Int, postComment: RequestBody) =
        object : NetworkBoundResource2<ReplyEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ReplyEntity>> =
                RetrofitManager.exec(pService.addCommentReply(articleId, commentId, postComment))
        }.asLiveData()

    /**
     * Replies are fetched by commentId alone, whereas addPostCommentReply also puts the articleId
     * in its path.
     */
    fun loadReplyList(commentId: Int, pageNum: Int, pageSize: Int) =
        object : NetworkBoundResource2<ListResponse<ReplyEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ReplyEntity>>> =
                RetrofitManager.exec(pService.loadReplyList(commentId, pageNum, pageSize))
        }.asLiveData()
}
