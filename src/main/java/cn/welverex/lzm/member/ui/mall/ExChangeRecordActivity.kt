/*
 * Shows the member's exchange records as a paged list inside a pull-to-refresh layout, under a top
 * bar that is built in code. setup inflates the layout, gets the MemberVm and calls initViews.
 * initViews wires the bar, the refresh and load-more listeners and the adapter, then loads the
 * first page. Every load goes through loadOrderList, whose result lands in onIntegralOrderList;
 * that method either replaces or extends mData, the list handed to the adapter. mPageNum is the
 * shared page cursor: refresh resets it, load-more advances it, and a failed load-more steps it
 * back.
 */
package cn.welverex.lzm.member.ui.mall

import android.content.ClipData
import android.content.ClipboardManager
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.IntegralOrderAdapter
import cn.welverex.lzm.member.data.bean.IntegralOrderEntity
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.activity_exchange_record.*

/**
 * 兑换记录
 */
class ExChangeRecordActivity : BaseActivity() {

    // Page number for the next request. It starts at 1, goes back to 1 on refresh and is
    // incremented before each load-more, so two load-mores from a fresh screen request pages 2 and
    // then 3.
    private var mPageNum = 1

    // Rows shown in the list. Copy clicks index into it by adapter position, so it must stay in
    // step with the adapter; onIntegralOrderList calls notifyDataSetChanged after each change to
    // keep them matched.
    private var mData: MutableList<IntegralOrderEntity> = mutableListOf()
    private lateinit var memberVm: MemberVm
    private lateinit var mAdapter: IntegralOrderAdapter

    override fun setup() {
        setContentView(R.layout.activity_exchange_record)

        // The ViewModel is scoped to this activity, so every loadOrderList call goes through the
        // same MemberVm instance.
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)

        // Must run after setContentView, because initViews reaches views such as toolBar and rcv
        // through synthetic properties of the inflated layout.
        initViews()
    }

    fun initViews() {

        //顶部导航初始化
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_exchange_record)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and kept to one line, so a long title ends
        // in an ellipsis instead of running into the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // hidden right text, kept so the wrapper has all three views
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while colouring the bar or the status bar is only printed, so the screen still
        // opens.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)

        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(this))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)

        // Refresh restarts from page 1. onIntegralOrderList then clears the old rows, because the
        // response's pageNum is 1 or less.
        smartRefreshLayout.setOnRefreshListener {
            mPageNum = 1
            loadOrderList()
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // The cursor moves before the request is made. If that request fails, loadOrderList
            // steps it back so the same page is requested again next time.
            mPageNum++
            loadOrderList()
        }

        mAdapter = IntegralOrderAdapter(this, mData)

        // On the copy button, a non-empty tracking number wins; otherwise the exchange code is
        // copied. The toast label follows the same choice.
        mAdapter.setOnItemChildListener { childId, position ->
            if (childId == R.id.tvCopy) {
                val entity = mData[position]
                val code = if (entity.expressOrderSn.isNotEmpty()) {
                    entity.expressOrderSn
                } else {
                    entity.code
                }
                copyCode(code, if (entity.expressOrderSn.isNotEmpty()) "物流单号" else "兑换激活码")
            }
        }
        rcv.layoutManager = LinearLayoutManager(this)
        rcv.adapter = mAdapter

        // Initial load of page 1, made once all the listeners and the adapter are in place.
        loadOrderList()
    }

    /**
     * 获取数据
     */
    fun loadOrderList() {
        // Each call observes a fresh result with page size 20. A failure steps a load-more page
        // back and reaches onIntegralOrderList as a failure; Loading is ignored.
        val page = mPageNum
        memberVm.loadIntegralOrderList(mPageNum, 20).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onIntegralOrderList(true, it.data, it.message)
                }
                ResourceState.Failure -> {
                    // The rollback applies only if nothing has moved the cursor since this request
                    // began. For example, if page 3 fails while mPageNum is still 3, it returns to
                    // 2. A refresh that has already set the cursor to 1 is left alone.
                    if (page > 1 && mPageNum == page) mPageNum = page - 1
                    onIntegralOrderList(false, null, it.message)
                }
                else -> {
                }
            }
        })
    }

    /**
     * 显示数据
     */
    fun onIntegralOrderList(success: Boolean, data: ListResponse<IntegralOrderEntity>?, msg: String?) {
        // Both finish calls run on success and on failure, so neither the header nor the footer
        // stays stuck loading.
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()
        if (success && data != null) {
            // The choice uses the pageNum echoed in the response, not mPageNum. A pageNum of 1 or
            // less replaces the rows and a higher one appends. Because of the !!, the response's
            // list must be non-null here.
            if (data.pageNum <= 1) {
                mData.clear()
                mData.addAll(data.list!!)
            } else {
                mData.addAll(data.list!!)
            }
            mAdapter.notifyDataSetChanged()
        }
        // This runs after failures too. A failed first load with no rows hides the list and shows
        // tvEmpty, while a failed later page keeps the existing rows on screen.
        tvEmpty.visibility = if (mData.isEmpty()) View.VISIBLE else View.GONE
        smartRefreshLayout.visibility = if (mData.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 复制code
     */
    private fun copyCode(code: String, des: String) {
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The plain-text clip holds only the code itself, and the toast uses des to name what was
        // copied.
        val clipData = ClipData.newPlainText("Label", code)
        cmb.setPrimaryClip(clipData)
        toast("${des}复制成功")
    }
}
