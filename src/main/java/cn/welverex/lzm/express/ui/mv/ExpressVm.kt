/*
 * ViewModel that hands express-shipping screens their data: price quotes, authorization status,
 * service types, carrier lists, and creating, updating, fetching and paying orders. Each of these
 * is passed straight to one shared repository, which returns the LiveData. Only evaluate checks
 * its inputs first, and weightList is built locally. The getter properties have no backing field,
 * so every read calls the repository again rather than reusing an earlier result.
 */
package cn.welverex.lzm.express.ui.mv

import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.express.entity.ExpressOrderDetail
import cn.welverex.lzm.express.entity.ExpressWeightBean
import cn.welverex.lzm.express.entity.MakeOrderRequest
import cn.welverex.lzm.express.entity.response.ExpressTypeResponse
import cn.welverex.lzm.express.repo.ExpressRepository

import com.google.gson.JsonObject

class ExpressVm : ViewModel() {

    /**
     * Built on first use and then kept, so every call from this ViewModel goes through the same
     * repository instance.
     */
    private val expressRepo: ExpressRepository by lazy {
        ExpressRepository()
    }

    /**
     * Returns null rather than a LiveData when a quote can't be requested, so callers must check
     * for null before observing.
     */
    fun evaluate(
        recipientBean: ExpressRecipientBean?,
        weight: ExpressWeightBean?,
        companyBean: ExpressCompanyBean?,
        orderType: Int
    ): LiveData<Resource<JsonObject>>? {
        // A recipient with a null or empty receiverProvince counts as missing; e.g.
        // receiverProvince = "" returns null without reaching the repository.
        if(recipientBean == null || TextUtils.isEmpty(recipientBean.receiverProvince))
            return null
        if(weight == null)
            return null
        if(companyBean == null)
            return null

        return expressRepo.evaluate(recipientBean, weight, companyBean, orderType)
    }

    /**
     * Builds a new six-entry list on each read: ids 1 to 5 labelled "1KG" to "5KG", then one more
     * entry.
     */
    val weightList: MutableList<ExpressWeightBean> get() {
        val weightList = mutableListOf<ExpressWeightBean>()
        for (i in 1..5) {
            weightList.add(ExpressWeightBean(i, "${i}KG"))
        }
        // The final "其他" choice uses id 0, which sets it apart from the numeric weights.
        weightList.add(ExpressWeightBean(0, "其他"))
        return weightList
    }

    val expressAuth: LiveData<Resource<JsonObject>> get() {
        return expressRepo.getExpressAuth()
    }

    val expressType: LiveData<Resource<ExpressTypeResponse>> get() {
        return expressRepo.getExpressType()
    }

    fun makeOrder(orderRequest: MakeOrderRequest): LiveData<Resource<JsonObject>> {
        return expressRepo.makeOrder(orderRequest)
    }

    fun updateOrder(orderId: Int, type: Int): LiveData<Resource<JsonObject>> {
        return expressRepo.updateOrder(orderId, type)
    }

    fun getOrderDetail(orderId: Int): LiveData<Resource<ExpressOrderDetail>> {
        return expressRepo.getOrderDetail(orderId)
    }

    fun payOrder(orderId: Int): LiveData<Resource<JsonObject>> {
        return expressRepo.payOrder(orderId)
    }

    val companies: LiveData<Resource<Map<String, List<ExpressCompanyBean>>>> get() {
        return expressRepo.getCompanies()
    }

}
