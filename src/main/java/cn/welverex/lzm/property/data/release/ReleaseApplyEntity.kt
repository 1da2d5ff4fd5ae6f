package cn.welverex.lzm.property.data.release

/**
 * 申请物品放行输入
 */
data class ReleaseApplyEntity(
    // 送货单位
    val companyName: String,
    // 联系方式
    val contact: String,
    // 门牌名称
    val doorplateName: String,
    // 预计放行时间 起始时间
    val expectRemoveTime: Long,
    // 搬运工身份证
    val idCard: String,
    // 图片
    val image: String,
    // 输入物品信息
    val itemDetails: List<GoodsInfoInputEntity>,
    // 搬运工姓名
    val transporter: String,
    val parentId: Int,
)
