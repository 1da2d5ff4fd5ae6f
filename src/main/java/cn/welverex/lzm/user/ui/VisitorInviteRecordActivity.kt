/*
 * Shows a pull-to-refresh list of visitor invitation records by giving BaseListActivity the
 * endpoint path, the Gson response type, the row list and an InviteRecordAdapter. initLayout
 * builds the top bar by hand, creates the ListVm and the adapter, puts the StatusLayout into its
 * loading state and only then calls loadData. loadSuccess and loadFailed then switch that
 * StatusLayout to content, empty or error depending on whether dataList holds any rows.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Rect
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
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.InviteRecordAdapter
import cn.welverex.lzm.user.data.bean.InviteRecordBean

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
 * 访客预约件记录
 */
@Route(path = "/user/VisitorInviteRecordActivity")
class VisitorInviteRecordActivity : BaseListActivity<InviteRecordBean>() {

    /**
     * loadSuccess and loadFailed choose which status view to show only from whether this list is
     * empty.
     */
    override var dataList: ArrayList<InviteRecordBean> = arrayListOf()

    override lateinit var listAdapter: RecyclerView.Adapter<*>

    override lateinit var listVm: ListVm

    override val recyclerView: RecyclerView get() = findViewById(R.id.rvRecord)

    override val refreshLayout: SmartRefreshLayout get() = findViewById(R.id.smartRefreshLayout)

    override val owner: LifecycleOwner get() = this

    /**
     * Because this is a getter, each read builds a new LinearLayoutManager instead of reusing one.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    /**
     * The anonymous TypeToken subclass keeps the full generic type ListResponse<InviteRecordBean>
     * at runtime, which a plain class literal would lose to erasure.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<InviteRecordBean>>() {}.type

    override fun initLayout() {
        setContentView(R.layout.user_activity_invite_record)
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // title in the middle of the bar
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.user_visitor_invite_record_title)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px screen, and cuts
        // longer text to one line ending in an ellipsis.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        // back button on the left
        val backButton = QMUIAlphaImageButton(this)
        // A 40 dp square with 10 dp padding on each side leaves a 20 dp area that the FIT_XY back
        // icon is stretched to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // hidden text on the right
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {
        }
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception while applying the c9 colour to the bar or the translucent status bar is
        // printed and swallowed, so the rest of the setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)

        // Assigned, like listVm, before loadData below, since both are lateinit overrides and
        // reading either one while unset throws.
        listAdapter = InviteRecordAdapter(this, dataList)

        // Maps the content, empty, loading and error views to their layout ids and starts in the
        // loading state, which stays until loadSuccess or loadFailed changes it.
        findViewById<StatusLayout>(R.id.slServices)
                .setContentViewResId(R.id.smartRefreshLayout)
                .setEmptyViewResId(R.id.rlNoData)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)
        loadData(false)
        findViewById<RecyclerView>(R.id.rvRecord).addItemDecoration(SpacesDecoration())
    }

    override val extraParams: Map<String, String> get() = emptyMap()

    override val url: String get() = "business/v1/visitor/invitation/list"

    /**
     * Does nothing, so the only loading view shown is the initial STATE_LOADING set in initLayout.
     */
    override fun loading() {

    }

    override fun loadSuccess() {
        if (dataList.isNotEmpty()) {
            findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_CONTENT)
        } else {
            findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_EMPTY)
        }
    }

    /**
     * The message is ignored, and rows already on screen stay visible; only an empty list switches
     * to the rlLoadFailure view.
     */
    override fun loadFailed(msg: String?) {
        if (dataList.isEmpty()) {
            findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_ERROR)
        }
    }

    class SpacesDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item, the last one included, gets a 10 dp bottom gap, and the other three
            // sides stay zero.
            outRect.set(0, 0, 0, view.context.dp2px(10))
        }
    }
}
