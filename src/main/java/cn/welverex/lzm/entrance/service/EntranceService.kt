/*
 * Retrofit interface declaring the three GET endpoints used by the entrance repository. Each
 * returns an unexecuted Call whose body is parsed into a NetResp envelope.
 */
package cn.welverex.lzm.entrance.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.entrance.entity.GuardStatus
import cn.welverex.lzm.entrance.entity.LLingDoor

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface EntranceService {
    @get:GET("business/v1/access/user/status")
    val guardStatus: Call<NetResp<GuardStatus?>>

    /** 楼层信息 */
    @get:GET("business/v2/access/user/groups")
    val floorInfo: Call<NetResp<LLingDoor?>>


    /**
     * type is sent as a query parameter, so type = 2 requests
     * business/v1/mkt/advertisements/list?type=2.
     */
    @GET("business/v1/mkt/advertisements/list")
    fun loadBanner(@Query("type") type:Int):Call<NetResp<List<BannerInfoEntity>?>>
}
