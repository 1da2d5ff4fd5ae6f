package cn.welverex.lzm.pservice.data

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.ListResponse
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

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * @类Describe 资讯服务平台 Api
 */
interface PlatformService {

    /**
     * 资讯服务平台-外设服务商城-Tab
     */
    @GET("business/v1/ser/Classification/list")
    fun loadPeripheralServiceTab(@Query("parentId") parentId: Int): Call<NetResp<List<PeripheralServiceTypeEntity>>>

    /**
     * 资讯服务平台-外设服务商城-子Tab
     */
    @GET("business/v1/ser/peripheral/service")
    fun loadPeripheralServiceList(
        @Query("paternalClassificationId") paternalClassificationId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): Call<NetResp<ListResponse<PeripheralServiceDetailEntity>>>

    /**
     * 资讯服务平台-外设服务商城-子Tab-详情
     */
    @GET("business/v1/ser/peripheral/service/{id}")
    fun loadPeripheralServiceDetail(
        @Path("id") id: Int
    ): Call<NetResp<PeripheralServiceDetailEntity>>

    /**
     * 获取服务详情菜单
     *
     * @param groupType 大组类型
     */
    @GET("business/v2/server/menus")
    fun getMenus(
        @Query("groupType") groupType: Int
    ): Call<NetResp<Map<String, Any>>>

    /**
     * 获取服务详情内容
     */
    @GET("business/v1/server/menus/{menuId}/content")
    fun getServiceContent(
        @Path("menuId") menuId: Int
    ): Call<NetResp<SimpleContentEntity>>

    /**
     * 获取服务资讯列表
     *
     * @param menuId   菜单id
     * @param pageNum  当前页码
     * @param pageSize 每页条数
     */
    @GET("business/v2/server/{menuId}/infos")
    fun loadServiceNews(
        @Path("menuId") menuId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ServiceNewsEntity>>>

    /**
     * 获取服务资讯列表(v1接口)
     *
     * @param menuId   菜单id
     * @param pageNum  当前页码
     * @param pageSize 每页条数
     */
    @GET("business/v1/server/{menuId}/infos")
    fun loadYlhServiceNews(
        @Path("menuId") menuId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ServiceNewsEntity>>>

    /**
     * 根据资讯id查询服务资讯详情
     */
    @GET("business/v2/server/infos/{infoId}/details")
    fun loadServiceNewsDetail(
        @Path("infoId") infoId: Int
    ): Call<NetResp<ServiceNewsDetailEntity>>

    /**
     * 根据资讯id查询服务资讯详情(v1接口)
     */
    @GET("business/v1/server/infos/{infoId}/details")
    fun loadYlhServiceNewsDetail(
        @Path("infoId") infoId: Int
    ): Call<NetResp<ServiceNewsDetailEntity>>

    /**
     * 获取服务资讯列表tab
     */
    @GET("business/v1/server/tabs")
    fun loadServiceNewsTab(
        @Query("groupId") groupId: Int
    ): Call<NetResp<TabGroupEntity>>

    /**
     * 查询企业风采列表
     */
    @GET("business/v1/server/landscapes")
    fun loadCompanyStyleList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<CompanyStyleMenuEntity>>>

    /**
     * 查询菜单列表
     */
    @GET("business/v1/server/menus/app")
    fun loadMenuList(
        @Query("groupName") groupName: String
    ): Call<NetResp<ListResponse<MenuListEntity>>>


    /**
     * 根据资讯id分页查询评论列表
     */
    @GET("business/ser/v1/articles/{articleId}/comments")
    fun loadComments(
        @Path("articleId") articleId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("orderBy") orderBy: Int
    ): Call<NetResp<ListResponse<CommentEntity>>>


    /**
     * 删除评论
     */
    @DELETE
    fun deleteComment(@Url url: String): Call<NetResp<Any>>


    /**
     * 对评论进行点赞
     */
    @POST
    fun like(@Url url: String): Call<NetResp<Map<String, Any>>>


    /**
     *取消点赞
     */
    @DELETE
    fun cancelLike(@Url url: String): Call<NetResp<Any>>


    /**
     * 发布评论
     */
    @POST("business/ser/v1/articles/{articleId}/comments")
    fun addComment(
        @Path("articleId") articleId: Int,
        @Body postComment: RequestBody
    ): Call<NetResp<Map<String, Any>>>


    /**
     * 发布回复
     */
    @POST("business/ser/v1/articles/{articleId}/comments/{commentId}/replies")
    fun addCommentReply(
        @Path("articleId") articleId: Int,
        @Path("commentId") commentId: Int,
        @Body postComment: RequestBody
    ): Call<NetResp<ReplyEntity>>


    /**
     * 分页查询回复列表
     */
    @GET("business/ser/v1/articles/comments/{commentId}/replies")
    fun loadReplyList(
        @Path("commentId") commentId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ReplyEntity>>>

}
