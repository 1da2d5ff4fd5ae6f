package cn.welverex.lzm.common.net

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.util.gson

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 服务的创建与执行。
 *
 * Services are built against [UrlManager.baseUrl] at creation time. Three kinds exist:
 * * [create] / [createService]: plain network calls;
 * * [createCacheService] / [getService]: network calls whose GET responses are also stored in the
 *   HTTP cache under [Const.HTTP_CACHE_PATH];
 * * [getCacheService]: calls answered only from that cache (a 504 when nothing is stored), used
 *   with [cacheExec].
 */
object RetrofitManager {

    private const val CACHE_SIZE = 20L * 1024 * 1024

    /**
     * The StartUpConfig's interceptor when that route exists, else [HeaderInterceptor].
     */
    private fun headerInterceptor(): Interceptor {
        return try {
            StartUpConfig.impl.getHeaderInterceptor()
        } catch (e: Exception) {
            HeaderInterceptor()
        }
    }

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(headerInterceptor())
            .build()
    }

    private val cache: Cache by lazy { Cache(File(Const.HTTP_CACHE_PATH), CACHE_SIZE) }

    private val cacheClient: OkHttpClient by lazy {
        okHttpClient.newBuilder().cache(cache).build()
    }

    private val forceCacheClient: OkHttpClient by lazy {
        okHttpClient.newBuilder()
            .cache(cache)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
            }
            .build()
    }

    private fun retrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(UrlManager.baseUrl + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit(okHttpClient).create(service)

    fun <T> createService(service: Class<T>): T = create(service)

    fun <T> createCacheService(service: Class<T>): T = retrofit(cacheClient).create(service)

    fun <T> createForceCacheService(service: Class<T>): T = retrofit(forceCacheClient).create(service)

    inline fun <reified T> getService(): T = createCacheService(T::class.java)

    inline fun <reified T> getCacheService(): T = createForceCacheService(T::class.java)

    /**
     * Enqueues [call] and posts its reply. A failed HTTP status becomes the NetResp parsed from the
     * error body with that status as httpCode; a failed connection becomes
     * `NetResp.fromJson(null, -1)` (code -1, "网络异常"/"数据请求失败"), so success() is false.
     *
     * The call may be declared with `NetResp<X?>` while the caller wants `LiveData<NetResp<X>>`:
     * NetResp.data is nullable either way.
     */
    fun <T> exec(call: Call<out NetResp<out T?>>): LiveData<NetResp<T>> {
        val liveData = MutableLiveData<NetResp<T>>()
        @Suppress("UNCHECKED_CAST")
        val typedCall = call as Call<NetResp<T>>
        typedCall.enqueue(object : Callback<NetResp<T>> {
            override fun onResponse(call: Call<NetResp<T>>, response: Response<NetResp<T>>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    body.httpCode = response.code()
                    liveData.postValue(body)
                } else {
                    val errorJson = try {
                        response.errorBody()?.string()
                    } catch (e: Exception) {
                        null
                    }
                    liveData.postValue(NetResp.fromJson(errorJson, response.code()))
                }
            }

            override fun onFailure(call: Call<NetResp<T>>, t: Throwable) {
                t.printStackTrace()
                liveData.postValue(NetResp.fromJson(null, -1))
            }
        })
        return liveData
    }

    /**
     * Posts the data of a successful reply, or null when there is none (e.g. nothing cached).
     */
    fun <T> cacheExec(call: Call<out NetResp<out T?>>): LiveData<T> {
        val liveData = MutableLiveData<T>()
        @Suppress("UNCHECKED_CAST")
        val typedCall = call as Call<NetResp<T>>
        typedCall.enqueue(object : Callback<NetResp<T>> {
            override fun onResponse(call: Call<NetResp<T>>, response: Response<NetResp<T>>) {
                liveData.postValue(if (response.isSuccessful) response.body()?.data else null)
            }

            override fun onFailure(call: Call<NetResp<T>>, t: Throwable) {
                liveData.postValue(null)
            }
        })
        return liveData
    }
}

/**
 * 执行请求，同 [RetrofitManager.exec]
 */
fun <T> Call<out NetResp<out T?>>.toLiveData(): LiveData<NetResp<T>> = RetrofitManager.exec(this)
