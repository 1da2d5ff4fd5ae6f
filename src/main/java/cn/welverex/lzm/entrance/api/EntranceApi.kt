/*
 * Request path constants for the banner list, the user's floor groups and the guard status.
 */
package cn.welverex.lzm.entrance.api

object EntranceApi {
    /**
     * 轮播
     */
    const val BANNER = "business/v1/mkt/advertisements/list"

    /**
     * 楼层信息
     */
    const val FLOOR_INFO = "business/v2/access/user/groups"

    /**
     * 门卫状态
     */
    const val GUARD_STATUS = "business/v1/access/user/status"
}
