package cn.welverex.lzm.property.data

/**
 * A repair/help/complaint record with its handling logs; isScored == 1 once rated.
 */
data class PropertyDetailBean(
    val type: Int,
    val status: Int,
    val content: String?,
    val createAt: Long,
    val repairType: Int,
    val opinionType: Int,
    val repairItem: String?,
    val position: String?,
    val feedbackName: String?,
    val userAccount: String?,
    var isScored: Int,
    var score: Float,
    val image: String?,
    val logs: List<PropertyLogBean>
)
