/*
 * Fetches the scan content for a QR key through CommonService.loadScan and returns it as a
 * Resource LiveData.
 */
package cn.welverex.lzm.common.data.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.scan.ScanEntity
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.RetrofitManager

/**
 * 扫码
 */
class ScanRepo {
    private val service by lazy { RetrofitManager.create(CommonService::class.java) }

    /**
     * Failures are not toasted; the scan screen shows its own dialog.
     */
    fun loadScan(md5Key: String): LiveData<Resource<ScanEntity>> {
        // useCache stays true with the base's empty cache source, so the request starts when that
        // source first emits null, which happens once the result is observed.
        return object : NetworkBoundResource2<ScanEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ScanEntity>> {
                return RetrofitManager.exec(service.loadScan(md5Key))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }
}
