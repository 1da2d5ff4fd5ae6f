/*
 * Wraps each express endpoint call in a NetworkBoundResource2 and returns that resource's
 * asLiveData result to callers. Every method follows the same path: it builds any request body,
 * then creates an anonymous subclass whose loadFromNet hands the service's Call to
 * RetrofitManager.exec. The only shared state is the service, built once on first use by
 * RetrofitManager.create. Order ids arrive as Int and are widened to Long because the service
 * declares Long path parameters.
 */
package cn.welverex.lzm.express.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.express.entity.ExpressOrderDetail
import cn.welverex.lzm.express.entity.ExpressWeightBean
import cn.welverex.lzm.express.entity.MakeOrderRequest
import cn.welverex.lzm.express.entity.response.ExpressTypeResponse
import cn.welverex.lzm.express.service.ExpressService

import com.google.gson.Gson
import com.google.gson.JsonObject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class ExpressRepository {
    /**
     * Created on first access, so constructing the repository does not build the Retrofit service.
     * All methods then share this one instance.
     */
    private val service: ExpressService by lazy {
        RetrofitManager.create(ExpressService::class.java)
    }

    fun evaluate(
        recipientBean: ExpressRecipientBean,
        weight: ExpressWeightBean,
        companyBean: ExpressCompanyBean,
        orderType: Int
    ): LiveData<Resource<JsonObject>> {
        // The preview body is filled field by field. A JSONException is only logged, so the
        // request is still sent with whatever fields were put before the failure.
        val json = JSONObject()
        try {
            json.put("receiverProvince",recipientBean.receiverProvince)
            json.put("anticipatedWeight",weight.weight)
            json.put("expressCompanyCode",companyBean.expressCompanyCode)
            json.put("orderType",orderType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The body is built now, before loadFromNet runs, and the anonymous resource below
        // captures it.
        val requestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            json.toString()
        )
        // loadFromNet is the only override here. When the call runs and what asLiveData emits are
        // left to NetworkBoundResource2.
        return object : NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> {
                return RetrofitManager.exec(service.evaluate(requestBody))
            }
        }.asLiveData()
    }

    fun getExpressAuth(): LiveData<Resource<JsonObject>> {
        return object :NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> {
                return RetrofitManager.exec(service.getExpressAuth())
            }
        }.asLiveData()
    }

    fun getExpressType(): LiveData<Resource<ExpressTypeResponse>> {
        return object :NetworkBoundResource2<ExpressTypeResponse>() {
            override fun loadFromNet(): LiveData<NetResp<ExpressTypeResponse>> {
                return RetrofitManager.exec(service.getExpressType())
            }
        }.asLiveData()
    }

    /**
     * The whole MakeOrderRequest is serialized with a fresh Gson instance, so the body's field
     * names follow that class's Gson mapping.
     */
    fun makeOrder(orderRequest: MakeOrderRequest): LiveData<Resource<JsonObject>> {
        val requestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            Gson().toJson(orderRequest)
        )
        return object :NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> {
                return RetrofitManager.exec(service.makeOrder(requestBody))
            }
        }.asLiveData()
    }

    fun updateOrder(orderId: Int, type: Int): LiveData<Resource<JsonObject>> {
        // The body holds only the type: type 2 becomes {"type":2}. The order id travels in the URL
        // path instead.
        val orderRequest = mutableMapOf<String, Int>().apply {
            put("type", type)
        }
        val requestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            Gson().toJson(orderRequest)
        )
        return object :NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> {
                return RetrofitManager.exec(service.updateOrder(orderId.toLong(), requestBody))
            }
        }.asLiveData()
    }

    fun getOrderDetail(orderId: Int): LiveData<Resource<ExpressOrderDetail>> {
        return object :NetworkBoundResource2<ExpressOrderDetail>() {
            override fun loadFromNet(): LiveData<NetResp<ExpressOrderDetail>> {
                return RetrofitManager.exec(service.getOrderDetail(orderId.toLong()))
            }
        }.asLiveData()
    }

    /**
     * Sends no body, so the id in the path is the only thing that identifies the order.
     */
    fun payOrder(orderId: Int): LiveData<Resource<JsonObject>> {
        return object :NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> {
                return RetrofitManager.exec(service.payOrder(orderId.toLong()))
            }
        }.asLiveData()
    }

    /**
     * The response is deserialized as a map from a string key to a list of companies.
     */
    fun getCompanies(): LiveData<Resource<Map<String, List<ExpressCompanyBean>>>> {
        return object :NetworkBoundResource2<Map<String, List<ExpressCompanyBean>>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, List<ExpressCompanyBean>>>> {
                return RetrofitManager.exec(service.getCompanies())
            }
        }.asLiveData()
    }
}
