/*
 * Loads each home-page data set through one generic helper that wraps a Retrofit call in
 * NetworkBoundResource2. The same IndexService request runs against the cache service for cached
 * data and against the network service for fresh data. The response's data can be post-processed
 * before it is emitted as a LiveData Resource.
 */
package cn.welverex.lzm.connector.menu.service

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.bean.ParkNews

import retrofit2.Call

/**
 * 首页数据。
 *
 * Each load takes `useNet` and `useCache`: with useCache the copy kept in the HTTP cache is shown
 * first; with useNet the network is asked. When nothing is cached the network is asked anyway, so
 * a load always ends in Success or Failure.
 */
class IndexRepo {

    /**
     * Network loads use service and cache reads use cacheService; both come from the same
     * interface, so one request lambda fits either.
     */
    private val service by lazy { RetrofitManager.createCacheService(IndexService::class.java) }
    private val cacheService by lazy { RetrofitManager.getCacheService<IndexService>() }

    /**
     * 首页菜单分组类型
     */
    private val indexGroupType = 1

    /**
     * 首页资讯、活动的条数
     */
    private val indexPageSize = 5

    /**
     * request is an IndexService extension, so the same lambda can be called on either service
     * instance.
     */
    private fun <T> load(
        useNet: Boolean,
        useCache: Boolean,
        request: IndexService.() -> Call<NetResp<T>>,
        process: (T) -> T = { it }
    ): LiveData<Resource<T>> {
        return object : NetworkBoundResource2<T>() {
            override fun useCache(): Boolean = useCache

            override fun shouldFetch(data: T?): Boolean = useNet || data == null

            override fun loadFromCache(): LiveData<T> = RetrofitManager.cacheExec(cacheService.request())

            override fun loadFromNet(): LiveData<NetResp<T>> = RetrofitManager.exec(service.request())

            /**
             * A response without data yields null, and process runs only on non-null data.
             */
            override fun processResponse(response: NetResp<T>): T? = response.data?.let(process)

            /**
             * This helper never shows a toast for network errors.
             */
            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    fun getTopBanner(type: Int, useNet: Boolean, useCache: Boolean): LiveData<Resource<List<BannerInfoEntity>>> =
        load(useNet, useCache, { getBanner(type) })

    fun getIndexMenus(useNet: Boolean, useCache: Boolean): LiveData<Resource<Map<String, List<MenuGroup>>>> =
        load(useNet, useCache, { getIndexMenus(indexGroupType) }) { data ->
            // 来自网络的分组，其子数据也从网络加载
            data["list"]?.forEach { it.isNet = true }
            // Returns the same map, changed in place, so the emitted data carries the isNet flags.
            data
        }

    /**
     * Always requests page 1 with a page size of 5.
     */
    fun getIndexNews(useNet: Boolean, useCache: Boolean): LiveData<Resource<ListResponse<ParkNews>>> =
        load(useNet, useCache, { getIndexNews(1, indexPageSize) })

    fun getRecommend(useNet: Boolean, useCache: Boolean): LiveData<Resource<Map<String, List<GoodsGroup>>>> =
        load(useNet, useCache, { getRecommend() })

    fun getNotices(useNet: Boolean, useCache: Boolean): LiveData<Resource<Map<String, List<Notice>>>> =
        load(useNet, useCache, { getNotices() })

    fun getUnionService(useNet: Boolean, useCache: Boolean): LiveData<Resource<Map<String, Any>>> =
        load(useNet, useCache, { getUnionService() })

    /**
     * Always requests page 1 with a page size of 5.
     */
    fun getParkActivity(useNet: Boolean, useCache: Boolean): LiveData<Resource<ListResponse<ParkActivity>>> =
        load(useNet, useCache, { getParkActivity(1, indexPageSize) })
}
