/*
 * Declares the Retrofit endpoints that read and update a visitor record's status. Both target the
 * same path, with recordId filled in by @Path, and return the body as a NetResp of a loosely typed
 * map.
 */
package cn.welverex.lzm.ts.service

import cn.welverex.lzm.common.data.NetResp

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface VisitorService {
    /**
     * 获取访客记录状态
     */
    @GET("business/v1/visitor/records/{recordId}/status")
    fun getVisitStatus(@Path("recordId") recordId:Int):Call<NetResp<Map<String, Any>>>

    /**
     * 改变访客记录状态
     */
    @PUT("business/v1/visitor/records/{recordId}/status")
    fun changeVisitStatus(@Path("recordId") recordId:Int,@Body body: RequestBody):Call<NetResp<Map<String, Any>>>

}
