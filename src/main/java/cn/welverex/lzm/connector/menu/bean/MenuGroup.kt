/*
 * Holds one menu group's settings and derives from them how the group is laid out and shown.
 * groupStyle is split into an item style and an arrangement style. These, together with
 * groupModule, pick the column count and the MenuAdapter view type. createMenuItem reads all of
 * these derived values, builds a MenuBean from them and the views in MenuItemCreateResult, and
 * then calls convert on it. The MenuItem helpers resolve a local icon resource and load it, or a
 * remote icon, into an ImageView with Coil.
 */
package cn.welverex.lzm.connector.menu.bean

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.widget.MenuAdapter
import coil.Coil
import coil.request.ImageRequest
import coil.target.ImageViewTarget

class MenuGroup {
    var groupId = 0
    var groupType = 0
    var groupName = ""
    /**
     * Packs two codes in one number: groupStyle / 100 gives the item style and groupStyle % 100
     * gives the arrangement style, so 1012 means item style 10 with arrangement style 12.
     */
    var groupStyle = 0
    var groupModule = ""
    var jumpType = 0
    var menus: List<MenuItem> = arrayListOf()

    var isNet = false
    var hasGroupName = 0//是否显示分组title
    /**
     * Like hasGroupName, only the value 1 counts as true in showTitle and showMore; any other
     * number hides the element.
     */
    var hasMore = 0

    companion object {
        const val ARRANGEMENT_STYLE_11 = 11
        const val ARRANGEMENT_STYLE_12 = 12
        const val ARRANGEMENT_STYLE_13 = 13
        const val ITEM_STYLE_10 = 10
        const val ITEM_STYLE_11 = 11
        const val ITEM_STYLE_12 = 12
        const val ITEM_STYLE_13 = 13
        const val ITEM_STYLE_20 = 20
        const val ITEM_STYLE_21 = 21
        const val ITEM_STYLE_22 = 22

        const val RECOMMEND_GROUP = "RecommendGroup"
        const val NOTICE_GROUP = "NoticeGroup"
        const val B2B_SERVICE_GROUP = "B2BServiceGroup"
        const val UNION_GROUP = "UnionGroup"
        const val NEWS_GROUP = "NewsGroup"
        const val DISCOVERY_GROUP = "DiscoveryGroup"
        const val AREA_ACTIVITY_GROUP = "ActivityGroup"
        const val TOOL_GROUP = "ToolGroup"
        const val PARTITION_GROUP = "PartitionGroup"
        const val BANNER_GROUP = "BannerGroup"
        const val ENTERPRISE_GROUP = "EnterpriseGroup"

        /**
         * getViewType returns EMPTY_TYPE for any groupModule missing from this list, before it
         * looks at views or styles.
         */
        val GROUP_NAME_LIST: List<String> = listOf(
            RECOMMEND_GROUP,
            NOTICE_GROUP,
            B2B_SERVICE_GROUP,
            UNION_GROUP,
            NEWS_GROUP,
            DISCOVERY_GROUP,
            AREA_ACTIVITY_GROUP,
            TOOL_GROUP,
            PARTITION_GROUP,
            BANNER_GROUP,
            ENTERPRISE_GROUP
        )
    }

    override fun toString(): String {
        return "MenuGroup(groupId=$groupId, groupType=$groupType, groupName='$groupName', groupStyle=$groupStyle, groupModule='$groupModule', jumpType=$jumpType, menus=$menus, isNet=$isNet, hasGroupName=$hasGroupName, hasMore=$hasMore)"
    }


}


/**
 * Uses localIconName when icon is null or empty, looks the name up as a drawable in the app
 * package, then as a mipmap if that gives 0, and returns 0 if neither exists.
 */
fun MenuItem.getLocalResId(imageView: ImageView, localIconName: String = "lzm_icon_default_icon"): Int {
    val res = imageView.resources
    val newIcon = if (this.icon.isNullOrEmpty()) {
        localIconName
    } else {
        this.icon
    }
    return imageView.run {
        res.getIdentifier(newIcon, "drawable", context.packageName)
    }.let { resId ->
        if (resId == 0) {
            res.getIdentifier(newIcon, "mipmap", imageView.context.packageName)
        } else {
            resId
        }
    }
}

/**
 * Without iconUrl the local resource from getLocalResId is loaded directly; with iconUrl the URL
 * is loaded and that local resource serves as both placeholder and error image.
 */
@SuppressLint("CheckResult")
fun MenuItem.loadIcon(imageView: ImageView, localIconName: String = "lzm_icon_default_icon", height: Int = -1) {
    val resId = getLocalResId(imageView, localIconName)
    val iconUrl = iconUrl
    val context = imageView.context
    val loader = Coil.imageLoader(context)
    if (iconUrl.isNullOrEmpty()) {
        loader.enqueue(
            // Request of coil (ImageLoader will execute this).
            ImageRequest.Builder(context)
                // We can set the data using setters.
                .data(resId)
                .target(imageView)
                .build()
        )
    } else {

        // Request of coil (ImageLoader will execute this).
        val imageRequest = // We can set the data using setters.
            ImageRequest.Builder(context)
                .data(iconUrl)
                .apply {
                    placeholder(resId)
                    error(resId)
                }
                .target(object : ImageViewTarget(imageView) {
                    // With the default height of -1 a failed load leaves the layout unchanged; a
                    // height of 0 or more makes the view match its parent's width at that fixed
                    // height.
                    override fun onError(error: Drawable?) {
                        if (height < 0) {
                            return
                        }
                        imageView.apply {
                            layoutParams = layoutParams.apply {
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                this.height = height
                            }
                        }
                    }
                })
                .build()
        loader.enqueue(imageRequest)
    }

}

fun MenuGroup.showTitle() = hasGroupName == 1
fun MenuGroup.showMore() = hasMore == 1

/**
 * Integer division drops the last two digits, so 2113 gives 21 and 1012 gives 10.
 */
fun MenuGroup.getItemStyle(): Int {
    return groupStyle / 100
}

fun MenuGroup.getViewStyle(): Int {
    return groupStyle % 100
}

/**
 * The item style is checked first, and groupModule is used only when it matches none of the listed
 * styles. For example, 2113 gives item style 21, which is not listed, so a ToolGroup gets 4
 * columns and an unknown module gets 1.
 */
fun MenuGroup.getColumnNum(): Float {
    return when (getItemStyle()) {
        MenuGroup.ITEM_STYLE_10 -> 4F
        MenuGroup.ITEM_STYLE_11 -> 3F
        MenuGroup.ITEM_STYLE_12,
        MenuGroup.ITEM_STYLE_13,
        MenuGroup.ITEM_STYLE_20 -> 2F
        else -> {
            when (groupModule) {
                MenuGroup.TOOL_GROUP -> {
                    4F
                }
                MenuGroup.PARTITION_GROUP -> {
                    2F
                }
                MenuGroup.UNION_GROUP -> 4F
                MenuGroup.ENTERPRISE_GROUP -> 3F
                else -> {
                    1F
                }
            }
        }
    }
}

fun MenuGroup.getRecommendTitle(result: MenuItemCreateResult): List<String> {
    return if (MenuGroup.RECOMMEND_GROUP != groupModule) {
        emptyList()
    } else {
        // Groups other than RecommendGroup get an empty list; a recommend group uses
        // result.titles, or two built-in Chinese labels when titles is null.
        result.titles
            ?: listOf("美食推荐", "优品推荐")
    }
}

/**
 * 创建 MenuItem
 */
fun MenuGroup.createMenuItem(context: Context, position: Int, result: MenuItemCreateResult): MenuBean {
    val viewList = result.viewList
    val viewType = getViewType(viewList)
    val columnNum = getColumnNum()
    val itemStyle = getItemStyle()
    val viewStyle = getViewStyle()
    // The arguments are positional, so their order must match the MenuBean constructor; the bean
    // is then passed to convert with this group and the result.
    return MenuBean(
        position, viewList,
        viewType,
        false,
        groupName,
        false,
        columnNum,
        false,
        null,
        null,
        null,
        groupModule,
        groupId,
        false,
        false,
        itemStyle,
        viewStyle
    ).convert(context, this, result)
}

/**
 * Order decides the result: unknown module, then a single view, then the arrangement style, then
 * the module. A ToolGroup with three views and arrangement style 12 gets PAGE_HORIZONTAL, but with
 * style 0 it gets FOLDING_TYPE.
 */
fun MenuGroup.getViewType(viewList: List<View>): Int {
    val isKnownGroup: Boolean = MenuGroup.GROUP_NAME_LIST.contains(groupModule)

    val viewStyle = getViewStyle()

    return if (!isKnownGroup) {
        MenuAdapter.EMPTY_TYPE
    } else if (viewList.size == 1) {
        MenuAdapter.ONE_VIEW_TYPE
    } else if (viewStyle == MenuGroup.ARRANGEMENT_STYLE_11) {
        MenuAdapter.FOLDING_TYPE
    } else if (viewStyle == MenuGroup.ARRANGEMENT_STYLE_12) {
        MenuAdapter.PAGE_HORIZONTAL
    } else if (viewStyle == MenuGroup.ARRANGEMENT_STYLE_13) {
        MenuAdapter.SCROLL_HORIZONTAL
    } else if (groupModule == MenuGroup.TOOL_GROUP || groupModule == MenuGroup.PARTITION_GROUP || groupModule == MenuGroup.UNION_GROUP) {
        MenuAdapter.FOLDING_TYPE
    } else if (groupModule == MenuGroup.NOTICE_GROUP) {
        MenuAdapter.ONE_VIEW_TYPE
    } else if (groupModule == MenuGroup.ENTERPRISE_GROUP) {
        MenuAdapter.FOLDING_TYPE
    } else {
        MenuAdapter.EMPTY_TYPE
    }
}
