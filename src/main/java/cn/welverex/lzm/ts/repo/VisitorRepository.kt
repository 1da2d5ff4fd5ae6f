/*
 * Reads and changes the status of a visit record through the visitor service. Each method returns
 * the LiveData of a NetworkBoundResource2 whose loadFromNet passes the Retrofit call to
 * RetrofitManager.exec. Callers observe Resource values carrying the response as a string-keyed
 * map.
 */
package cn.welverex.lzm.ts.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.ts.service.VisitorService

class VisitorRepository {

    private val service by lazy { RetrofitManager.create(VisitorService::class.java) }

    /**
     * 查询访问状态
     */
    fun getVisitStatus(recordId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.getVisitStatus(recordId))
            }
        }.asLiveData()
    }

    /**
     * 修改访问状态
     */
    fun changeVisitStatus(recordId: Int, status: Int): LiveData<Resource<Map<String, Any>>> {
        // The request body is built once, when this method is called, and holds a single status
        // entry. The record id goes to the service as a separate argument.
        val body = BodyBuilder().put("status", status).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.changeVisitStatus(recordId, body))
            }
        }.asLiveData()
    }

}
