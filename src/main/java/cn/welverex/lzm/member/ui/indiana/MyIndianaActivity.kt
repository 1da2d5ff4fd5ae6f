/*
 * Shows a refreshable list of IndianaIndexBean items fetched from a relative endpoint, built on
 * BaseListActivity by overriding its hooks. initLayout builds the top bar, creates the ListVm,
 * puts the StatusLayout into its loading state and wires an IndianaIndexAdapter over dataList.
 * Each resume calls loadData(true). The loading, success and failure callbacks switch the
 * StatusLayout between its loading, empty, error and content views, depending on whether dataList
 * holds items. The adapter is resumed, paused and destroyed along with the activity.
 */
package cn.welverex.lzm.member.ui.indiana

import android.content.Context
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
import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.BottomSpacesItemDecoration
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.indiana.IndianaIndexAdapter
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.data.bean.getAwardStatus

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 我的夺宝页面
 */
@Route(path = "/member/MyIndianaActivity")
class MyIndianaActivity : BaseListActivity<IndianaIndexBean>() {
    companion object {
        /**
         * Opens this screen by the same route path as the class annotation, so the two strings
         * must stay equal.
         */
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/member/MyIndianaActivity")
        }
    }

    override fun initLayout() {
        setContentView(R.layout.activity_my_indiana)

        // 标题栏：居中标题、左侧返回按钮、右侧（隐藏的）文字按钮
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.my_indiana)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width: on a 1080 px wide screen it gets at most 540
        // px, and longer text is cut with an ellipsis on one line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40 dp square button with 10 dp padding on every side leaves a 20 dp area for the back
        // icon, which is stretched to fit.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If setting the colour or the translucency throws, the trace is printed and setup goes
        // on, so the light status bar mode below is still applied.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)

        // Assigned here; because it is lateinit, any read before initLayout runs would throw.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        // 初始化StatusLayout——加载，空数据，错误，内容切换
        findViewById<StatusLayout>(R.id.statusLayout)
                .setEmptyViewResId(R.id.rlNoData)
                .setErrorViewResId(R.id.rlLoadFailure)
                .setContentViewResId(R.id.refreshLayout)
                .setLoadingViewResId(R.id.rlLoading)
                .initWithState(StatusLayout.STATE_LOADING)//显示加载中界面

        // The same adapter instance is stored twice: listAdapter for the base class, and the
        // nullable adapter field for the resume, pause and destroy calls. dataList is lateinit, so
        // it must already be initialised when this line runs.
        adapter = IndianaIndexAdapter(this, dataList, true)
        listAdapter = adapter!!
        recyclerView.addItemDecoration(BottomSpacesItemDecoration(this, 10))
    }

    private var adapter: IndianaIndexAdapter? = null

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so the list is reloaded whenever the user
        // comes back to this screen.
        loadData(true)
        adapter?.resume()
    }

    override fun onPause() {
        super.onPause()
        adapter?.pause()
    }


    override fun onDestroy() {
        super.onDestroy()
        adapter?.destroy()
    }

    override lateinit var listVm: ListVm

    override lateinit var dataList: ArrayList<IndianaIndexBean>

    override lateinit var listAdapter: RecyclerView.Adapter<*>

    /**
     * Each read builds a new LinearLayoutManager, and recyclerView and refreshLayout repeat
     * findViewById on every read.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(this)

    override val recyclerView: RecyclerView
        get() = findViewById(R.id.recyclerView)
    override val refreshLayout: SmartRefreshLayout
        get() = findViewById(R.id.refreshLayout)
    override val owner: LifecycleOwner
        get() = this

    /**
     * The anonymous TypeToken subclass keeps the full generic type ListResponse<IndianaIndexBean>,
     * which a plain class literal would lose to erasure.
     */
    override val dataType: Type
        get() = object : TypeToken<ListResponse<IndianaIndexBean>>() {}.type

    override val extraParams: Map<String, String>?
        get() = null

    override val url: String
        get() = "business/ops/treasure/v1/bet_goods"

    /**
     * Sets each item's status from getAwardStatus(true) in place and returns the same list object,
     * so callers see the changed items.
     */
    override fun covertData(list: List<IndianaIndexBean>): List<IndianaIndexBean> {
        list.forEach {
            it.status = it.getAwardStatus(true)
            it.dataTime
        }
        return list
    }

    override fun loadSuccess() {
        // A successful load with no items shows the no-data view instead of a blank list.
        if (dataList.isEmpty()) {
            // 列表为空
            findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_EMPTY)
        } else {
            findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_CONTENT)
        }
    }

    override fun loadFailed(msg: String?) {
        // Switches to the error view only when nothing is shown yet, so items already on screen
        // stay visible. msg is not shown to the user here.
        if (dataList.isEmpty()) {
            findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_ERROR)
        }
    }

    override fun loading() {
        // Shows the full-screen loading view only while the list is empty, so a refresh with items
        // already shown keeps the content.
        if (dataList.isEmpty()) {
            // 列表为空
            findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_LOADING)
        }
    }
}
