package cn.welverex.lzm.user.data.bean

/**
 * 访客邀请详情
 */
data class InvitationBean(
    /**
     * 1 公司，其他为公寓
     */
    var virtualType: Int = 0,
    var arriveTime: Long = 0,
    var companyName: String? = null,
    var userName: String? = null,
    var invitorPhone: String? = null,
    var buildingName: String? = null,
    /**
     * 通行二维码内容
     */
    var qrcode: String? = null
)
