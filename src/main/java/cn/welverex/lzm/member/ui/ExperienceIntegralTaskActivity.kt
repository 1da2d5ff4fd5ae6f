/*
 * Shows the member's current points or growth value with two groups of tasks, and links to a rules
 * web page and a detail page. The int extra under VALUE_TYPE picks the labels, the title, the
 * rules page and the value type sent to the view model and the detail page. setup builds the views
 * and binds the adapter to mList. Each onResume reports a push event, then reloads through
 * loadData. A successful result rebuilds mList in place as the newbie and daily task groups.
 */
package cn.welverex.lzm.member.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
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
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.ExpandAdapter
import cn.welverex.lzm.member.data.bean.ExpandEntity
import cn.welverex.lzm.member.data.bean.TaskTotalEntity
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * This route path must match the string built in lunch, or navigation from lunch will not reach
 * this screen.
 */
@Route(path = "/member/ExperienceIntegralTaskActivity")
class ExperienceIntegralTaskActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /** 从不同入口进入当前页面标识 */
        const val VALUE_TYPE = "VALUE_TYPE"
        /** 详情页面显示积分 */
        const val INTEGRAL_VALUE = 1
        /** 详情页面显示成长值 */
        const val GROWTH_VALUE = 2

        /**
         * 开启页面
         *
         * @param type 数据类型 [INTEGRAL_VALUE][GROWTH_VALUE]
         */
        fun lunch(context: Context, type: Int) {
            // The type travels as an int extra under VALUE_TYPE and is read back in setup with a
            // default of 0.
            ARouterUtil.aRouter
                .build("/member/ExperienceIntegralTaskActivity")
                .withInt(VALUE_TYPE, type)
                .navigation(context)
        }
    }

    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled, never
     * replaced.
     */
    private val mList = ArrayList<ExpandEntity>()

    private lateinit var mAdapter: ExpandAdapter

    /** 从不同入口进入当前页面 */
    private var valueType = 0

    /**
     * loadData calls this, so it must be assigned in setup before the first onResume reloads data.
     */
    private lateinit var memberVm: MemberVm


    override fun setup() {
        setContentView(R.layout.activity_experience_integral_task)
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)

        // 根据不同入口显示对应UI样式
        valueType = intent.getIntExtra(VALUE_TYPE, 0)
        // Only INTEGRAL_VALUE picks the points branch; 2, a missing extra (0) or any other value
        // falls through to the growth value branch. For example, type 1 gives "当前积分" and
        // R.string.mine_get_integral, while type 0 gives the growth value labels.
        val titleId = if (INTEGRAL_VALUE == valueType) {
            findViewById<TextView>(R.id.tvValueKey).text = "当前积分"
            findViewById<TextView>(R.id.tvUpgradeMethod).text = "轻松赚积分"
            findViewById<TextView>(R.id.tvValueDetail).text = "查看积分明细"
            R.string.mine_get_integral
        } else {
            findViewById<TextView>(R.id.tvValueKey).text = "当前成长值"
            findViewById<TextView>(R.id.tvUpgradeMethod).text = "提升成长值的方法"
            findViewById<TextView>(R.id.tvValueDetail).text = "查看成长值明细"
            R.string.mine_up_growth_value
        }

        // TopBar显示样式
        findViewById<QMUITopBarLayout>(R.id.toolBar).apply {
            val colorPrimary = R.color.c8
            val ruleTitle = R.string.member_rule_instructions // 说明 文本
            val leftImg = cn.welverex.lzm.common.R.mipmap.navigation_back_black
            val c1 = cn.welverex.lzm.common.R.color.c1

            // The title is capped at half the screen width, e.g. 540 px on a 1080 px screen, and
            // longer text ends in an ellipsis on one line.
            val title = TextView(this@ExperienceIntegralTaskActivity).apply {
                textSize = 18f
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                setText(titleId)
                visibility = View.VISIBLE
                maxWidth = getScreenWidth(this@ExperienceIntegralTaskActivity) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(title)
            val backImage = QMUIAlphaImageButton(this@ExperienceIntegralTaskActivity)
            // A 40dp square with 10dp padding on each side leaves a 20dp area for the back icon,
            // stretched by FIT_XY.
            backImage.layoutParams = RelativeLayout.LayoutParams(
                    dp2px(this@ExperienceIntegralTaskActivity, 40),
                    dp2px(this@ExperienceIntegralTaskActivity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            backImage.scaleType = ImageView.ScaleType.FIT_XY
            backImage.setImageResource(leftImg)
            backImage.setOnClickListener { finish() }
            val padding = dp2px(this@ExperienceIntegralTaskActivity, 10)
            backImage.setPadding(padding, padding, padding, padding)
            addLeftView(backImage, cn.welverex.lzm.common.R.id.left_back_icon)

            val right = QMUIAlphaTextView(this@ExperienceIntegralTaskActivity)
            right.setTextColor(ContextCompat.getColor(this@ExperienceIntegralTaskActivity, c1))
            right.setText(ruleTitle)
            right.visibility = View.VISIBLE
            right.setPadding(QMUIDisplayHelper.dp2px(this@ExperienceIntegralTaskActivity, 20), 0,
                QMUIDisplayHelper.dp2px(this@ExperienceIntegralTaskActivity, 15), 0
            )
            val boxParam = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
            boxParam.addRule(RelativeLayout.CENTER_VERTICAL)
            right.gravity = Gravity.CENTER_VERTICAL
            // valueType is read at click time, so the rules page always matches the type chosen in
            // setup: the membership-rule page for points and the membership-level page otherwise.
            right.setOnClickListener {
                if (INTEGRAL_VALUE == valueType) {
                    ARouterUtil.navigation(this@ExperienceIntegralTaskActivity, "/web/WebViewActivity", "web_param", WebParam("https://docs.example/clause/${getString(R.string.url_project_name)}-membership-rule.html", title = "积分规则说明"))
                } else {
                    ARouterUtil.navigation(this@ExperienceIntegralTaskActivity, "/web/WebViewActivity", "web_param", WebParam("https://docs.example/clause/${getString(R.string.url_project_name)}-membership-level.html", title = "成长值规则说明"))
                }
            }
            addRightView(right, cn.welverex.lzm.common.R.id.top_bar_right_text, boxParam)

            // 设置颜色
            try {
                setBackgroundColor(ContextCompat.getColor(this@ExperienceIntegralTaskActivity, colorPrimary))
                QMUIStatusBarHelper.translucent(this@ExperienceIntegralTaskActivity, ContextCompat.getColor(this@ExperienceIntegralTaskActivity, colorPrimary))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 设置暗色狀態
            QMUIStatusBarHelper.setStatusBarLightMode(this@ExperienceIntegralTaskActivity)

            QMUITopBarWrapper(backImage, title, right, this)
        }

        // The click is handled in onClick, which checks this view id.
        findViewById<TextView>(R.id.tvValueDetail).setOnClickListener(this)

        // 新手任务/日常任务
        findViewById<RecyclerView>(R.id.rcvValue).run {
            layoutManager = LinearLayoutManager(this@ExperienceIntegralTaskActivity)
            // The adapter is bound while mList is still empty; rows appear only after the first
            // successful load.
            mAdapter = ExpandAdapter(this@ExperienceIntegralTaskActivity, mList)
            adapter = mAdapter
        }
    }

    /**
     * Reloading on every resume refreshes the value and tasks when the user comes back, for
     * example from the detail or rules page.
     */
    override fun onResume() {
        super.onResume()
        EventPointModelUtil.loadPushReport(this)
        loadData()
    }

    /** 获取数据 */
    private fun loadData() {
        // The bar stays visible until onExperienceIntegralTask hides it, which happens only for
        // Success or Failure; any other state leaves it showing.
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // The observer is tied to this activity's lifecycle, and valueType selects which kind of
        // value is requested.
        memberVm.loadExperienceIntegralTask(valueType).observe(this, Observer { state ->
            when (state.state) {
                ResourceState.Success -> {
                    onExperienceIntegralTask(true, state.data, state.message)
                }
                ResourceState.Failure -> {
                    onExperienceIntegralTask(false, state.data, state.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.tvValueDetail) {
            // Passing valueType makes the detail page show the same kind of value as this screen.
            ARouterUtil.navigation(this, "/member/ExperienceIntegralDetailActivity",
                VALUE_TYPE, valueType)
        }
    }

    /**
     * On failure or with null data only the progress bar is hidden; the value text and task list
     * from any earlier load remain on screen.
     */
    private fun onExperienceIntegralTask(success: Boolean, t: TaskTotalEntity?, msg: String?) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        if (success && t != null) {
            // 总积分/成长值
            findViewById<TextView>(R.id.tvValue).text = t.value.toString()

            // The list always ends with exactly two groups in a fixed order, newbie tasks first
            // and daily tasks second. notifyDataSetChanged then redraws every row, because the old
            // entries were replaced wholesale.
            mList.clear()
            val newTask = ExpandEntity("新手任务", t.newbieTasks)
            val commonTask = ExpandEntity("日常任务", t.commonTasks)
            mList.add(newTask)
            mList.add(commonTask)
            mAdapter.notifyDataSetChanged()
        }
    }

}
