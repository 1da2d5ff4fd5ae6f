package cn.welverex.lzm.member.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.member.data.bean.BenefitDetailEntity
import cn.welverex.lzm.member.data.bean.BenefitReceiveEntity
import cn.welverex.lzm.member.data.bean.BenefitRecordEntity
import cn.welverex.lzm.member.data.bean.ExperienceIntegralSimpleEntity
import cn.welverex.lzm.member.data.bean.GoodsRecommendations
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.data.bean.IntegralGoodsDetailEntity
import cn.welverex.lzm.member.data.bean.IntegralGoodsEntity
import cn.welverex.lzm.member.data.bean.IntegralMallHomeEntity
import cn.welverex.lzm.member.data.bean.IntegralOrderEntity
import cn.welverex.lzm.member.data.bean.IntegralOrderSuccessEntity
import cn.welverex.lzm.member.data.bean.IntegralPreviewEntity
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.data.bean.SignDetailInfoEntity
import cn.welverex.lzm.member.data.bean.TaskTotalEntity
import cn.welverex.lzm.member.data.bean.TreasureGoodsBettingBean
import cn.welverex.lzm.member.data.bean.TreasureGoodsDetailsBean
import cn.welverex.lzm.member.data.bean.TreasureLuckUserBean
import cn.welverex.lzm.member.data.bean.VipBenefitTotalEntity

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 会员api
 */
interface MemberService {

    /**
     * 加载VIP信息
     */
    @GET("business/v1/ops/membership/info")
    fun loadVipInfo(): Call<NetResp<VipInfoEntity>>

    /**
     * 签到sign
     */
    @POST("business/v1/ops/membership/signing")
    fun loadSignedResult(): Call<NetResp<SignDetailInfoEntity>>

    /**
     * 会员中心信息
     */
    @GET("business/v1/ops/membership/center")
    fun loadVipCenterInfo(@Query("interestTypes") interestTypes: String): Call<NetResp<VipCenterInfoEntity>>

    /**
     * 会员权益总数信息
     */
    @GET("business/v1/ops/membership/interests")
    fun loadVipBenefitTotalInfo(@Query("interestTypes") interestTypes: String): Call<NetResp<VipBenefitTotalEntity>>

    /**
     * 会员中心会员权益列表
     */
    @GET("business/v1/ops/interests")
    fun loadVipBenefitList(
        @Query("pageNum")
        pageNum: Int,
        @Query("pageSize")
        pageSize: Int,
        @Query("memberLevelId")
        memberLevelId: Int,
        @Query("interestTypes")
        interestTypes: String
    ): Call<NetResp<ListResponse<BenefitEntity>>>

    /**
     * 会员权益主键id的详细信息
     */
    @GET("business/v1/ops/interests/{interestId}")
    fun loadVipBenefitDetail(
        @Path("interestId")
        interestId: Int
    ): Call<NetResp<BenefitDetailEntity>>

    /**
     * 列表页会员领取权益
     */
    @POST("business/v1/ops/interests/{interestId}/orders")
    fun loadVipBenefitReceive(
        @Path("interestId")
        interestId: Int
    ): Call<NetResp<BenefitReceiveEntity>>

    /**
     * 会员领取权益记录
     */
    @GET("business/v1/ops/interests/orders")
    fun loadVipBenefitRecord(
        @Query("pageNum")
        pageNum: Int,
        @Query("pageSize")
        pageSize: Int
    ): Call<NetResp<ListResponse<BenefitRecordEntity>>>

    /**
     * 获取经验值任务列表
     */
    @GET("business/v1/ops/membership/tasks")
    fun loadExperienceIntegralTaskList(@Query("type") taskType: Int): Call<NetResp<TaskTotalEntity>>

    /**
     * 查询积分或经验值的明细
     */
    @GET("business/v1/ops/membership/{type}/details")
    fun loadExperienceIntegralDetail(
        @Path("type") type: String,
        @Query("type") valueType: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<ExperienceIntegralSimpleEntity>>>

    /**
     * 积分商城首页
     */
    @GET("business/v1/ops/mall/home")
    fun loadIntegralMall(): Call<NetResp<IntegralMallHomeEntity>>

    /**
     * 获取商品列表
     */
    @GET("business/v2/ops/mall/goods")
    fun loadIntegralGoodsListV2(
        @Query("groupId") groupId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<IntegralGoodsEntity>>>

    /**
     * 获取商品列表
     */
    @GET("business/v1/ops/mall/goods")
    fun loadIntegralGoodsList(
        @Query("groupId") groupId: Int,
        @Query("sortType") sortType: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<IntegralGoodsEntity>>>

    /**
     * 商品详情
     */
    @GET("business/v1/ops/mall/goods/{goodsId}")
    fun loadIntegralGoodsDetail(
        @Path("goodsId") goodsId: Int
    ): Call<NetResp<IntegralGoodsDetailEntity>>
    /**
     * gf商品详情
     */
    @GET("business/v2/ops/mall/goods/{goodsId}")
    fun loadIntegralGoodsDetailV2(
        @Path("goodsId") goodsId: Int
    ): Call<NetResp<IntegralGoodsDetailEntity>>


    /**
     * 订单列表
     */
    @GET("business/v1/ops/mall/orders")
    fun loadOrderList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<IntegralOrderEntity>>>

    /**
     * 积分商城订单预览
     */
    @POST("business/v1/ops/orders/preview")
    fun loadIntegralOrderPreview(
        @Body body: RequestBody
    ): Call<NetResp<IntegralPreviewEntity>>

    /**
     * 提交积分商城订单
     */
    @POST("business/v1/ops/mall/orders")
    fun loadSubmitOrder(
        @Body body: RequestBody
    ): Call<NetResp<IntegralOrderSuccessEntity>>

    /**
     * 获取商品组列表
     */
    @GET("business/v1/ops/mall/groups/options")
    fun loadIntegralGoodsGroupList(
    ): Call<NetResp<MutableMap<String, Any>>>

    /**
     * gf推荐商品
     */
    @GET("business/v2/ops/mall/recommendations")
    fun loadGoodsRecommendV2(
    ): Call<NetResp<GoodsRecommendations>>

    /**
     * 推荐商品
     */
    @GET("business/v1/ops/mall/recommendations")
    fun loadGoodsRecommend(
    ): Call<NetResp<GoodsRecommendations>>

    /**
     * 夺宝商品下注
     */
    @POST("business/ops/treasure/v1/records")
    fun loadTreasureGoodsBetting(
        @Body body: RequestBody
    ): Call<NetResp<TreasureGoodsBettingBean>>

    /**
     * 获取夺宝商品详情
     */
    @GET("business/ops/treasure/v1/goods/{goodsId}")
    fun loadTreasureGoodsDetails(
        @Path("goodsId") goodsId: Int
    ): Call<NetResp<TreasureGoodsDetailsBean>>

    /**
     * 获取中奖用户
     */
    @GET("business/ops/treasure/v1/awards")
    fun loadTreasureLuckUserList(@Query("goodsId") goodsId: Int): Call<NetResp<ListResponse<TreasureLuckUserBean>>>

    /**
     * 获取夺宝首页列表
     */
    @GET("business/ops/treasure/v1/goods")
    fun loadVipIndianaList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("status") status: Int,
        @Query("isEntrance") isEntrance: Int
    ): Call<NetResp<ListResponse<IndianaIndexBean>>>

}
