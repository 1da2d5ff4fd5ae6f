package cn.welverex.lzm.connector.menu.bean

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult

/**
 * 首页菜单列表的一项（一个菜单分组）：分组的信息和它的子视图。
 *
 * @param position 在列表中的位置
 * @param viewList 分组的子视图
 * @param viewType 列表项类型：1 空，2 折叠，3 横向分页，4 横向滚动，5 单个视图
 * @param showTitle 是否显示分组标题
 * @param groupName 分组标题
 * @param showMore 是否显示"更多"
 * @param columnNum 每行的列数
 * @param isRecommendGroup 是否为推荐分组（分页时标题随页切换）
 * @param recommendGroupTitle 推荐分组各页的标题
 * @param contentBgRes 内容区背景色（color 资源），null 为透明
 * @param titleGradientBgColorResList 标题区渐变背景色（color 资源），null 为透明
 * @param groupModule 分组组件
 * @param groupId 分组 id
 * @param showBottomLine 是否显示底部分割线
 * @param isNet 数据是否来自网络
 * @param itemStyle 子项样式（groupStyle / 100）
 * @param viewStyle 排列样式（groupStyle % 100）
 * @param dataList 分组的数据
 * @param alpha 透明度
 */
data class MenuBean(
    var position: Int = 0,
    var viewList: List<View> = emptyList(),
    var viewType: Int = 1,
    var showTitle: Boolean = false,
    var groupName: String = "",
    var showMore: Boolean = false,
    var columnNum: Float = 1f,
    var isRecommendGroup: Boolean = false,
    var recommendGroupTitle: List<String>? = null,
    var contentBgRes: Int? = null,
    var titleGradientBgColorResList: List<Int>? = null,
    var groupModule: String = "",
    var groupId: Int = 0,
    var showBottomLine: Boolean = false,
    var isNet: Boolean = false,
    var itemStyle: Int = 0,
    var viewStyle: Int = 0,
    var dataList: List<Any> = emptyList(),
    var alpha: Float = 1f
) {

    /**
     * 用分组信息补全标题、更多、推荐标题和样式
     */
    fun convert(context: Context, group: MenuGroup, result: MenuItemCreateResult): MenuBean {
        showTitle = group.showTitle()
        showMore = group.showMore()
        isNet = group.isNet
        isRecommendGroup = MenuGroup.RECOMMEND_GROUP == group.groupModule
        recommendGroupTitle = group.getRecommendTitle(result)
        if (isRecommendGroup) {
            // 推荐分组：标题取第一页的标题，标题区渐变
            recommendGroupTitle?.firstOrNull()?.let { groupName = it }
            titleGradientBgColorResList = listOf(
                R.color.connector_menu_title_gradient_start,
                R.color.connector_menu_title_gradient_end
            )
        }
        contentBgRes = R.color.connector_menu_content_bg
        return this
    }
}

/**
 * 显示分组标题和"更多"
 */
fun showTitle(menu: MenuBean, tvTitle: TextView?, tvMore: TextView?) {
    tvTitle?.apply {
        text = menu.groupName
        visibility = if (menu.showTitle && menu.groupName.isNotEmpty()) View.VISIBLE else View.GONE
    }
    tvMore?.visibility = if (menu.showTitle && menu.showMore) View.VISIBLE else View.GONE
    // 标题栏（标题和更多的父布局）随标题显示或隐藏
    (tvTitle?.parent as? View)?.visibility = if (menu.showTitle) View.VISIBLE else View.GONE
}
