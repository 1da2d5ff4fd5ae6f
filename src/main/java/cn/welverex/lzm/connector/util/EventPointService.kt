/*
 * Retrofit interface for two POST endpoints, built by EventPointServiceInit through
 * RetrofitManager. Each method returns a Call wrapping NetResp, which the caller must execute or
 * enqueue.
 */
package cn.welverex.lzm.connector.util

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.entity.IntegralToastEntity
import cn.welverex.lzm.common.net.RetrofitManager

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 事件打点与行为积分
 */
interface EventPointService {
    /**
     * 事件打点，body 为 {ruleType, params: {key: value}}
     */
    @POST("business/v1/ops/event/points")
    fun eventPointReport(@Body body: RequestBody): Call<NetResp<Any>>

    /**
     * 完成 [ruleType] 对应的行为，获得积分；返回是否提示及提示内容
     */
    @POST("business/v1/ops/integral/rules/{ruleType}")
    fun integralRule(@Path("ruleType") ruleType: Int): Call<NetResp<IntegralToastEntity>>
}

/**
 * Named like a constructor, so the lint check is suppressed; each call asks RetrofitManager for an
 * instance.
 */
@Suppress("FunctionName")
fun EventPointServiceInit(): EventPointService = RetrofitManager.create(EventPointService::class.java)
