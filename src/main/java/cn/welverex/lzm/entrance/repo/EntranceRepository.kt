/*
 * Exposes guard status, floor groups and the banner list as LiveData of Resource. Each is built
 * from an anonymous NetworkBoundResource2 that pairs a network call with a local database copy.
 * Each fetches through the lazily created Retrofit service and reads its cached value through
 * EntranceDbUtil. It writes the response back to the cache and answers false to toastNetError. The
 * order in which cache and network are consulted, and how results are merged, is decided in
 * NetworkBoundResource2, not here.
 */
package cn.welverex.lzm.entrance.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.entrance.dao.EntranceDbUtil
import cn.welverex.lzm.entrance.entity.BannerInfoCache
import cn.welverex.lzm.entrance.entity.GuardStatus
import cn.welverex.lzm.entrance.entity.LLingDoor
import cn.welverex.lzm.entrance.service.EntranceService

class EntranceRepository {
    /**
     * The service is created on first use, so constructing the repository makes no Retrofit call.
     */
    private val service by lazy { RetrofitManager.create(EntranceService::class.java) }

    fun getGuardStatus(): LiveData<Resource<GuardStatus?>> {
        return object : NetworkBoundResource2<GuardStatus>() {
            override fun loadFromNet(): LiveData<NetResp<GuardStatus?>> {
                return RetrofitManager.exec(service.guardStatus)
            }

            override fun loadFromCache(): LiveData<GuardStatus?> {
                val liveData = MutableLiveData<GuardStatus>()
                // The database is read on the calling thread and the value is set directly, which
                // LiveData only allows on the main thread.
                liveData.value = EntranceDbUtil.loadGuardStatus()
                return liveData
            }

            override fun saveToCache(response: NetResp<GuardStatus?>): Boolean {
                // A null payload leaves the previously cached status in place, and true is
                // returned either way.
                if (response.data != null) EntranceDbUtil.saveGuardStatus(response.data!!)
                return true
            }

            override fun toastNetError(): Boolean {
                return false
            }

        }.asLiveData()

    }

    fun getFloorInfo(): LiveData<Resource<LLingDoor?>> {
        return object : NetworkBoundResource2<LLingDoor>() {
            override fun loadFromNet(): LiveData<NetResp<LLingDoor?>> {
                return RetrofitManager.exec(service.floorInfo)
            }

            override fun loadFromCache(): LiveData<LLingDoor?> {
                val liveData = MutableLiveData<LLingDoor>()
                liveData.value = EntranceDbUtil.loadLLingDoor()
                return liveData
            }

            override fun saveToCache(response: NetResp<LLingDoor?>): Boolean {
                // As with guard status, a null response leaves the stored floor data unchanged.
                if (response.data != null) EntranceDbUtil.saveLLingDoor(response.data!!)
                return true
            }

            override fun toastNetError(): Boolean {
                return false
            }

        }.asLiveData()

    }

    /**
     * type reaches only the network request; the cache read below returns the single stored list
     * whatever type is asked for.
     */
    fun loadBanner(type: Int): LiveData<Resource<List<BannerInfoEntity>?>>{
        return object : NetworkBoundResource2<List<BannerInfoEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<List<BannerInfoEntity>?>> {
                return RetrofitManager.exec(service.loadBanner(type))
            }

            override fun loadFromCache(): LiveData<List<BannerInfoEntity>?> {
                val liveData = MutableLiveData<List<BannerInfoEntity>?>()
                // This yields null both when no row is stored and when the stored row has no list.
                liveData.value = EntranceDbUtil.loadBanner()?.bannerDataList
                return liveData
            }

            override fun saveToCache(response: NetResp<List<BannerInfoEntity>?>): Boolean {
                // 清除旧数据
                if (response.data==null || response.data!!.isEmpty()){
                    EntranceDbUtil.clearBanner()
                }else{
                    EntranceDbUtil.saveBanner(BannerInfoCache(response.data))
                }
                return true
            }

            override fun toastNetError(): Boolean {
                return false
            }

        }.asLiveData()
    }
}
