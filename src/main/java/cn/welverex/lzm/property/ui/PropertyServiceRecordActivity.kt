/*
 * Shows a paged, pull-to-refresh list of service records for the module id passed in the intent.
 * setup builds the top bar in code and then calls initViews, which wires pull-to-refresh and
 * load-more to loadPropertyServiceList. That method asks PropertyVm for page mPageNum and sends
 * the result to onSigePropertyServiceList, which merges it into mData. mPageNum is the shared
 * paging state: refresh sets it to 1, load-more adds 1, and a failed load-more takes the 1 back
 * off. mData is handed to the adapter, changed in place, and followed by notifyDataSetChanged.
 */
package cn.welverex.lzm.property.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.ProServiceRecordAdapter
import cn.welverex.lzm.property.data.ServiceRecordEntity
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.activity_property_service_record.*

class PropertyServiceRecordActivity : BaseActivity() {
    private lateinit var propertyVm: PropertyVm

    // This stays 0 when the intent has no repair_module_id extra, and 0 is then sent to the view
    // model as is.
    private var mModuleId: Int = 0
    private lateinit var mAdapter: ProServiceRecordAdapter
    // This is the 1-based page for the most recent request. Each listener changes it before
    // calling loadPropertyServiceList.
    private var mPageNum = 1
    // The list is given to the adapter once in initViews. After that it is only cleared or
    // appended to, never reassigned.
    private val mData = ArrayList<ServiceRecordEntity>()
    private val PAGE_SIZE = 20//默认每页20条数据

    override fun setup() {
        setContentView(R.layout.activity_property_service_record)

        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)

        val toolBar: QMUITopBarLayout = findViewById(R.id.toolBar)
        val titleRes = R.string.title_activity_service_record
        val bgColorRes = R.color.c9
        val backIconRes = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val rightTextColorRes = cn.welverex.lzm.common.R.color.c1

        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(titleRes)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut to one ellipsized line. On a
        // 1080px-wide screen, for example, anything past 540px ends in "…".
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        // 返回按钮
        val backButton = QMUIAlphaImageButton(this)
        // The button is a 40dp square with 10dp padding on each side, which leaves a 20dp area
        // that FIT_XY stretches the icon into.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(backIconRes)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字（默认隐藏）
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, rightTextColorRes))
        rightText.text = ""
        // The right text is added empty, hidden and with a no-op click listener, so it takes no
        // space and does nothing.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If setting either color throws, the stack trace is printed and setup goes on, so the
        // light status bar mode below is still applied.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColorRes))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        // This must run after setContentView, because initViews reaches smartRefreshLayout,
        // recyclerView and progressBar through synthetic view properties.
        initViews()
    }

    protected fun initViews() {
        if (intent != null) {
            mModuleId = intent.getIntExtra("repair_module_id", 0)
        }
        // Resetting to page 1 lets the handler replace the list rather than append to it, because
        // it clears mData when the response's pageNum is 1.
        smartRefreshLayout.setOnRefreshListener { refreshLayout ->
            mPageNum = 1
            loadPropertyServiceList()

        }
        // The page is increased before the request. On failure, the observer in
        // loadPropertyServiceList takes it back.
        smartRefreshLayout.setOnLoadMoreListener { refreshLayout ->
            mPageNum++
            loadPropertyServiceList()
        }
        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(this))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        mAdapter = ProServiceRecordAdapter(this, mData)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)


        // The progress bar appears only for this first load. Later loads rely on the refresh
        // header and footer, and the handler hides the bar every time.
        progressBar.show()
        loadPropertyServiceList()
    }

    /**
     * 获取物业服务记录列表
     */
    private fun loadPropertyServiceList() {
        // The LiveData returned for this request is observed with the activity as lifecycle owner,
        // so results arrive only while the activity's lifecycle is active.
        val result = propertyVm.loadPropertyServiceList(mModuleId, mPageNum, PAGE_SIZE)
        result.observe(this, Observer { resource ->
            when (resource.state) {
                // A failure finishes the indicators too, and a failed load-more keeps its page.
                ResourceState.Success ->
                    onSigePropertyServiceList(true, resource.data, resource.message)
                // Example: the load-more for page 3 fails, so mPageNum goes back to 2, and the
                // next load-more asks for page 3 again. A failed refresh stays at 1.
                ResourceState.Failure -> {
                    if (mPageNum > 1) mPageNum--
                    onSigePropertyServiceList(false, null, resource.message)
                }
                else -> {
                }
            }
        })
    }

    // Both indicators are finished on every call, success or not. On failure, or on success with
    // no data, mData is left as it was.
    fun onSigePropertyServiceList(success: Boolean, listResponse: ListResponse<ServiceRecordEntity>?, msg: String?) {
        progressBar.hide()
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()
        if (success && listResponse != null) {
            // Whether to clear is decided by the page number the response reports, not by
            // mPageNum.
            if (listResponse.pageNum == 1)
                mData.clear()
            mData.addAll(listResponse.list)
        }
        // The empty view follows the merged list. A failed first load with no data shows it, while
        // a failure after rows have loaded keeps them on screen.
        viewEmpty.visibility = if (mData.size > 0) View.GONE else View.VISIBLE
        mAdapter.notifyDataSetChanged()
    }
}
