package cn.welverex.lzm.common.ui

import android.os.Bundle
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.initTitleStrBar
import cn.welverex.lzm.common.widget.MultipleStatusLayout

import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 多状态页面的基类：内容视图 [getLayoutRes] 在数据加载成功、调用 rootView.showContent() 时才 inflate，
 * 随后调用一次 [initView]；加载中、空数据、失败时显示对应视图。
 *
 * [setup] 把 [rootView] 设为页面内容并发起第一次加载 [loadData]。
 * 子类重写 setup() 而不调用 super.setup() 时，onCreate 仍会设置页面内容，但第一次加载由子类自己发起（例如 onStart 里 rootView.reLoadData()）。
 */
abstract class MultipleStatusBaseAty : BaseActivity() {

    private val statusLayout: MultipleStatusLayout by lazy {
        MultipleStatusLayout(this).apply {
            setContentViewLayoutId(getLayoutRes())
            setBackgroundResource(getBgColorRes())
            useDefaultLoadingView(this@MultipleStatusBaseAty)
            useDefaultErrorView(this@MultipleStatusBaseAty)
            useDefaultEmptyView(this@MultipleStatusBaseAty)
            setInitView { initView() }
            setLoadData { loadData() }
            // Subclasses replace the default views here.
            customStatusLayout(this)
        }
    }

    /**
     * 页面的根布局（多状态布局）。
     */
    val rootView: MultipleStatusLayout
        @JvmName("statusRootView") get() = statusLayout

    /**
     * 同 [rootView]，供以 getRootView() 形式调用的代码使用。
     */
    fun getRootView(): MultipleStatusLayout = statusLayout

    /** 内容布局 */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /** 内容第一次显示时调用，初始化内容里的控件 */
    abstract fun initView()

    /** 加载数据，结束时调用 rootView 的 showContent()/showEmpty()/showError() */
    abstract fun loadData()

    /** 修改多状态布局，例如替换加载中视图、空数据布局 */
    open fun customStatusLayout(rootView: MultipleStatusLayout) {
    }

    /** 页面背景色 */
    @ColorRes
    open fun getBgColorRes(): Int = R.color.c11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setup() ran inside super.onCreate; this covers subclasses whose setup() skips super.
        attachRootView()
    }

    override fun setup() {
        attachRootView()
        rootView.reLoadData()
    }

    private fun attachRootView() {
        if (statusLayout.parent == null) {
            setContentView(statusLayout)
        }
    }

    /**
     * 初始化内容以外视图（例如空数据视图）里的标题栏：返回按钮加标题，并为状态栏留出顶部空间。
     * @param view 包含 id 为 titleBar 的 QMUITopBarLayout 的视图
     */
    fun initOtherTitleBar(view: View, title: String) {
        val topBar = view.findViewById<QMUITopBarLayout>(R.id.titleBar) ?: return
        initTitleStrBar(topBar, title, useMultipleStatusLayout = true)
    }
}
