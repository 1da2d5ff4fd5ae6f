/*
 * Exposes the network calls for building info, address info and a Wi-Fi connectivity check as
 * LiveData. Three methods wrap a service call in NetworkBoundResource2, whose loadFromNet hands
 * the Retrofit call to RetrofitManager.exec, and return its LiveData of Resource. testWifi instead
 * enqueues its call directly and publishes the raw body string.
 */
package cn.welverex.lzm.ts.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.ts.service.TsService
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TsRepository {

    /**
     * The Retrofit service is created on first use and then reused by every method of this
     * repository.
     */
    private val service by lazy { RetrofitManager.create(TsService::class.java) }

    fun getBuildingInfo(): LiveData<Resource<List<BuildingInfo>>> {
        return object : NetworkBoundResource2<List<BuildingInfo>>() {
            override fun loadFromNet(): LiveData<NetResp<List<BuildingInfo>>> {
                return RetrofitManager.exec(service.getBuildingInfo())
            }
        }.asLiveData()
    }

    /**
     * 保存地址信息
     */
    fun saveAddressInfo(addressInfo: AddressInfo): LiveData<Resource<JsonObject>> {
        // The address is serialized when this method is called, so later changes to addressInfo do
        // not affect the request.
        val json = Gson().toJson(addressInfo)
        val body: RequestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
        return object : NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> {
                return RetrofitManager.exec(service.saveAddressInfo(body))
            }
        }.asLiveData()
    }

    fun getAddressInfo(): LiveData<Resource<AddressInfo>> {
        return object : NetworkBoundResource2<AddressInfo>() {
            override fun loadFromNet(): LiveData<NetResp<AddressInfo>> {
                return RetrofitManager.exec(service.getAddressInfo())
            }
        }.asLiveData()
    }

    /**
     * 通过Wi-Fi进行连通性测试
     */
    fun testWifi(): LiveData<String> {
        val data = MutableLiveData<String>()
        service.testWifiConnect().enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                // Failure is signalled by a null value and not by an exception, so observers must
                // treat null as "no connection".
                data.value = null
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                // The body can also be null, for example on an unsuccessful response, so observers
                // see the same null as on failure.
                data.value = response.body()
            }
        })
        return data
    }
}
