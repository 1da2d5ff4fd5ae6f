/*
 * Lays out FlexboxLayout children in fixed-width columns. getParentPadding climbs the ancestor
 * chain, summing horizontal margins and padding. addMenuItemView and addChildItemView subtract
 * that sum and the column gaps from the screen width, divide by the column count, and pin each
 * visible child to the result. Both return early when the layout already holds the list, judged by
 * child count and the first view's parent. addItemView only re-adds visible views and keeps their
 * own layout params.
 */
package cn.welverex.lzm.connector.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.menu.bean.MenuBean
import com.google.android.flexbox.FlexboxLayout

/**
 * 递归获取父容器左右margin与padding之和
 * */
fun getParentPadding(view: View, self: Boolean = true): Float {
    // Recursion ends at a view whose parent is not a ViewGroup; that view adds 0.
    if (view.parent is ViewGroup) {
        var padding = 0
        val parent = view.parent as ViewGroup
        // Recursive calls pass self = false, so each ancestor is counted once, as the parent of
        // the level below it.
        if (self) {
            padding =
                ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    return@let (MarginLayoutParamsCompat.getMarginStart(it) ?: 0) + (MarginLayoutParamsCompat.getMarginEnd(
                        it
                    ) ?: 0)
                } ?: 0) + view.paddingStart + view.paddingEnd
        }
        parent.run {
            padding += ((layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                return@let (MarginLayoutParamsCompat.getMarginStart(it) ?: 0) + (MarginLayoutParamsCompat.getMarginEnd(
                    it
                ) ?: 0)
            } ?: 0) + paddingStart + paddingEnd
        }
        // Example: with self = false, the view's own spacing is skipped; a parent with 12 margin
        // and 16 padding on each side adds 24 + 32 = 56, plus whatever its ancestors add.
        return padding + getParentPadding(parent, false)
    }
    return 0f
}

fun FlexboxLayout.addMenuItemView(menu: MenuBean) {
    val bean = FlexBoxChildItemBean(menu.columnNum, menu.viewList)
    // The list counts as added only when it is non-empty, its size equals childCount and its first
    // view is a child of this layout; an empty list always clears the layout.
    val alreadyAdded =
        !(bean.viewList.isNullOrEmpty() || bean.viewList.size != childCount || bean.viewList[0].parent != this)
    if (alreadyAdded) return
    //计算itemWidth
    val itemWidth =
        ((context.getScreenWidth() - (bean.columnNum - 1) * (context.dp2px(bean.space)) - getParentPadding(
            this,
            false
        )) / bean.columnNum).toInt()
    // Example: a 1080 px screen, 3 columns, 10 dp = 30 px and 56 px of ancestor spacing give (1080
    // - 60 - 56) / 3 = 321 px per item.
    removeAllViews()
    bean.viewList.forEach { childView ->
        if (childView.visibility == View.VISIBLE) {
            val para = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Setting min and max to the same value fixes the width even though the width param is
            // MATCH_PARENT.
            para.maxWidth = itemWidth
            para.minWidth = itemWidth
            childView.layoutParams = para
            (childView.parent as? ViewGroup)?.removeView(childView)
            // The child is detached first because a view that already has a parent cannot be added
            // to another ViewGroup.
            addView(childView)
        }
    }
}

/**
 * 给FlexBoxLayout添加子View
 * @param[bean]FlexBoxLayout子Item数据实体
 * @param[getShowWidth]如果需要计算滑动宽度，请实现该方法
 *                      否则默认为FlexBoxLayout的可显示宽度
 * */
fun FlexboxLayout.addChildItemView(
    bean: FlexBoxChildItemBean,
    getShowWidth: (dividerWidth: Float) -> Float = {
        context.getScreenWidth() - (bean.columnNum - 1) * (context.dp2px(bean.space)) - getParentPadding(
            this,
            false
        )
    }
) {
    val alreadyAdded =
        !(bean.viewList.isNullOrEmpty() || bean.viewList.size != childCount || bean.viewList[0].parent != this)
    if (alreadyAdded) return
    //计算itemWidth
    val itemWidth =
        getShowWidth((bean.columnNum - 1) * (dividerDrawableHorizontal?.intrinsicHeight ?: 0)) / bean.columnNum
    // getShowWidth receives (columns - 1) times the horizontal divider's intrinsic height, or 0
    // with no divider; the default lambda ignores it and subtracts the space gaps instead.
    removeAllViews()
    var para: FlexboxLayout.LayoutParams? = null
    var childView: View
    for (i in 0 until bean.viewList.size) {
        childView = bean.viewList[i]
        if (childView.visibility == View.VISIBLE) {
            para = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // toInt truncates, so 964 / 3 = 321.33 becomes 321.
            para.maxWidth = itemWidth.toInt()
            para.minWidth = itemWidth.toInt()
            childView.layoutParams = para
            (childView.parent as? ViewGroup)?.removeView(childView)
            addView(childView)
        }
    }
}

/**
 * 给FlexBoxLayout添加子View
 * @param[viewList] FlexBoxLayout子View数据集合
 * */
fun FlexboxLayout.addItemView(
    viewList: List<View>
) {
    // No width is computed and there is no early return, so each call rebuilds all children.
    removeAllViews()
    viewList.forEach { childView ->
        if (childView.visibility == View.VISIBLE) {
            (childView.parent as? ViewGroup)?.removeView(childView)
            addView(childView)
        }
    }
}
