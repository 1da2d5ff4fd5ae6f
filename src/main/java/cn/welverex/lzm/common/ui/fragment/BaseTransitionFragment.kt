package cn.welverex.lzm.common.ui.fragment

import android.view.View

import androidx.fragment.app.Fragment

/**
 * 参与共享元素动画的 Fragment，见 [cn.welverex.lzm.common.adapter.BaseTransitionPagerAdapter]。
 */
abstract class BaseTransitionFragment : Fragment() {

    /** 本页内容的名称（图片地址），没有时为 null */
    abstract fun getBaseName(): String?

    /** 参与共享元素动画的 View，视图还没有创建时为 null */
    abstract fun getTransitionView(): View?
}
