package cn.welverex.lzm.parking.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.parking.bean.CardApplyDetails
import cn.welverex.lzm.parking.bean.ParkingAdvEntity
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.ParkingCardListInfo
import cn.welverex.lzm.parking.bean.PaymentInfo
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ParkingService {

    /**
     * 月租卡-查询会员月卡信息
     *
     * @param plate 车牌
     * @return ParkingCardInfo?
     */
    @GET("business/v1/park/carCardInfo")
    fun cardInfo(@Query("carPlate") plate: String) : Call<NetResp<ParkingCardInfo?>>

    /**
     * 月租卡-查询会员月卡列表
     *
     * @return ListResponse<ParkingCardListInfo>?
     */
    @GET("business/v1/park/cards")
    fun cardList() : Call<NetResp<ListResponse<ParkingCardListInfo>?>>

    /**
     * 月租卡-查询用户申请月卡提交规则
     *
     * @param plate 车牌
     * @return Map<String, Any>?
     */
    @GET("business/v1/park/cardRules")
    fun cardRules(@Query("carPlate") plate: String) : Call<NetResp<Map<String,Any>?>>

    /**
     * 月租卡- 验证码验证
     *
     * @param requestBody 请求体
     * @return Map<String, Any>?
     */
    @POST("business/v1/park/cards/sms")
    fun verify(@Body requestBody: RequestBody)
            : Call<NetResp<Map<String,Any>?>>

    /**
     * 月租卡- 月卡充值
     *
     * @param requestBody 请求体
     * @return PayParameters?
     */
    @POST("business/v2/park/carRecharges")
    fun cardCharge(@Body requestBody: RequestBody)
            : Call<NetResp<PayParameters?>>

    /**
     * 月租卡-月卡续费
     *
     * @param requestBody 请求体
     * @return PayParameters?
     */
    @POST("business/v2/park/carOrders")
    fun carOrders(@Body requestBody: RequestBody)
            : Call<NetResp<PayParameters?>>

    /**
     * 月租卡-根据车牌查询缴费信息
     *
     * @param plate 车牌
     * @return PaymentInfo?
     */
    @GET("business/v1/park/carOrders/paymentInfo")
    fun paymentInfo(@Query("carPlate") plate: String) : Call<NetResp<PaymentInfo?>>

    /**
     * 月租卡-月卡列表删除
     *
     * @return Map<String, Any>?
     */
    @DELETE("business/v1/park/cards/{cardId}")
    fun cardDel(@Path("cardId") cardId: Int) : Call<NetResp<Map<String,Any>?>>

    /**
     * 停车支付记录
     *
     * @param pageNum  int,页码
     * @param pageSize int,  每页条数
     * @param orderSNO string, 条件查询，订单号
     * @return Map<String, Any>?
     */
    @GET("business/v1/park/carOrders")
    fun loadPayDetail(@Query("pageNum") pageNum: Int,
                      @Query("pageSize") pageSize: Int,
                      @Query("orderSn") orderSNO: String?)
            : Call<NetResp<Map<String, Any?>?>>

    /**
     * 月卡申请详情
     *
     * @param applicationId int,申请id
     * @return CardApplyDetails
     */
    @GET("business/v1/park/applications/{applicationId}")
    fun cardApplyDetails(@Path("applicationId") applicationId: Int)
            : Call<NetResp<CardApplyDetails?>>

    /**
     * 获取益家游首页入口广告
     */
    @GET("business/thirdpart/ejiayou/v1/banner")
    fun loadParkingAdv()
            : Call<NetResp<ParkingAdvEntity?>>

    /**
     * 益加油-H5地址
     */
    @GET("business/thirdpart/ejiayou/v1/index")
    fun loadYJYHomeUrl(
            @Query("longitude") longitude: String?,
            @Query("latitude") latitude: String?,
            @Query("userPhone") phone: String?,
    ): Call<NetResp<Map<String, Any>?>>

}
