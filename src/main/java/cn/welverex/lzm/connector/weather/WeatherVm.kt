/*
 * ViewModel that passes weather requests to a lazily created WeatherRepo; each call returns a new
 * LiveData.
 */
package cn.welverex.lzm.connector.weather

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource

class WeatherVm : ViewModel() {
    private val repo by lazy { WeatherRepo() }

    fun loadWeather(): LiveData<Resource<WeatherEntity>> {
        return repo.loadWeather()
    }
}
