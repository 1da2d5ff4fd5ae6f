package cn.welverex.lzm.common.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import cn.welverex.lzm.common.widget.MultipleStatusLayout

/**
 * 内容延迟初始化的 Fragment：视图是一个 [MultipleStatusLayout]，内容布局 [getLayoutId]
 * 在第一次 [showContent] 时才 inflate，随后调用一次 [initView]。
 *
 * 视图创建后（[setup]）发起第一次 [loadData]；内容已显示后，每次 onResume 调用 [resume]。
 */
abstract class LateInitFragment : BaseFragment() {

    private var statusLayout: MultipleStatusLayout? = null

    /**
     * 视图（多状态布局）。在 onCreateView 之后才可以使用。
     */
    val rootView: MultipleStatusLayout
        @JvmName("statusRootView") get() = statusLayout
            ?: throw IllegalStateException("LateInitFragment 的视图还没有创建")

    /**
     * 同 [rootView]，供以 getRootView() 形式调用的代码使用。
     */
    fun getRootView(): MultipleStatusLayout = rootView

    /**
     * 内容视图当前是否显示
     */
    val isShowContent: Boolean
        get() = statusLayout?.contentViewShowed == true

    /** 内容布局 */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /** 内容第一次显示时调用，初始化内容里的控件 */
    abstract fun initView()

    /** 加载数据，结束时调用 [showContent] 或 [showError] */
    abstract fun loadData()

    /** 内容已显示时，每次 onResume 调用 */
    open fun resume() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = MultipleStatusLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContentViewLayoutId(getLayoutId())
            useDefaultLoadingView(inflater.context)
            useDefaultErrorView(inflater.context)
            useDefaultEmptyView(inflater.context)
            setInitView { this@LateInitFragment.initView() }
            setLoadData { this@LateInitFragment.loadData() }
        }
        statusLayout = layout
        return layout
    }

    override fun setup() {
        // The first load for this view; the content is inflated when it succeeds.
        rootView.reLoadData()
    }

    override fun onResume() {
        super.onResume()
        if (isShowContent) {
            resume()
        }
    }

    /** 显示内容（第一次显示时初始化内容） */
    fun showContent() {
        rootView.showContent()
    }

    /** 显示加载失败；内容已显示时保留内容 */
    fun showError() {
        rootView.showError()
    }
}
