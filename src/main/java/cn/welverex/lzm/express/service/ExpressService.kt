package cn.welverex.lzm.express.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.express.entity.ExpressOrderDetail
import cn.welverex.lzm.express.entity.response.ExpressTypeResponse

import com.google.gson.JsonObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * @Desc : 快递服务
 */
interface ExpressService {

    /**
     * 预估费用
     */
    @POST("business/v2/express/orders/preview")
    fun evaluate(
        @Body body: RequestBody
    ): Call<NetResp<JsonObject>>

    /**
     * 获取授权信息
     */
    @GET("business/v1/express/auth")
    fun getExpressAuth(): Call<NetResp<JsonObject>>

    /**
     * 获取内物品类型
     */
    @GET("business/v1/express/itemTypes/options")
    fun getExpressType(): Call<NetResp<ExpressTypeResponse>>

    /**
     * 创建订单
     */
    @POST("business/v2/express/orders")
    fun makeOrder(
        @Body body: RequestBody
    ): Call<NetResp<JsonObject>>

    /**
     * 更新订单
     * @param orderId 订单id
     * @param body  订单类型
     */
    @PUT("business/v1/express/orders/{orderId}")
    fun updateOrder(
        @Path("orderId") orderId: Long,
        @Body body: RequestBody
    ): Call<NetResp<JsonObject>>


    /**
     * 获取订单详情
     */
    @GET("business/v2/express/orders/{orderId}/details")
    fun getOrderDetail(
        @Path("orderId") orderId: Long
    ): Call<NetResp<ExpressOrderDetail>>

    /**
     * 支付订单
     */
    @POST("business/v1/express/orders/{orderId}/prepay")
    fun payOrder(
        @Path("orderId") orderId: Long
    ): Call<NetResp<JsonObject>>

    /**
     * 获取快递公司列表
     */
    @GET("business/v1/express/companies/options")
    fun getCompanies(
    ): Call<NetResp<Map<String, List<ExpressCompanyBean>>>>


}
