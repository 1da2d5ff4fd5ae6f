/*
 * Declares the Retrofit HTTP endpoints for the property features: service menu groups, property
 * service records (list, submit, detail, rating), release applications with their audit details
 * and nodes, and goods rental. Each method only builds an unexecuted Call wrapped in NetResp, so
 * nothing is sent until the caller executes or enqueues it. Paths are relative to whatever base
 * URL the Retrofit instance has. Several endpoints return an untyped Map<String, Any> that callers
 * must read by key.
 */
package cn.welverex.lzm.property.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.property.data.PropertyDetailBean
import cn.welverex.lzm.property.data.ServiceRecordDetailEntity
import cn.welverex.lzm.property.data.ServiceRecordEntity
import cn.welverex.lzm.property.data.release.ReleasePermissionEntity
import cn.welverex.lzm.property.data.release.ReleaseRecordDetailEntity
import cn.welverex.lzm.property.data.release.ReleaseSubmitSuccessEntity
import cn.welverex.lzm.property.data.rent.RentGoodsDetailEntity
import cn.welverex.lzm.property.data.rent.RentRecordDetailEntity
import cn.welverex.lzm.property.data.rent.RentSuccessEntity

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PropertyService {

    //服务分组
    @GET("business/v2/server/groups/{groupId}/menus")
    fun loadPropertyGroup(@Path("groupId") groupId: Int): Call<NetResp<MenuGroup>>

    //我的服务
    @GET("business/v1/propser/services")
    fun loadPropertyServiceList(
        @Query("moduleId") moduleId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ServiceRecordEntity>>>

    //物业服务分组
    @GET("business/v1/propser/modules/menus")
    fun loadPropertyMenus(): Call<NetResp<Map<String, Any>>>

    /**物业服务模块属性*/
    @GET("business/v1/propser/modules/{moduleId}/attributes")
    fun loadPropertyAttributes(@Path("moduleId") moduleId: Int): Call<NetResp<Map<String, Any>>>

    /**提交申请*/
    @POST("business/v1/propser/services")
    fun loadPropertyServiceSubmit(@Body requestBody: RequestBody?): Call<NetResp<Map<String, Any>>>

    /**维修项目列表*/
    @GET("business/v1/dict/repairItem")
    fun loadRepairItem(): Call<NetResp<Map<String, Any>>>

    /**物业服务详情*/
    @GET("business/v1/propser/services/{serviceId}/details")
    fun loadPropertyServiceRecordDetail(@Path("serviceId") serviceId: Int): Call<NetResp<ServiceRecordDetailEntity>>

    /**评价物业服务*/
    @POST("business/v1/propser/services/{serviceId}/score")
    fun loadPropertyServiceScore(
        @Path("serviceId") serviceId: Int,
        @Body requestBody: RequestBody
    ): Call<NetResp<Map<String, Any>>>

    /**评价物业服务*/
    @POST("business/v1/prop/services/{id}/score")
    fun loadYlhPropertyServiceScore(
        @Path("id") id: Int,
        @Body requestBody: RequestBody
    ): Call<NetResp<Map<String, Any>>>

    /**新提交物业服务*/
    @POST("business/v2/prop/services")
    fun addProperty2(
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Any>>>

    /**获取物业报修详情*/
    @GET("business/v1/prop/services/{id}/details")
    fun loadYlhServiceDetail(
        @Path("id") id: Int
    ): Call<NetResp<PropertyDetailBean>>

    /**
     * ====================== 放行申请=================START
     */
    @GET("business/release/v1/permissions")
    fun loadReleasePermission(): Call<NetResp<ReleasePermissionEntity>>

    /**
     * Fetches one release application by id and parses it into ReleaseRecordDetailEntity.
     */
    @GET("business/release/v1/applications/{applicationId}")
    fun loadReleaseRecordDetail(@Path("applicationId") applicationId: Int): Call<NetResp<ReleaseRecordDetailEntity>>

    /**
     * Reads the audit view of the same application, and it is parsed into the same entity type as
     * the plain detail call.
     */
    @GET("business/release/v1/applications/{applicationId}/audit_details")
    fun loadReleaseCheckDetail(@Path("applicationId") applicationId: Int): Call<NetResp<ReleaseRecordDetailEntity>>

    /**
     * Posts a prepared request body to create a release application, and the typed success entity
     * is returned.
     */
    @POST("business/release/v1/applications")
    fun loadReleaseApplySubmit(@Body requestBody: RequestBody): Call<NetResp<ReleaseSubmitSuccessEntity>>

    /**
     * Posts to the release nodes endpoint, and the response is left as an untyped map.
     */
    @POST("business/release/v1/nodes")
    fun loadReleaseCheckNode(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * ====================== 放行申请==================END
     */

    /**
     * ====================== 商品租赁==================START
     */
    @POST("business/lease/v1/records")
    fun loadRentSubmit(@Body body: RequestBody): Call<NetResp<RentSuccessEntity>>

    /**
     * Fetches a lease record by id, typically the one created through loadRentSubmit.
     */
    @GET("business/lease/v1/records/{recordId}")
    fun loadRentRecordDetail(@Path("recordId") recordId: Int): Call<NetResp<RentRecordDetailEntity>>

    /**
     * Goods are fetched by their own id, which is separate from any record id.
     */
    @GET("business/lease/v1/goods/{goodsId}")
    fun loadRentGoodsDetail(@Path("goodsId") goodsId: Int): Call<NetResp<RentGoodsDetailEntity>>

    /**
     * ====================== 商品租赁==================END
     */
}
