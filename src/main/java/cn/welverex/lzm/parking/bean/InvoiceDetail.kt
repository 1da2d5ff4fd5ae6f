package cn.welverex.lzm.parking.bean

/**
 * amount is in fen; status is a val defaulting to 2, so an unset status reads as reversed.
 */
data class InvoiceDetail(

    var orderSn: String,  //订单号
    var businessType: String,  //业务类型字符串

    var headerType: Int,  //1是单位，2是个人
    var invoiceHeader: String,  //发票抬头
    var taxId: String,  //税号
    var amount: Int,  //总价， 分为单位
    var receivingMethod: Int, //邮寄方式 1 邮箱，2 邮寄
    var address: String,  // 收件地址
    var email: String,  //收件邮箱
    var phone: String,  //收件人手机号


    var bankName: String,  //开户行地址
    var bankAccount: String,  //银行账号
    var createdAt: Long,

    val status : Int = 2//发票状体 1 已开票，2 已冲红

)
