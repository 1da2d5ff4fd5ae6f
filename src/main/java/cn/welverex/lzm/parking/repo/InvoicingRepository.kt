/*
 * Builds one observable result per invoice, invoice-header and card request. Each public method
 * creates an anonymous NetworkBoundResource or NetworkBoundResource2 whose loadFromNet hands the
 * matching InvoicingService call to exec, then returns that object's asLiveData(). Callers
 * therefore observe a LiveData of Resource rather than receiving data directly. Request bodies
 * come from BodyBuilder in one of three ways: from a whole object, from a small map, or from a
 * chain of put calls. The only shared state is the service instance and a lazily created Gson used
 * by one request.
 */
package cn.welverex.lzm.parking.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.RetrofitManager.exec
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.parking.bean.InvoiceDetail
import cn.welverex.lzm.parking.bean.InvoiceHeader
import cn.welverex.lzm.parking.bean.InvoiceSubmitEntity
import cn.welverex.lzm.parking.service.InvoicingService

import com.google.gson.Gson

class InvoicingRepository {
    /**
     * Created on first access, and only applyCardOnline reads it, so a repository that never calls
     * that method never builds a Gson.
     */
    private val gson: Gson by lazy {
        Gson()
    }
    /**
     * One service proxy is created when the repository is constructed and reused by every request
     * below; each call only wraps a new resource object around it.
     */
    val service: InvoicingService = RetrofitManager.create(InvoicingService::class.java)

    /**
     * The whole entity becomes the body through BodyBuilder.build, and the reply is left untyped
     * as a string-keyed map, so callers read fields by key.
     */
    fun loadInvoicing(entity: InvoiceSubmitEntity): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, InvoiceSubmitEntity>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(service.loadInvoicing(BodyBuilder.build(entity)))
            }
        }.asLiveData()
    }


    fun invoiceDetail(invoiceId: Int): LiveData<Resource<InvoiceDetail>> {
        return object : NetworkBoundResource2<InvoiceDetail>() {
            override fun loadFromNet(): LiveData<NetResp<InvoiceDetail>> {
                return exec(service.invoiceDetail(invoiceId))
            }
        }.asLiveData()

    }

    /**
     * The two values are put into a map so BodyBuilder.build can turn them into the body; the map
     * keys are what the server receives, so renaming a parameter changes nothing but changing a
     * key does.
     */
    fun resendEmail(orderSn: String, email: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, InvoiceSubmitEntity>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(
                        service.resendEmail(
                                BodyBuilder.build(
                                        mapOf(
                                                "orderSn" to orderSn,
                                                "email" to email
                                        )
                                )
                        )
                )
            }
        }.asLiveData()
    }

    /**
     * Unlike the other write requests, the header object goes to the service as it is, without
     * passing through BodyBuilder.
     */
    fun addHeader(header: InvoiceHeader): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, InvoiceSubmitEntity>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(
                        service.addInvoiceHeader(
                                header
                        )
                )
            }
        }.asLiveData()
    }

    /**
     * headerType is forwarded unchanged, and the reply maps string keys to lists of headers, so
     * callers must pick the list they need by its key.
     */
    fun getHeaderList(headerType: Int): LiveData<Resource<Map<String, List<InvoiceHeader>>>> {
        return object : NetworkBoundResource2<Map<String, List<InvoiceHeader>>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, List<InvoiceHeader>>>> {
                return exec(
                        service.getInvoiceHeaders(headerType)
                )
            }
        }.asLiveData()
    }

    fun deleteHeader(headerId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, InvoiceSubmitEntity>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(
                        service.deleteHeader(headerId))
            }
        }.asLiveData()
    }

    /**
     * The result type is Any, so callers can react to the Resource state but get no typed payload
     * back.
     */
    fun setDefaultHeader(headerId: Int): LiveData<Resource<Any>> {
        return object : NetworkBoundResource2<Any>() {
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return exec(service.setDefaultHeader(
                        headerId
                ))
            }
        }.asLiveData()

    }


    fun applyCardOnline(
            carPlate: String,
            carOwnerName: String,
            carOwnerPhone: String,
            entity: FormTemplateDetailEntity
    ): LiveData<Resource<Map<String, Int>>> {
        // Gson serializes the field list to one JSON string, which is then sent as the string
        // value of recordContent; the server receives the form fields as embedded text, not as a
        // nested object.
        val fields = entity.fields
        val s = gson.toJson(fields)
        // The body is built once, here, and captured by loadFromNet below, so all four values are
        // fixed at the moment applyCardOnline is called.
        val body = BodyBuilder()
                .put("carPlate", carPlate)
                .put("carOwnerName", carOwnerName)
                .put("carOwnerPhone", carOwnerPhone)
                .put("recordContent", s)
                .build()


        return object : NetworkBoundResource2<Map<String, Int>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Int>>> {
                return exec(
                        service.applyCardOnline(body)
                )
            }
        }.asLiveData()
    }

    /**
     * Follows the same pattern as applyCardOnline, but with four plain strings and no Gson step;
     * the keys here are name and phone, not carOwnerName and carOwnerPhone.
     */
    fun addMonthCard(carPlate: String, name: String, phone: String, code: String): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder()
                .put("carPlate", carPlate)
                .put("name", name)
                .put("phone", phone)
                .put("code", code).build()

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(
                        service.addMonthCard(body)
                )
            }
        }.asLiveData()
    }


}
