/*
 * Declares Retrofit calls for the order lifecycle: preview, create, pay, update, the detail views,
 * take-food, the action list, refund apply and detail, and evaluation tags and submission. Nine of
 * them have a twin whose URL constant ends in _BUS, with the same parameters and response type.
 * The caller picks the variant to use. Each method only builds a Call, nothing is sent until the
 * caller executes or enqueues it, and every body comes wrapped in NetResp.
 */
package cn.welverex.lzm.ec.data.service

import cn.welverex.lzm.ec.data.bean.EvaluationTagBean
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.OrderAction
import cn.welverex.lzm.ec.data.bean.OrderPreview
import cn.welverex.lzm.ec.data.bean.RefundDetailEntity
import cn.welverex.lzm.ec.data.bean.TakeFoodResult
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.ec.const_.ApiUrl
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 订单、退款、评价 api ("Bus" = the points-mall business/ variant)
 */
interface OrderService {

    @POST(ApiUrl.PREVIEW_ORDER)
    fun preview(@Body body: RequestBody): Call<NetResp<OrderPreview>>

    /**
     * The result is an untyped map, so the caller reads the keys it needs itself; createShop
     * returns the same shape.
     */
    @POST(ApiUrl.CREATE_ORDER)
    fun create(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    @POST(ApiUrl.CREATE_ORDER_BUS)
    fun createShop(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * Retrofit substitutes orderId into the {orderId} placeholder of the URL template and rejects
     * the method if the template lacks one. The payment details travel in the body the caller
     * builds.
     */
    @POST(ApiUrl.PAY_ORDER)
    fun payOrder(@Path("orderId") orderId: Int, @Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    @POST(ApiUrl.PAY_ORDER_BUS)
    fun payOrderBus(@Path("orderId") orderId: Int, @Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * PUT with the whole change set in the body; updateBus has the same shape.
     */
    @PUT(ApiUrl.UPDATE_ORDER)
    fun update(@Path("orderId") orderId: Int, @Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    @PUT(ApiUrl.UPDATE_ORDER_BUS)
    fun updateBus(@Path("orderId") orderId: Int, @Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * This and the next two detail URLs all decode into the same FullOrderDetail type.
     */
    @GET(ApiUrl.ORDER_DETAIL)
    fun getDetail(@Path("orderId") orderId: Int): Call<NetResp<FullOrderDetail>>

    @GET(ApiUrl.ORDER_DETAIL_MALL)
    fun getDetailMall(@Path("orderId") orderId: Int): Call<NetResp<FullOrderDetail>>

    @GET(ApiUrl.DELIVERY_ORDER_DETAIL)
    fun getDeliveryDetail(@Path("orderId") orderId: Int): Call<NetResp<FullOrderDetail>>

    /**
     * POST without a body: the order is named only by the path.
     */
    @POST(ApiUrl.TAKE_FOOD)
    fun takeFood(@Path("orderId") orderId: Int): Call<NetResp<TakeFoodResult>>

    @GET(ApiUrl.ORDER_ACTIONS)
    fun getOrderActions(@Path("orderId") orderId: Int): Call<NetResp<List<OrderAction>>>

    @GET(ApiUrl.ORDER_ACTIONS_BUS)
    fun getOrderActionsBus(@Path("orderId") orderId: Int): Call<NetResp<List<OrderAction>>>

    @POST(ApiUrl.ORDER_APPLY_REFUND)
    fun loadRefundSubmit(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    @POST(ApiUrl.ORDER_APPLY_REFUND_BUS)
    fun loadRefundSubmitBus(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * A refundId, not an orderId, fills the path here.
     */
    @GET(ApiUrl.ORDER_REFUND_DETAIL)
    fun loadRefundDetail(@Path("refundId") refundId: Int): Call<NetResp<RefundDetailEntity>>

    @GET(ApiUrl.ORDER_REFUND_DETAIL_BUS)
    fun loadRefundDetailBus(@Path("refundId") refundId: Int): Call<NetResp<RefundDetailEntity>>

    @GET(ApiUrl.EVALUATIONS_TAGS)
    fun loadEvaluationsTags(@Query("shopId") shopId: Int): Call<NetResp<EvaluationTagBean>>

    @GET(ApiUrl.EVALUATIONS_TAGS_BUS)
    fun loadEvaluationsTagsBus(@Query("shopId") shopId: Int): Call<NetResp<EvaluationTagBean>>

    /**
     * The data is typed Any?, so nothing structured is read from it.
     */
    @POST(ApiUrl.SUBMIT_EVALUATIONS)
    fun submitEvaluations(@Body body: RequestBody): Call<NetResp<Any?>>

    @POST(ApiUrl.SUBMIT_EVALUATIONS_BUS)
    fun submitEvaluationsBus(@Body body: RequestBody): Call<NetResp<Any?>>

    /**
     * Keyed by goodsId where the tag calls above use shopId.
     */
    @GET(ApiUrl.EVALUATIONS_USAGES_TAGS)
    fun loadUsagesEvaluationsTags(@Query("goodsId") goodsId: Int): Call<NetResp<List<EvaluationTagEntity>>>

    @GET(ApiUrl.EVALUATIONS_USAGES_TAGS_BUS)
    fun loadUsagesEvaluationsTagsBus(@Query("goodsId") goodsId: Int): Call<NetResp<List<EvaluationTagEntity>>>
}
