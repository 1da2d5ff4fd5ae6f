/*
 * Maps integer release status codes 1 to 6 to a display color and a Chinese label; the object
 * keeps no state, so its two lookups can be called in any order.
 */
package cn.welverex.lzm.property.data.release

import android.content.Context

import cn.welverex.lzm.property.R

object ReleaseStatusUtil {
    //待审核
    private const val WAIT_CHECK = 1
    //审核拒绝
    const val CHECK_REFUSE = 2
    //待放行
    const val WAIT_RELEASE = 3
    //已放行
    private const val RELEASED = 4
    //拒绝放行
    const val RELEASE_REFUSE = 5
    //超时失效
    private const val TIMEOUT = 6

    private const val WAIT_CHECK_DES = "待审核"
    private const val CHECK_REFUSE_DES = "审核拒绝"
    private const val WAIT_RELEASE_DES = "待放行"
    private const val RELEASED_DES = "已放行"
    private const val RELEASE_REFUSE_DES = "拒绝放行"
    private const val TIMEOUT_DES = "超时失效"

    /**
     * Pending review and pending release share c2 and review refusal uses c3; every other code,
     * such as 4, 5, 6 or an unknown value, falls back to c6.
     */
    fun getReleaseStatusColor(status: Int,context: Context): Int {
        return when (status) {
            WAIT_CHECK, WAIT_RELEASE -> {
                context.resources.getColor(R.color.c2)
            }
            CHECK_REFUSE -> {
                context.resources.getColor(R.color.c3)
            }
            else -> {
                context.resources.getColor(R.color.c6)
            }
        }
    }

    /**
     * Any code outside 1 to 6, such as 0, yields the label 未知.
     */
    fun getReleaseStatus(status: Int): String {
        return when (status) {
            WAIT_CHECK -> WAIT_CHECK_DES
            CHECK_REFUSE -> CHECK_REFUSE_DES
            WAIT_RELEASE -> WAIT_RELEASE_DES
            RELEASED -> RELEASED_DES
            RELEASE_REFUSE -> RELEASE_REFUSE_DES
            TIMEOUT -> TIMEOUT_DES
            else -> "未知"
        }
    }
}
