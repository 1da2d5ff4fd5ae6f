/*
 * Pins an ImageView above a NestedScrollView in a CoordinatorLayout. layoutDependsOn stores the
 * scroll view, onLayoutChild pads its top by the image height, and onDependentViewChanged copies
 * the scroll view's y onto the image.
 */
package cn.welverex.lzm.member.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

class GetIntegralRecommendTitleBehavior @JvmOverloads constructor(
    context: Context? = null, attr: AttributeSet? = null
) : CoordinatorLayout.Behavior<ImageView>(context, attr) {
    //滑动的View
    private var scrollView: NestedScrollView? = null

    override fun layoutDependsOn(
        parent: CoordinatorLayout, child: ImageView, dependency: View
    ): Boolean {
        if (dependency is NestedScrollView) {
            // The stored reference is what onLayoutChild pads, so no padding is applied until a
            // NestedScrollView dependency has been found.
            scrollView = dependency
            return true
        }
        return false
    }

    override fun onLayoutChild(
        parent: CoordinatorLayout, child: ImageView, layoutDirection: Int
    ): Boolean {
        if (child.visibility != View.VISIBLE) {
            child.visibility = View.VISIBLE
        }
        // A height of zero means the image is not measured yet. Top padding equal to the image
        // height makes the scroll content start below the image.
        if (child.height != 0) {
            scrollView?.setPadding(0, child.height, 0, 0)
        }
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout, child: ImageView, dependency: View
    ): Boolean {
        //ImageView跟随依赖View的Y变化
        child.y = dependency.y
        return true
    }
}
