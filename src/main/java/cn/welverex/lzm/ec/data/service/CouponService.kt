/*
 * Declares the Retrofit calls for coupons: whether the user has any, one shop's coupon list, and
 * claiming a coupon by id. Each returns a Call that sends nothing until it is executed or
 * enqueued.
 */
package cn.welverex.lzm.ec.data.service

import cn.welverex.lzm.ec.data.bean.Coupon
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
 * 优惠券 api
 */
interface CouponService {

    @GET(ApiUrl.HAS_COUPON)
    fun hasCoupon(): Call<NetResp<Map<String, Any>>>

    @GET(ApiUrl.SHOP_COUPONS)
    fun getShopCoupons(@Path("shopId") shopId: Int): Call<NetResp<List<Coupon>>>

    /**
     * POST without a body: the coupon id travels only in the URL path.
     */
    @POST(ApiUrl.GET_COUPON)
    fun getCoupon(@Path("couponId") couponId: Int): Call<NetResp<Map<String, Any>>>
}
