/*
 * Formats like and comment counts for display, capping large values and blanking zero or negative
 * ones.
 */
package cn.welverex.lzm.ugc.util

/**
 * 社区项目中的 工具方法类
 */
object UgcStringUtil {

    private const val maxNum = 999

    /**
     * 点赞，评论等数字转换方法
     */
    fun getVisitString(num: Int, prefix: String = "", suffix: String = ""): String {
        val result: String
        when {
            num > 0 -> {
                result = when {
                    // For example, 1500 with prefix "(" and suffix ")" gives "(999+)".
                    num > maxNum -> prefix + "999+" + suffix
                    else -> prefix + num.toString() + suffix
                }
            }
            else -> {
                // Zero or a negative count gives a single space, dropping both prefix and suffix.
                result = " "
            }
        }

        return result
    }

    /**
     * 点赞，评论等数字转换方法
     */
    fun getVisitString(numString: String?, prefix: String = "", suffix: String = ""): String {
        // Null becomes 0 and so gives " ". Non-numeric text makes toInt throw
        // NumberFormatException.
        return getVisitString(numString?.toInt() ?: 0, prefix, suffix)
    }
}
