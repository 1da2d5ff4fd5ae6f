/*
 * Holds one invoice header's buyer, tax, bank and delivery fields, each with a default so an empty
 * header can be built, plus an id and a selection flag.
 */
package cn.welverex.lzm.parking.bean

data class InvoiceHeader(
    var headerType: Int = 0,  //1是单位，2是个人
    var invoiceHeader: String? = null,  //发票抬头
    var taxId: String? = null,  //税号
    var email: String? = null,  //收件邮箱
    var address: String? = null,  // 收件地址
    var phone: String? = null,  //收件人手机号
    var bankName: String? = null,  //开户行地址
    var bankAccount: String? = null,  //银行账号

    var headerId: Int = 0,   //发票id
    var fault: Int = 0,
    var isSelected: Boolean = false
) {

    companion object {
        /**
         * These two values match the headerType comment: 1 is a company, 2 a person.
         */
        const val HEADER_TYPE_COMPANY = 1
        const val HEADER_TYPE_PERSONAL = 2
    }

}
