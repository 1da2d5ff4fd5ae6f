package cn.welverex.lzm.connector.menu.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.bean.ParkNews

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 首页接口
 */
interface IndexService {

    /**
     * 广告位（轮播图）列表，[type]：1 首页顶部，6 首页菜单中的广告
     */
    @GET("business/v1/mkt/advertisements/list")
    fun getBanner(@Query("type") type: Int): Call<NetResp<List<BannerInfoEntity>>>

    /**
     * 菜单分组，"list" 为 [MenuGroup] 列表；首页为 [groupType] 1
     */
    @GET("business/v2/server/menus")
    fun getIndexMenus(@Query("groupType") groupType: Int): Call<NetResp<Map<String, List<MenuGroup>>>>

    /**
     * 首页园区资讯
     */
    @GET("business/v1/info/discoveries/index")
    fun getIndexNews(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ParkNews>>>

    /**
     * 首页推荐商品，"groups" 为 [GoodsGroup] 列表
     */
    @GET("ec/v1/aggregation/recommendations")
    fun getRecommend(): Call<NetResp<Map<String, List<GoodsGroup>>>>

    /**
     * 首页通知公告，"announcements" 为 [Notice] 列表
     */
    @GET("business/v1/config/announcements/index")
    fun getNotices(): Call<NetResp<Map<String, List<Notice>>>>

    /**
     * 联盟服务，"services" 为 UnionServiceEntity 列表
     */
    @GET("business/v1/server/unions")
    fun getUnionService(): Call<NetResp<Map<String, Any>>>

    /**
     * 首页园区活动
     */
    @GET("business/v1/act/infos/index")
    fun getParkActivity(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ParkActivity>>>
}
