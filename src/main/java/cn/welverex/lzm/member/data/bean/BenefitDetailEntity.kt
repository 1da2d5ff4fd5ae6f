package cn.welverex.lzm.member.data.bean

/**
 * 权益详情
 */
data class BenefitDetailEntity(
    val bannerImg: String,
    val canReceive: Int,
    val detail: String,
    val detailImg: String,
    val interestId: Int,
    val interestName: String,
    val interestType: Int,
    val message: String,
    val stock: String,
    val jumpUrl: String,
    val detailRichtext:String=""
)
