/*
 * Shows the member's paged history of either points or growth value, chosen by an intent extra.
 * initViews builds a custom top bar, wires a load-more footer and a segmented filter, hands the
 * shared mList to the adapter, then starts the first loadData. Each loadData asks MemberVm for one
 * page of 15 rows for the current queryType and pageNum. onExperienceIntegralDetail then replaces
 * or appends rows, shows the current total and toggles the empty view. The listeners change
 * pageNum and queryType before they call loadData, so those two fields always describe the request
 * in flight.
 */
package cn.welverex.lzm.member.ui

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
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.ExperienceIntegralSimpleAdapter
import cn.welverex.lzm.member.data.bean.ExperienceIntegralSimpleEntity
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.activity_experience_integral_detail.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 积分和成长值明细
 */
@Route(path = "/member/ExperienceIntegralDetailActivity")
class ExperienceIntegralDetailActivity : BaseActivity() {

    private lateinit var memberVm: MemberVm
    /**
     * Starts at QUERY_ALL (0); after that it holds the raw position index reported by the
     * segmented group and is passed to the view model unchanged.
     */
    private var queryType = QUERY_ALL
    private var valueType = 0//1积分，2成长值

    /**
     * One-based page index. Page 1 replaces the list and higher pages append to it. Load-more
     * raises it before the request, and a failed response lowers it again.
     */
    private var pageNum = 1
    private lateinit var mAdapter: ExperienceIntegralSimpleAdapter
    /**
     * The adapter holds this same instance, so it is only changed in place with clear and addAll
     * and is never reassigned.
     */
    private val mList: MutableList<ExperienceIntegralSimpleEntity> = mutableListOf()
    override fun setup() {
        setContentView(R.layout.activity_experience_integral_detail)
        // The content view must be set before initViews, because the synthetic view properties and
        // findViewById resolve against it.
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        initViews()
    }

    fun initViews() {
        // Any value other than INTEGRAL_VALUE is treated as growth value everywhere in this class,
        // including a missing extra, which reads as 0.
        valueType = intent.getIntExtra(VALUE_TYPE, 0)
        var title = R.string.mine_growth_value_detail
        if (INTEGRAL_VALUE == valueType) {
            tvValueKey.text = "当前积分"
            title = R.string.mine_integral_detail
        } else {
            tvValueKey.text = "当前成长值"
        }
        val context: Context = this

        // 标题栏：居中标题、返回按钮、右侧规则说明入口
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(title)
        titleView.visibility = View.VISIBLE
        // Limits the centred title to half the screen width on one ellipsized line.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context)
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(context)
        rightView.setTextColor(ContextCompat.getColor(context, R.color.c4))
        rightView.text = getString(R.string.member_rule_instructions)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener {
            // The rules URL and the page title are both chosen from valueType when the click
            // happens.
            ARouterUtil.navigation(context, "/web/WebViewActivity",
                    "web_param", WebParam(if (INTEGRAL_VALUE == valueType)
                        "https://static.example/clause/${getString(R.string.url_project_name)}-app-membership-rule.html"
                    else
                        "https://static.example/clause/${getString(R.string.url_project_name)}-app-membership-level.html"
                        , "",
                        hideShare = true,
                        hideLoadingView = false,
                        save2ShareLocal = false,
                        title = if (INTEGRAL_VALUE == valueType) "积分规则说明" else "成长值规则说明")

            )
        }
        toolBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If colouring the bar or making the status bar translucent throws, the exception is only
        // printed and setup continues.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCutLine))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.colorCutLine))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, toolBar)

        smartRefreshLayout.setRefreshFooter(ClassicsFooter(context))
        // Raises pageNum before loading. If that page fails, onExperienceIntegralDetail lowers it
        // again, so the next pull retries the same page.
        smartRefreshLayout.setOnLoadMoreListener {
            pageNum++
            loadData()
        }

        val segmented = findViewById<SegmentedButtonGroup>(R.id.segmented)
        segmented.setOnPositionChangedListener {
            // Selecting the segment that is already active does nothing. Selecting a different one
            // resets to page 1, so its result replaces the current rows.
            if (queryType != it) {
                queryType = it
                pageNum = 1
                loadData()
            }
        }
        mAdapter = ExperienceIntegralSimpleAdapter(context, mList, valueType)
        findViewById<RecyclerView>(R.id.rcvValue).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        loadData()
    }

    private fun loadData() {
        // Each call registers a new lifecycle-bound observer on whatever the view model returns.
        // Loading is ignored, so the footer keeps spinning until Success or Failure arrives.
        memberVm.loadExperienceIntegralDetail(
                if (INTEGRAL_VALUE == valueType) TYPE_INTEGRAL else TYPE_EXPERIENCE,
                queryType,
                pageNum, 15)
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            onExperienceIntegralDetail(true, it.data, it.message)
                        }
                        ResourceState.Failure -> {
                            onExperienceIntegralDetail(false, it.data, it.message)
                        }
                        ResourceState.Loading -> {
                        }
                    }
                })
    }

    /**
     * If the response succeeds but its list is null, the total is still updated and the existing
     * rows are kept. If a page above 1 fails, for example page 3, pageNum drops to 2. If page 1
     * fails, the old rows stay on screen.
     */
    fun onExperienceIntegralDetail(success: Boolean, experienceIntegralSimpleEntities: ListResponse<ExperienceIntegralSimpleEntity>?, msg: String?) {
        // Called for every result, failures included, so the load-more footer always stops.
        smartRefreshLayout.finishLoadMore()
        if (success && experienceIntegralSimpleEntities != null) {
            smartRefreshLayout.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE
            tvValue.text = if (INTEGRAL_VALUE == valueType) experienceIntegralSimpleEntities.points.toString() else experienceIntegralSimpleEntities.experience.toString()
            experienceIntegralSimpleEntities.list?.let {
                // Example: with 45 rows loaded, switching the filter resets pageNum to 1, so the
                // 45 rows are cleared and replaced by at most 15 new ones.
                if (pageNum == 1) {
                    mList.clear()
                    mList.addAll(it)
                } else {
                    mList.addAll(it)
                }
                mAdapter.notifyDataSetChanged()
            }
        } else if (pageNum > 1) {
            pageNum--
        }

        // These two lines decide the final visibility from mList alone and override the values set
        // in the success branch. A failed reload that still has rows keeps the list visible.
        tvEmpty.visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
        smartRefreshLayout.visibility = if (mList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * TYPE_INTEGRAL and TYPE_EXPERIENCE are the strings sent to the view model. INTEGRAL_VALUE and
     * GROWTH_VALUE are the values expected in the VALUE_TYPE extra.
     */
    companion object {
        const val TASK_TYPE_INTEGRAL = 1
        const val TASK_TYPE_EXPERIENCE = 2

        const val TYPE_INTEGRAL = "points"
        const val TYPE_EXPERIENCE = "experience"

        const val QUERY_ALL = 0
        const val QUERY_PLUS = 1
        const val QUERY_REDUCE = 2

        const val VALUE_TYPE = "VALUE_TYPE"
        const val INTEGRAL_VALUE = 1
        const val GROWTH_VALUE = 2
    }
}
