/*
 * Holds the relative HTTP paths for the parking, card, order and e-invoice endpoints as
 * compile-time constants, so callers share one name per path. Paths carry no host or leading
 * slash. Segments in braces, such as {cardId}, {applicationId}, {headerId} and {id}, are
 * placeholders the caller must fill before a request is sent.
 */
package cn.welverex.lzm.parking.const_

object ParkingApiUrl {
    const val PARKING_YJY_HOME_URL = "business/thirdpart/ejiayou/v1/index"
    const val PARKING_INVOICE_LIST = "business/v1/park/einvoice/orders"
    /**
     * PARKING_CARD_LIST and ADD_MONTH_CARD hold the same string, so they differ only in how
     * callers use them. Editing one leaves the other unchanged.
     */
    const val PARKING_CARD_LIST = "business/v1/park/cards"
    const val VERIFY = "business/v1/park/cards/sms"
    /**
     * APPLY_CARD is the same path as PARKING_APPLY_RECORD below.
     */
    const val APPLY_CARD = "business/v1/park/applications"
    const val CARD_CHARGE = "business/v2/park/carRecharges"
    /**
     * CAR_ORDER is the v2 carOrders path. PAY_SUCCESS_DETAIL and PAY_HISTORY both use the v1 one.
     */
    const val CAR_ORDER = "business/v2/park/carOrders"
    const val PAYMENT_INFO = "business/v1/park/carOrders/paymentInfo"
    const val PARKING_INVOICING_V2= "business/v2/park/einvoice/invoices"
    const val PAY_SUCCESS_DETAIL = "business/v1/park/carOrders"
    const val PAY_HISTORY = "business/v1/park/carOrders"
    const val PARKING_ADV = "business/thirdpart/ejiayou/v1/banner"
    const val CARD_RULES = "business/v1/park/cardRules"
    const val CARD_INFO = "business/v1/park/carCardInfo"
    const val ADD_MONTH_CARD = "business/v1/park/cards"
    const val PARKING_APPLY_RECORD = "business/v1/park/applications"
    const val PARKING_APPLY_DETAILS = "business/v1/park/applications/{applicationId}"
    const val CARD_DEL = "business/v1/park/cards/{cardId}"

    /**
     * 发票抬头列表
     */
    const val INVOICE_HEADER_LIST = "business/einvoice/v1/headers"

    /**
     * 删除发票抬头
     */
    const val DELETE_HEADER = "business/einvoice/v1/headers/{headerId}"

    /**
     * 设置默认抬头
     */
    const val SET_DEFAULT_HEADER = "business/einvoice/v1/headers/{headerId}"

    /**
     * 发票开票记录列表
     */
    const val PARKING_INVOICE_RECORD_LIST = "business/einvoice/v1/invoices"

    /**
     * 发票开票记录页详情
     */
    const val INVOICE_DETAIL = "business/einvoice/v1/invoices/{id}"

    /**
     * 重新发送发票到邮箱
     */
    const val RESEND_INVOICE_EMAIL = "business/einvoice/v1/emails"

}
