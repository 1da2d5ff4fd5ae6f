package cn.welverex.lzm.ec.data.bean

/**
 * 取餐（核销）时，使用数据返回
 */
data class TakeFoodResult(
        val jumpType: Int? = 0,
        val message: String? = null,
        val hasPermit: Boolean = false
)
