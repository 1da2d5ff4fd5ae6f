/*
 * Shows a pull-to-refresh, load-more list of feed categories built on BaseLoadMoreListActivity.
 * initLayout inflates the layout, creates the view model and adapter, and builds the title bar by
 * hand. It then puts the StatusLayout into its loading state and calls loadData(true). The base
 * class reads the overridden properties (url, extraParams, dataType, recyclerView, layoutManager,
 * refreshLayout, owner) and reports back through loading, loadSuccess and loadFailed, which switch
 * the StatusLayout between its loading, content and error views.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseLoadMoreListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.TopicsMoreAdapter
import cn.welverex.lzm.ugc.dto.FeedCategory

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type

/**
 * Lets ARouter open this screen by this path string.
 */
@Route(path = "/discovery/TopicsMoreActivity")
class TopicsMoreActivity : BaseLoadMoreListActivity<FeedCategory>() {
    override lateinit var dataList: ArrayList<FeedCategory>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    override lateinit var listVm: ListVm

    override fun initLayout() {
        setContentView(R.layout.ugc_activity_more_topic)

        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        listAdapter = TopicsMoreAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(TopicsMoreAdapter.ItemDecoration())

        // Title bar: centered title, back button and a hidden right text
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        // Title width is capped at half the screen, so on a 1080 px wide screen anything past 540
        // px is cut with an ellipsis on a single line.
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.ugc_topic_more_title)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square button with 10dp padding on every side leaves a 20dp area for the FIT_XY
        // back icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // GONE and empty, so the right slot takes no width while the view stays registered under
        // top_bar_right_text.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure in either color call prints the stack trace and skips the rest of this block;
        // light status-bar mode below is still applied.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // Maps each display state to a child view id and starts in loading; loadSuccess and
        // loadFailed later move it to content or error, and this class never selects the empty
        // view itself.
        findViewById<StatusLayout>(R.id.slServices)
                .setContentViewResId(R.id.smartRefreshLayout)
                .setEmptyViewResId(R.id.rlNoData)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)

        // Called only after the StatusLayout is configured, because the result callbacks below
        // call setState on it.
        loadData(true)
    }

    /**
     * The anonymous TypeToken subclass keeps the full ListResponse<FeedCategory> generic type,
     * which a plain class literal would lose to erasure; a new token is made on every read.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<FeedCategory>>() {}.type

    /**
     * Looked up with findViewById on every read rather than cached.
     */
    override val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    /**
     * Returns a new LinearLayoutManager on each access, so each read yields a different instance.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    override val refreshLayout: SmartRefreshLayout get() = findViewById(R.id.smartRefreshLayout)

    override val owner: LifecycleOwner get() = this

    /**
     * Left empty, so a reload does not return the StatusLayout to its loading view.
     */
    override fun loading() {
    }

    override fun loadSuccess() {
        findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_CONTENT)
    }

    /**
     * The message is ignored; every failure shows the same error view.
     */
    override fun loadFailed(msg: String?) {
        findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_ERROR)
    }

    override val url: String get() = "business/ugc/v1/categories"

    /**
     * A fresh single-entry map holding fetchMore=true is built on every read.
     */
    override val extraParams: Map<String, String> get() {
        return mapOf(Pair("fetchMore", "true"))
    }
}
