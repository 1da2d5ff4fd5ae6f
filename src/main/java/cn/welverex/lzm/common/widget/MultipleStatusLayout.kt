package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.LayoutRes

import cn.welverex.lzm.common.R

/**
 * 多状态布局：在 加载中、内容、空数据、加载失败 四种视图之间切换。
 *
 * 内容视图有两种来源：
 * * [setContentViewLayoutId] 给出的布局，第一次 [showContent] 时才 inflate，随后调用一次 [setInitView] 设置的初始化方法；
 * * 在 xml 里直接写在本布局下的子 View（第一次 [showContent] 时同样调用一次初始化方法）。
 *
 * 数据由 [setLoadData] 设置的加载方法获取，加载方法在结束时调用 [showContent]、[showEmpty] 或 [showError]。
 * 加载方法总是 post 到本 View 上执行（尚未 attach 时在 attach 后执行），所以可以在构建本布局的同一段代码里发起加载。
 */
class MultipleStatusLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private enum class Status { NONE, LOADING, CONTENT, EMPTY, ERROR }

    /** 当前显示的视图 */
    private var status = Status.NONE

    @LayoutRes
    private var contentLayoutId = 0

    @LayoutRes
    private var emptyLayoutId = 0

    private val contentViews = ArrayList<View>()
    private var contentInitialized = false

    private var mLoadingView: View? = null
    private var mErrorView: View? = null
    private var mEmptyView: View? = null

    private var initViewBlock: (() -> Unit)? = null
    private var loadDataBlock: (() -> Unit)? = null
    private var initEmptyViewBlock: ((View) -> Unit)? = null

    /**
     * True from the moment a load is scheduled until one of showContent/showEmpty/showError is
     * called. reLoadData skips while it is set unless forced.
     */
    private var loadPending = false

    private val loadRunnable = Runnable {
        val block = loadDataBlock
        if (block == null) {
            loadPending = false
        } else {
            block()
        }
    }

    /**
     * 内容视图当前是否显示。内容显示后，未强制的 [showLoading]、[showError]、[showEmpty] 都保留内容，所以这时仍为 true。
     */
    val contentViewShowed: Boolean
        get() = status == Status.CONTENT

    /**
     * 加载中视图。`loadingView = view` 与 [setLoadingView] 效果相同。
     */
    var loadingView: View?
        get() = mLoadingView
        // Renamed on the JVM so it does not clash with setLoadingView(View?).
        @JvmName("assignLoadingView") set(value) = setLoadingView(value)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children written in xml are the content; they stay as laid out until a state is shown.
        for (i in 0 until childCount) {
            contentViews.add(getChildAt(i))
        }
    }

    /** 内容布局，第一次显示内容时 inflate */
    fun setContentViewLayoutId(@LayoutRes layoutId: Int) {
        contentLayoutId = layoutId
    }

    /** 内容第一次显示时调用一次，用于初始化内容里的控件 */
    fun setInitView(block: () -> Unit) {
        initViewBlock = block
    }

    /** 加载数据的方法，由 [reLoadData]、[showLoading]（showContent = true）和失败视图的点击调用 */
    fun setLoadData(block: () -> Unit) {
        loadDataBlock = block
    }

    /** 设置加载中视图，代替默认的加载中视图 */
    fun setLoadingView(view: View?) {
        mLoadingView?.let { if (it.parent === this) removeView(it) }
        mLoadingView = view
        if (status == Status.LOADING) {
            switchTo(Status.LOADING)
        }
    }

    /** 空数据布局，第一次显示空数据时 inflate，随后调用 [setInitEmptyView] 设置的方法 */
    fun setEmptyViewLayoutId(@LayoutRes layoutId: Int) {
        mEmptyView?.let { if (it.parent === this) removeView(it) }
        mEmptyView = null
        emptyLayoutId = layoutId
        if (status == Status.EMPTY) {
            switchTo(Status.EMPTY)
        }
    }

    /** 空数据视图创建后调用一次，参数为空数据视图 */
    fun setInitEmptyView(block: (View) -> Unit) {
        initEmptyViewBlock = block
    }

    /** 使用默认的加载中视图 */
    fun useDefaultLoadingView(context: Context) {
        setLoadingView(inflateStatusView(context, R.layout.common_ui_layout_status_loading))
    }

    /** 使用默认的加载失败视图，点击后重新加载 */
    fun useDefaultErrorView(context: Context) {
        mErrorView?.let { if (it.parent === this) removeView(it) }
        mErrorView = createDefaultErrorView(context)
        if (status == Status.ERROR) {
            switchTo(Status.ERROR)
        }
    }

    /** 使用默认的空数据视图 */
    fun useDefaultEmptyView(context: Context) {
        mEmptyView?.let { if (it.parent === this) removeView(it) }
        emptyLayoutId = 0
        mEmptyView = inflateStatusView(context, R.layout.common_ui_layout_status_empty)
        if (status == Status.EMPTY) {
            switchTo(Status.EMPTY)
        }
    }

    /**
     * 显示加载中。
     * @param isShow 是否切换到加载中视图；为 false 时保持当前视图，静默加载
     * @param delay 延迟多少毫秒调用加载方法
     * @param showContent 是否随后加载内容：为 true 时调用 [setLoadData] 设置的加载方法
     * @param force 内容已显示时是否也用加载中视图盖住内容；为 false 时内容保持显示
     */
    fun showLoading(
        isShow: Boolean = true,
        delay: Long = 0L,
        showContent: Boolean = false,
        force: Boolean = false
    ) {
        if (isShow && (status != Status.CONTENT || force)) {
            switchTo(Status.LOADING)
        }
        if (showContent) {
            loadPending = true
            removeCallbacks(loadRunnable)
            postDelayed(loadRunnable, if (delay > 0) delay else 0L)
        }
    }

    /**
     * 重新加载数据。已有一次加载在进行（还没有显示内容、空数据或失败）时，除非 force 为 true，否则不再发起。
     * @param showLoading 是否显示加载中视图（内容已显示时只在 force 时遮盖内容）
     * @param force 强制重新加载，并在内容已显示时也显示加载中视图
     * @param delay 延迟多少毫秒调用加载方法
     */
    fun reLoadData(showLoading: Boolean = true, force: Boolean = false, delay: Long = 0L) {
        if (loadPending && !force) {
            return
        }
        showLoading(showLoading, delay, true, force)
    }

    /**
     * 显示内容。第一次显示时 inflate 内容布局并调用初始化方法。
     */
    fun showContent() {
        loadPending = false
        if (contentViews.isEmpty() && contentLayoutId != 0) {
            val view = LayoutInflater.from(context).inflate(contentLayoutId, this, false)
            addView(view, 0)
            contentViews.add(view)
        }
        switchTo(Status.CONTENT)
        if (!contentInitialized) {
            contentInitialized = true
            initViewBlock?.invoke()
        }
    }

    /**
     * 显示加载失败视图。
     * @param force 内容已显示时是否也换成失败视图；为 false 时保留已显示的内容
     */
    fun showError(force: Boolean = false) {
        loadPending = false
        if (status == Status.CONTENT && !force) {
            return
        }
        switchTo(Status.ERROR)
    }

    /**
     * 显示空数据视图。
     * @param force 内容已显示时是否也换成空数据视图；为 false 时保留已显示的内容
     */
    fun showEmpty(force: Boolean = false) {
        loadPending = false
        if (status == Status.CONTENT && !force) {
            return
        }
        switchTo(Status.EMPTY)
    }

    private fun inflateStatusView(context: Context, @LayoutRes layoutId: Int): View {
        return LayoutInflater.from(context).inflate(layoutId, this, false)
    }

    private fun obtainLoadingView(): View {
        return mLoadingView ?: inflateStatusView(context, R.layout.common_ui_layout_status_loading)
            .also { mLoadingView = it }
    }

    /** The default error view reloads, covering any content, when tapped. */
    private fun createDefaultErrorView(context: Context): View {
        return inflateStatusView(context, R.layout.common_ui_layout_status_error).apply {
            setOnClickListener { reLoadData(showLoading = true, force = true) }
        }
    }

    private fun obtainErrorView(): View {
        return mErrorView ?: createDefaultErrorView(context).also { mErrorView = it }
    }

    private fun obtainEmptyView(): View {
        mEmptyView?.let { return it }
        val view = if (emptyLayoutId != 0) {
            LayoutInflater.from(context).inflate(emptyLayoutId, this, false)
        } else {
            inflateStatusView(context, R.layout.common_ui_layout_status_empty)
        }
        mEmptyView = view
        // The callback runs once per empty view, before it is first shown.
        initEmptyViewBlock?.invoke(view)
        return view
    }

    /**
     * Shows the views of the given state and hides every other child.
     */
    private fun switchTo(target: Status) {
        status = target
        val shown: List<View> = when (target) {
            Status.LOADING -> listOf(obtainLoadingView())
            Status.ERROR -> listOf(obtainErrorView())
            Status.EMPTY -> listOf(obtainEmptyView())
            Status.CONTENT -> contentViews
            Status.NONE -> emptyList()
        }
        shown.forEach { view ->
            if (view.parent == null) {
                if (view.layoutParams == null) {
                    addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                } else {
                    addView(view)
                }
            }
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (shown.contains(child)) View.VISIBLE else View.GONE
        }
    }
}
