/*
 * Mutable fields that become the order request body. Gson writes each property under its own name,
 * so renaming one changes its JSON key. orderType starts at 1, so a request not set otherwise pays
 * immediately.
 */
package cn.welverex.lzm.express.entity

/**
 * 下单请求体（Gson 序列化）
 */
class MakeOrderRequest {
    var senderName: String? = null
    var senderAddress: String? = null
    var senderContact: String? = null

    var expressCompanyCode: String? = null
    var expressCompanyName: String? = null
    var expressCompanyLogo: String? = null

    var receiverName: String? = null
    var receiverContact: String? = null
    /**
     * The receiver region is sent as three separate parts besides the full receiverAddress.
     */
    var receiverProvince: String? = null
    var receiverCity: String? = null
    var receiverArea: String? = null
    var receiverAddress: String? = null

    var itemType: String? = null
    var remark: String? = null
    /** 预估重量（KG） */
    var anticipatedWeight: Int = 0
    /** 预估运费（分） */
    var anticipatedPrice: Int = 0
    /** 1 立即支付，2 企业月结 */
    var orderType: Int = 1
}
