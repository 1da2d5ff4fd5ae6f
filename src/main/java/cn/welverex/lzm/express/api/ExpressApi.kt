/*
 * Relative endpoint paths for express orders, authorization and option lists. In paths that
 * contain {orderId}, an order id must be put in its place before a request is made.
 */
package cn.welverex.lzm.express.api

object ExpressApi {
    const val expressOrderDetailUrl = "business/v2/express/orders/{orderId}/details"
    const val expressOrderListUrl = "business/v1/express/orders"
    const val expressEvaluateUrl = "business/v2/express/orders/preview"
    /**
     * The same path as expressOrderListUrl except for the version, v2 instead of v1.
     */
    const val expressMakeOrderUrl = "business/v2/express/orders"
    const val payExpressOrderUrl = "business/v1/express/orders/{orderId}/prepay"
    const val cancelExpressOrderUrl = "business/v1/express/orders/{orderId}"


    const val expressAuthUrl = "business/v1/express/auth"
    const val expressCompany = "business/v1/express/companies/options"
    const val expressItemTypeUrl = "business/v1/express/itemTypes/options"

}
