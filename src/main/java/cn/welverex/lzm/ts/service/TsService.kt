/*
 * Declares the Retrofit endpoints for reading and saving the user's addresses, listing buildings,
 * and a connectivity probe. Address and building calls return bodies wrapped in NetResp. The probe
 * uses an absolute URL, which Retrofit uses in place of the base URL, and returns the raw body as
 * a String.
 */
package cn.welverex.lzm.ts.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo

import com.google.gson.JsonObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface TsService {
    /**
     * 获取地址信息
     */
    @GET("business/v1/user/addresses")
    fun getAddressInfo(): Call<NetResp<AddressInfo>>

    /**
     * 保存地址信息
     */
    @POST("business/v1/user/addresses")
    fun saveAddressInfo(@Body body: RequestBody): Call<NetResp<JsonObject>>

    /**
     * 获取楼栋列表
     */
    @GET("business/v2/building/addresses")
    fun getBuildingInfo(): Call<NetResp<List<BuildingInfo>>>

    /**
     * 测试wifi连通性
     */
    @GET("https://www.baidu.com")
    fun testWifiConnect(): Call<String>


}
