/*
 * Fetches weather data over the network. A Retrofit service built through RetrofitManager runs
 * inside an anonymous NetworkBoundResource2, and callers receive that object's asLiveData result.
 */
package cn.welverex.lzm.connector.weather

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager

class WeatherRepo {
    /**
     * Created on first use, then reused by every loadWeather call on this repo.
     */
    private val service by lazy { createWeatherService() }

    fun loadWeather(): LiveData<Resource<WeatherEntity>> {
        return object : NetworkBoundResource2<WeatherEntity>() {
            override fun loadFromNet(): LiveData<NetResp<WeatherEntity>> {
                return RetrofitManager.exec(service.loadWeather())
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    private fun createWeatherService(): WeatherService {
        return RetrofitManager.create(WeatherService::class.java)
    }
}
