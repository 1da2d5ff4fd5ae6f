package cn.welverex.lzm.common.ui.fragment

import androidx.annotation.LayoutRes

/**
 * 首页（底部 tab 页）Fragment 的基类，MainActivity 通过它切换 tab。
 */
abstract class BaseMainFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {

    /** 切换到首页 tab */
    abstract fun goHome()

    /** 切换到“我的” tab */
    abstract fun goMine()
}
