/*
 * Describes one bottom tab as a Room entity, with its title, normal and selected icons, red-dot
 * badge state and an embedded page URL, keyed by pageId.
 */
package cn.welverex.lzm.scaffold.data.bean

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * pageId is the primary key, so each pageId identifies exactly one stored tab row.
 */
@Entity
data class TabItemInfo(
    /**
     * 页面id，不同的id表示不同的首页
     */
    @PrimaryKey
    var pageId: Int,
    /**
     * title
     */
    var title: String,
    /**
     * 图标
     */
    var icon: String,
    var iconUrl: String,
    /**
     * 图标被选中
     */
    var activatedIcon: String,
    var activatedIconUrl: String,
    /**
     * 页面数据
     */
    @Embedded
    var pageData: PageData,
    /**
     * 是否展示小红点， 后端实现
     */
    var showRedDot: Boolean = false,
    /**
     * 小红点数字，后端实现，0的时候不显示
     */
    var number: Int = 0
) {
    data class PageData(var url: String)

    /**
     * Known pageId values, from 1001 through 1007.
     */
    companion object {
        /**
         * 未定义，无法解析的页面数据
         */
        const val PAGE_ID_H5 = 1005
        /**
         * 商城页面id
         */
        const val PAGE_ID_MALL = 1002
        /**
         * 发现j页面id
         */
        const val PAGE_ID_DISCOVERY = 1003
        /**
         * 我的页面id
         */
        const val PAGE_ID_MINE = 1004
        /**
         * 默认首页页面id
         */
        const val PAGE_ID_HOME = 1001
        /**
         * 流体入口页面id
         */
        const val PAGE_ID_ENTRANCE = 1006
        /**
         * 引导服务页面id
         */
        const val PAGE_ID_SERVICE = 1007
    }
}
