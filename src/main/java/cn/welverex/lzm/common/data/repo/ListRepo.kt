/*
 * Loads one page of any list endpoint as raw Gson maps, wrapping a Retrofit call in
 * NetworkBoundResource2 so that screens observe a Resource. The query map is built once per call
 * and shared by the cache and network requests, so both use the same url and parameters.
 */
package cn.welverex.lzm.common.data.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager

import com.google.gson.internal.LinkedTreeMap

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 分页列表：GET url?pageNum=&pageSize=&其他参数
 */
class ListRepo {
    /**
     * forceCacheService is used only by loadFromCache, and service only by loadFromNet.
     */
    private val service by lazy { RetrofitManager.createCacheService(ListService::class.java) }
    private val forceCacheService by lazy { RetrofitManager.getCacheService<ListService>() }

    /**
     * With [useCache] the last cached page for the same url and parameters is shown first, then the
     * network result replaces it.
     */
    fun loadData(
        url: String,
        params: ListParams,
        useCache: Boolean
    ): LiveData<Resource<ListResponse<LinkedTreeMap<String, Any>>>> {
        // pageNum and pageSize are inserted first; extraParams are added after them and overwrite
        // either key if they repeat it.
        val query = LinkedHashMap<String, String>()
        query["pageNum"] = params.pageNum.toString()
        query["pageSize"] = params.pageSize.toString()
        params.extraParams?.let { query.putAll(it) }
        return object : NetworkBoundResource2<ListResponse<LinkedTreeMap<String, Any>>>() {
            /**
             * With useCache false, the base constructor skips loadFromCache and goes straight to
             * the network.
             */
            override fun useCache(): Boolean = useCache

            override fun loadFromCache(): LiveData<ListResponse<LinkedTreeMap<String, Any>>> {
                return RetrofitManager.cacheExec(forceCacheService.loadList(url, query))
            }

            override fun loadFromNet(): LiveData<NetResp<ListResponse<LinkedTreeMap<String, Any>>>> {
                return RetrofitManager.exec(service.loadList(url, query))
            }
        }.asLiveData()
    }

    interface ListService {
        @GET
        fun loadList(
            @Url url: String,
            @QueryMap params: Map<String, String>
        ): Call<NetResp<ListResponse<LinkedTreeMap<String, Any>>>>
    }
}
