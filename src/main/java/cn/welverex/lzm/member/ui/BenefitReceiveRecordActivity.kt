/*
 * Lists the benefit records the user has received, page by page, with pull-to-refresh and
 * load-more, and lets the code in each row be copied. setup builds the top bar and calls
 * initViews, which wires the refresh layout and the adapter and then loads the first page.
 * mPageNum is the shared cursor: refresh resets it to 1, load-more increments it before loadData,
 * and onVipBenefitRecord steps it back after a failed page beyond the first. mData is the one list
 * the adapter was built with, so the shown code changes it in place and notifies the adapter
 * rather than replacing it.
 */
package cn.welverex.lzm.member.ui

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
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.BenefitRecordAdapter
import cn.welverex.lzm.member.data.bean.BenefitRecordEntity
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.ui.vm.MemberVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_vip_benefit_receive_record.*
import cn.welverex.lzm.common.R as CommonR
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/BenefitReceiveRecordActivity")
class BenefitReceiveRecordActivity : BaseActivity() {

    /**
     * Obtained in setup from ViewModelProviders, scoped to this activity; loadData asks it for
     * each page.
     */
    private lateinit var memberVm: MemberVm
    private lateinit var mAdapter: BenefitRecordAdapter

    /**
     * 1-based index of the page last requested; every request uses a page size of 20.
     */
    private var mPageNum = 1
    /**
     * Shared with the adapter by reference: it is passed to BenefitRecordAdapter once and
     * afterwards only cleared and refilled, so the adapter shows each change after
     * notifyDataSetChanged.
     */
    private var mData: MutableList<BenefitRecordEntity> = mutableListOf()

    override fun setup() {
        setContentView(R.layout.activity_vip_benefit_receive_record)

        memberVm = ViewModelProviders.of(this)[MemberVm::class.java]

        // Title bar: centered title, back button and a hidden right-side text
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_receive_record)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        initViews()
    }

    fun initViews() {
        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(this))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        smartRefreshLayout.setOnRefreshListener {
            // Back to the first page; a response whose pageNum is 1 clears mData before adding, so
            // the list starts over.
            mPageNum = 1
            loadData()
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // Advanced before the request, for example from 2 to 3; if page 3 fails,
            // onVipBenefitRecord returns the counter to 2, so the next load-more asks for page 3
            // again.
            mPageNum++
            loadData()
        }

        mAdapter = BenefitRecordAdapter(this, mData)
        // Only the copy child view is handled; position indexes mData, which is the same list the
        // adapter displays.
        mAdapter.setOnItemChildListener { childId, position ->
            when(childId) {
                R.id.tvCopy -> copyCode(mData[position].code, "激活码")
            }
        }
        rcv.layoutManager = LinearLayoutManager(this)
        rcv.adapter = mAdapter

        loadData()
    }

    private fun loadData() {
        // Observes the LiveData returned for this page with the activity as lifecycle owner; only
        // Success and Failure are acted on, and any other state is ignored.
        memberVm.loadVipBenefitRecord(mPageNum, 20).observe(this, Observer {
            when(it.state) {
                ResourceState.Success -> onVipBenefitRecord(true, it.data, it.message)
                ResourceState.Failure -> onVipBenefitRecord(false, it.data, it.message)
                else -> {}
            }
        })
    }

    private fun onVipBenefitRecord(success: Boolean, t: ListResponse<BenefitRecordEntity>?, msg: String?) {
        // Both indicators are ended on every result, success or failure, so neither spinner keeps
        // running, whichever gesture started the request.
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()

        if (success) {
            t?.also {
                // The pageNum in the response, not mPageNum, decides between append and replace: a
                // response for page 1 clears the list, and later pages are appended.
                if (it.pageNum > 1) {
                    mData.addAll(it.list!!)
                } else {
                    mData.clear()
                    mData.addAll(it.list!!)
                }

                mAdapter.notifyDataSetChanged()
            }
        } else if (mPageNum > 1) {
            mPageNum--
        }

        // The list and the empty text are never shown together, based on mData after this result;
        // a failed first load with no earlier data therefore shows the empty text.
        smartRefreshLayout.isVisible = mData.isNotEmpty()
        tvEmpty.isVisible = mData.isEmpty()
    }

    /**
     * des is put in front of the toast text; the code is written as a plain-text clip that
     * replaces the current primary clip.
     */
    private fun copyCode(code: String, des: String) {
        with(getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
            setPrimaryClip(ClipData.newPlainText("Label", code))
        }

        toast(des + "复制成功")
    }
}
