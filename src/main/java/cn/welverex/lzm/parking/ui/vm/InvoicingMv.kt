/*
 * Gives the UI one lifecycle-scoped entry point for invoice submission and lookup, email resend,
 * invoice-header management and monthly-card applications. Every method passes its arguments
 * unchanged to a single InvoicingRepository and returns that call's result as is, so the ViewModel
 * adds no state, checks or required call order.
 */
package cn.welverex.lzm.parking.ui.vm

import androidx.lifecycle.ViewModel
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.parking.bean.InvoiceHeader
import cn.welverex.lzm.parking.bean.InvoiceSubmitEntity
import cn.welverex.lzm.parking.repo.InvoicingRepository

/**
 * Each function's return type is inferred from the repository call it forwards, so any change to
 * result types or error handling has to be made in the repository.
 */
class InvoicingMv : ViewModel() {

    /**
     * Built on first use and then shared by every method for the ViewModel's lifetime; the default
     * lazy mode is synchronized, so concurrent first calls still create only one instance.
     */
    private val invoicingRepository by lazy {
        InvoicingRepository()
    }

    /**
     * 开票信息提交
     */
    fun loadInvoicing(entity: InvoiceSubmitEntity) = invoicingRepository.loadInvoicing(entity)

    /**
     * 发票详情
     */
    fun invoiceDetail(invoiceId: Int) = invoicingRepository.invoiceDetail(invoiceId)


    /**
     * 再次发送邮件
     */
    fun resendEmail(orderSn: String, email: String) = invoicingRepository.resendEmail(orderSn, email)


    /**
     * 新增用户管理发票抬头信息实体
     */
    fun addHeader(header: InvoiceHeader) = invoicingRepository.addHeader(header)

    /**
     * 获取抬头列表
     */
    fun getHeaderList(headerType: Int) = invoicingRepository.getHeaderList(headerType)

    /**
     * 删除发票抬头
     */
    fun deleteHeader(headerId: Int) = invoicingRepository.deleteHeader(headerId)

    /**
     * 设置默认发票抬头
     */
    fun setDefaultHeader(headerId: Int) = invoicingRepository.setDefaultHeader(headerId)

    /**
     * 提交线上申请月卡表单
     */
    fun applyCardOnline(carPlate: String, carOwnerName: String, carOwnerPhone: String, entity: FormTemplateDetailEntity) = invoicingRepository.applyCardOnline(carPlate, carOwnerName, carOwnerPhone, entity)

    /**
     * 添加月租车卡
     */
    fun addMonthCard(carPlate: String, name: String, phone: String, code: String) = invoicingRepository.addMonthCard(carPlate, name, phone, code)

}
