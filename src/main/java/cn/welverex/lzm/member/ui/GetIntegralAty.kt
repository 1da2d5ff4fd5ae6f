/*
 * Hosts the screen for earning integral: a task list shown as floating bubbles, the member's
 * points with a count-up animation, an optional automatic sign-in and a grid of recommended goods.
 * Loading runs as a chain. loadData fetches tasks, and success triggers loadVipCenterInfo. Its
 * result is handled on the UI queue by onUpdateVipInfo, which either starts the one-time sign-in
 * or loads the goods. The view-model calls report through LiveData observers tied to this
 * activity. One scheduled executor, held in service, drives the points counter and is replaced or
 * shut down whenever sign-in succeeds, points change or the activity is destroyed.
 */
package cn.welverex.lzm.member.ui

import android.graphics.Typeface
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.ConnectorConfig
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.IntegralGoodsAdapter
import cn.welverex.lzm.member.const_.isSigned
import cn.welverex.lzm.member.data.bean.GoodsRecommendations
import cn.welverex.lzm.member.data.bean.IntegralGoodsFromEnum
import cn.welverex.lzm.member.data.bean.SignDetailInfoEntity
import cn.welverex.lzm.member.data.bean.isSigned
import cn.welverex.lzm.member.data.bean.TaskEntity
import cn.welverex.lzm.member.data.bean.pending
import cn.welverex.lzm.member.data.bean.TaskTotalEntity
import cn.welverex.lzm.member.ui.dialog.SignSuccessDialog
import cn.welverex.lzm.member.ui.dialog.VipErrorTipsDialog
import cn.welverex.lzm.member.ui.vm.MemberVm
import cn.welverex.lzm.member.widget.IntegralAirBubblesView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.member_activity_get_integral.*

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlin.math.min

@Route(path = "/member/GetIntegralAty")
class GetIntegralAty : MultipleStatusBaseAty() {

    companion object {
        /**
         * Opens this screen through the router with the goSign flag under "sign_key", which the
         * sign property reads back; with the default false, the screen never signs in by itself.
         */
        fun lunch(context: Context, goSign: Boolean = false) {
            val postcard = ARouterUtil.getARouter().build("/member/GetIntegralAty")
            postcard.withBoolean("sign_key", goSign)
            postcard.navigation(context)
        }
    }

    private val memberVm by lazy {
        ViewModelProviders.of(this).get(MemberVm::class.java)
    }
    private val sign by lazy {
        intent.getBooleanExtra("sign_key", false)
    }
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(scrollView)
    }
    private val airViewList by lazy {
        return@lazy listOf<IntegralAirBubblesView>(viewAir1, viewAir2, viewAir3, viewAir4)
    }
    private var infoEntity: VipCenterInfoEntity? = null
    /**
     * Starts at Int.MIN_VALUE so the first VIP info always starts the wave and counter, while
     * later refreshes with the same points leave them alone.
     */
    private var showPoints = Int.MIN_VALUE
    /**
     * Kept as a Lazy object rather than a delegated property so onUpdateVipInfo can test
     * isInitialized(); reading value the first time calls loadSignedResult, and later reads do
     * nothing, so sign-in is requested at most once per activity instance.
     */
    private val goSign = lazy { loadSignedResult() }
    /**
     * The first access also attaches this adapter to rvGoods with a two-column staggered grid, so
     * whichever caller touches it first does the setup.
     */
    private val integralGoodsAdapter by lazy {
        return@lazy IntegralGoodsAdapter(this, IntegralGoodsFromEnum.recommend).apply {
            rvGoods.adapter = this
            rvGoods.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
    }

    /**
     * Holds the single-thread scheduler that runs the points count-up; it is null until the first
     * counter starts and again after onDestroy.
     */
    internal var service: ScheduledExecutorService? = null

    override fun getLayoutRes(): Int {
        return R.layout.member_activity_get_integral
    }

    override fun onResume() {
        super.onResume()
        EventPointModelUtil.loadPushReport(this)
        // Views are paused and resumed only once content is shown, so lifecycle calls that arrive
        // while the loading or error state is up skip them.
        if (rootView.contentViewShowed) {
            integralGoodsAdapter.timeUp()
            viewIndiana.resume(this, memberVm)
            airViewList.forEach { it.aniResume() }
            viewAirMore.aniResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (rootView.contentViewShowed) {
            integralGoodsAdapter.destroy()
            viewIndiana.pause()
            airViewList.forEach { it.aniPause() }
            viewAirMore.aniPause()
        }
    }

    override fun onStart() {
        super.onStart()
        // The screen reloads on every onStart, so returning to it refreshes tasks, points and
        // goods.
        rootView.reLoadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the counter task so it cannot post text updates after the activity is gone.
        service?.shutdownNow()
        service = null
        if (rootView.contentViewShowed) {
            viewWave.cancel()
            viewIndiana.destroy()
        }
    }

    private fun loadSignedResult() {
        memberVm.loadSignedResult().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onSignedResult(true, it.data, it.code, it.message)
                }
                ResourceState.Failure -> {
                    onSignedResult(false, it.data, it.code, it.message)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Handles the sign-in response: a success whose entity says it is not signed only shows a
     * toast, and a failure reacts only to code 60105 by opening VipErrorTipsDialog; any other
     * failure is ignored.
     */
    private fun onSignedResult(success: Boolean, signDetailInfoEntity: SignDetailInfoEntity?, code: Int, msg: String?) {
        if (success && signDetailInfoEntity != null) {
            if (!signDetailInfoEntity.isSigned()) {
                toast("签到失败，请稍后重试")
            } else {
                // Cancelling the wave and counter here lets the reload after the dialog closes
                // start them again from the new points.
                viewWave.cancel()
                service?.shutdownNow()
                EventCollectUtil.onEventCount(this, "points_store_points_sign")
                val tag = SignSuccessDialog::class.java.simpleName
                (supportFragmentManager.findFragmentByTag(tag) as? SignSuccessDialog)?.let {
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.remove(it)
                    fragmentTransaction.commitNowAllowingStateLoss()
                }
                val signSuccessDialog = SignSuccessDialog()
                // Closing the dialog reloads VIP info, which refreshes the streak and points and,
                // because goSign is now initialized, goes on to load the goods.
                signSuccessDialog.dismissListener = { loadVipCenterInfo() }
                signSuccessDialog.show(supportFragmentManager, tag, signDetailInfoEntity.signList, signDetailInfoEntity.signTimes)
            }
        } else {
            if (code == 60105) {
                VipErrorTipsDialog(this).show()
            }
        }
    }

    override fun loadData() {
        loadExperienceIntegralTask()
    }

    private fun loadExperienceIntegralTask() {
        // Only Success and Failure are handled; other states such as loading leave the screen
        // unchanged.
        memberVm.loadExperienceIntegralTask(1).observe(this, androidx.lifecycle.Observer {
            when (it.state) {
                ResourceState.Failure -> onExperienceIntegralTask(false, null, it.message)
                ResourceState.Success -> {
                    // VIP info is requested only after tasks succeed, so a task failure leaves the
                    // screen in its error state without loading points or goods.
                    loadVipCenterInfo()
                    onExperienceIntegralTask(true, it.data, it.message)
                }
                else -> {

                }
            }
        })
    }

    private fun onExperienceIntegralTask(success: Boolean, t: TaskTotalEntity?, msg: String?) {
        if (success && t != null) {
            rootView.showContent()
            val list = mutableListOf<TaskEntity>()
            list.addAll(t.newbieTasks)
            list.addAll(t.commonTasks)
            // Newbie tasks come before common tasks, and only pending ones are kept; their order
            // decides which bubble shows which task.
            val tasks = list.filter { it.pending() }
            // The "more" bubble appears only when there are at least five pending tasks, one more
            // than the four bubbles can show.
            viewAirMore.visibility = if (tasks.size < 5) View.GONE else View.VISIBLE
            // Example: with 2 pending tasks, bubbles 0 and 1 are bound and shown; size below
            // becomes 2, so bubbles 3 and 2 are hidden. With 6 tasks, all four are bound, and size
            // is negative, so nothing is hidden.
            val min = min(airViewList.size, tasks.size)
            for (i in 0 until min) {
                airViewList[i].visibility = View.VISIBLE
                airViewList[i].bind(tasks[i])
            }
            // Hide the bubbles left over when there are fewer pending tasks than bubbles
            val size = airViewList.size - tasks.size
            if (size > 0) {
                for (i in 0 until size) {
                    airViewList[airViewList.size - 1 - i].visibility = View.GONE
                }
            }
        } else {
            rootView.showError()
        }
    }

    internal fun loadVipCenterInfo() {
        memberVm.loadVipCenterInfo("1,2,3,4").observe(this, androidx.lifecycle.Observer {
            when (it.state) {
                ResourceState.Failure -> onVipCenterInfo(false, null, it.message)
                ResourceState.Success -> onVipCenterInfo(true, it.data, it.message)
                else -> {

                }
            }
        })
    }

    private fun onVipCenterInfo(success: Boolean, vipCenterInfoEntity: VipCenterInfoEntity?, msg: String?) {
        if (success && null != vipCenterInfoEntity) {
            rootView.showContent()
            infoEntity = vipCenterInfoEntity
            // The update is posted to tvSignDays so it runs on the UI thread after the views are
            // laid out.
            tvSignDays.post {
                onUpdateVipInfo()
            }
        } else {
            rootView.showError()
        }
    }

    private fun onUpdateVipInfo() {
        infoEntity?.let { info ->
            tvSignDays.text = "已连续签到${info.signTimes}天"
            if (info.points != showPoints) {
                showPoints = info.points
                viewWave.start(info.points)
                // Counts the displayed integral up to the current points every 10 ms
                var current = 0f
                // The step per 10 ms tick is points × 10 / 3000, so the count reaches its target
                // in about 3 seconds. For example, 600 points give a step of 2 and take 300 ticks;
                // 0 points show 0 and shut down on the first tick.
                val size = info.points / 3000f * 10
                // Any running counter is stopped before the new one starts, so two tasks never
                // write tvIntegral at once.
                service?.shutdownNow()
                service = Executors.newScheduledThreadPool(1)
                service!!.scheduleAtFixedRate({
                    current += size
                    // Clamping to the exact target makes the equality check below hold, which ends
                    // the schedule.
                    if (current >= info.points) {
                        current = info.points.toFloat()
                    }
                    runOnUiThread {
                        tvIntegral.text = "${current.toInt()}"
                    }
                    if (current == info.points.toFloat()) {
                        service?.shutdown()
                    }
                }, 0, 10, TimeUnit.MILLISECONDS)
            }
            // Sign-in is attempted only when the server says the user has not signed, the launcher
            // asked for it and no attempt has been made yet; in that pass goods are not loaded,
            // and they load on the reload that follows a successful sign-in.
            if (!isSigned(info.isSignedIn) && sign && !goSign.isInitialized()) {
                goSign.value
            } else {
                loadIntegralMall()
            }
        }
    }


    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_get_integral)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and one ellipsized line so it cannot
        // overlap the side buttons.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, R.color.c4))
        rightView.text = getString(R.string.member_rule_instructions)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener {
            ARouterUtil.navigation(this, "/web/WebViewActivity",
                    "web_param", WebParam(url = ConnectorConfig.RULE_INSTRUCTIONS, title = "积分规则说明"))
        }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // Sizes depend on measured views, so they are computed on the first global layout, and the
        // listener is removed at once so it runs only once.
        clTitle.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                clTitle.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Example: clContent 600 px, clTitle 200 px and 44 dp equal to 132 px at density 3
                // give a peek height of 532 px.
                val peakHeight = clContent.measuredHeight - clTitle.measuredHeight + this@GetIntegralAty.dp2px(44)
                bottomSheetBehavior.peekHeight = peakHeight
                clGoods.minHeight = coordinatorLayout.height - iv1.height
                // The container is revealed after a 100 ms delay, once the peek height and minimum
                // height have been applied.
                coordinatorLayout.postDelayed({
                    coordinatorLayout.visibility = View.VISIBLE
                }, 100)
            }
        })

        viewIndiana.findViewById<RecyclerView>(R.id.rvIndiana).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        viewIndiana.initData(this, memberVm)
        tvGoodsMore.setOnClickListener {
            ARouterUtil.navigation(this, "/member/IntegralGoodsListActivity")
        }
        tvIntegralDetail.setOnClickListener {
            ARouterUtil.navigation(this, "/member/ExperienceIntegralDetailActivity", "VALUE_TYPE", ExperienceIntegralDetailActivity.INTEGRAL_VALUE)
        }
        // Tapping the points value behaves exactly like tapping the detail link.
        tvIntegral.setOnClickListener {
            findViewById<QMUIAlphaTextView>(R.id.tvIntegralDetail).performClick()
        }
    }

    private fun loadIntegralMall() {
        memberVm.loadGoodsRecommendV2().observe(this, androidx.lifecycle.Observer {
            when (it.state) {
                ResourceState.Failure -> onIntegralMallHome(false, null, it.message)
                ResourceState.Success -> onIntegralMallHome(true, it.data, it.message)
                else -> {

                }
            }
        })
    }

    private fun onIntegralMallHome(success: Boolean, recommendations: GoodsRecommendations?, msg: String?) {
        if (null != recommendations && success) {
            rootView.showContent()
            // The goods group is hidden for an empty list, but the adapter is still refreshed, so
            // stale items are replaced.
            groupGoods.visibility = if (recommendations.list.isEmpty()) View.GONE else View.VISIBLE
            integralGoodsAdapter.refreshData(recommendations.list)
        } else {
            rootView.showError()
        }
    }
}
