package cn.welverex.lzm.connector.weather

import cn.welverex.lzm.common.data.NetResp

import retrofit2.Call
import retrofit2.http.GET

/**
 * 天气接口
 */
interface WeatherService {
    /**
     * 园区所在地的当前天气
     */
    @GET("business/v1/config/weather")
    fun loadWeather(): Call<NetResp<WeatherEntity>>
}
