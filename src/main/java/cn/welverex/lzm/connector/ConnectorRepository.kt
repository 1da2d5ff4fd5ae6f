/*
 * Fetches login parameters for a third-party game platform and records a login, using a Retrofit
 * service interface declared inside the class. Each method builds a one-off NetworkBoundResource2
 * and returns its asLiveData result. That resource's loadFromNet runs the service call through
 * RetrofitManager.exec, and its toastNetError returns false.
 */
package cn.welverex.lzm.connector

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 闪电玩（小游戏平台）登录
 */
class ConnectorRepository {

    /**
     * RetrofitManager.create runs once, on the first request made through either method.
     */
    private val service by lazy { RetrofitManager.create(ConnectorService::class.java) }

    /**
     * 登录参数（如游戏页地址），失败时不提示
     */
    fun sdwLogin(): LiveData<Resource<Map<String, String>>> {
        return object : NetworkBoundResource2<Map<String, String>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, String>>> =
                RetrofitManager.exec(service.sdwLogin())

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    /**
     * 记录一次登录
     */
    fun sdwLoginLog(): LiveData<Resource<Any>> {
        return object : NetworkBoundResource2<Any>() {
            override fun loadFromNet(): LiveData<NetResp<Any>> = RetrofitManager.exec(service.sdwLoginLog())

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    interface ConnectorService {
        @GET("business/v1/thirdpart/shandw/login")
        fun sdwLogin(): Call<NetResp<Map<String, String>>>

        @POST("business/v1/thirdpart/shandw/login/log")
        fun sdwLoginLog(): Call<NetResp<Any>>
    }
}
