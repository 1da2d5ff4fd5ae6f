/*
 * Declares the Retrofit endpoints for electronic invoices and invoice headers: listing headers by
 * type, adding, deleting and setting a default one, issuing an invoice and resending it by email,
 * along with month-card application and card adding. Each method returns an unexecuted Call
 * wrapping NetResp, so the caller decides whether to execute or enqueue it. Most bodies are
 * prebuilt RequestBody objects that the caller encodes, while addInvoiceHeader hands an
 * InvoiceHeader to Retrofit's converter. Paths are relative to the Retrofit base URL.
 */
package cn.welverex.lzm.parking.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.parking.bean.InvoiceDetail
import cn.welverex.lzm.parking.bean.InvoiceHeader
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit generates the implementation. Several endpoints answer with untyped maps, so callers
 * read the keys themselves. setDefaultHeader sends a PUT that carries only the header id in the
 * path and no body.
 */
interface InvoicingService {

    /**
     * 停车场开票
     * 开具电子发票
     */
    @POST("business/v2/park/einvoice/invoices")
    fun loadInvoicing(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 立即月卡申请
     */
    @POST("business/v1/park/applications")
    fun applyCardOnline(@Body requestBody: RequestBody): Call<NetResp<Map<String, Int>>>

    /**
     * 添加月卡信息
     */
    @POST("business/v1/park/cards")
    fun addMonthCard(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 删除发票抬头
     */
    @DELETE("business/einvoice/v1/headers/{headerId}")
    fun deleteHeader(@Path("headerId") headerId: Int): Call<NetResp<Map<String, Any>>>

    /**
     * 开票详情
     */
    @GET("business/einvoice/v1/invoices/{id}")
    fun invoiceDetail(@Path("id") invoiceId: Int): Call<NetResp<InvoiceDetail?>>

    /**
     * 编辑设置默认发票抬头
     */
    @PUT("business/einvoice/v1/headers/{headerId}")
    fun setDefaultHeader(@Path("headerId") headerId: Int): Call<NetResp<Any?>>

    /**
     * 获取发票抬头列表
     */
    @GET("business/einvoice/v1/headers")
    fun getInvoiceHeaders(@Query("headerType") headerType: Int): Call<NetResp<Map<String, List<InvoiceHeader>>?>>

    /**
     * 添加发票抬头
     */
    @POST("business/einvoice/v1/headers")
    fun addInvoiceHeader(@Body po: InvoiceHeader): Call<NetResp<Map<String, Any>>>

    /**
     * 重新发送电子发票
     */
    @POST("business/einvoice/v1/emails")
    fun resendEmail(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

}
