/*
 * Shows the membership center screen: setup builds a custom top bar and wires clicks that route to
 * other screens, then each onResume asks MemberVm for center info, growth tasks and VIP info and
 * fills the views when each LiveData result arrives. Center info replaces mVipCenterInfoEntity,
 * which the benefits grid, the level-up dialog and the VIP_LEVEL extra all read, and benefitList
 * is shared in place with rightsAdapter. Task results become three pages in vpGrowth with a bound
 * tab indicator. onResume stamps mStartTime, which onPause turns into a viewing-time event.
 */
package cn.welverex.lzm.member.ui

import android.animation.LayoutTransition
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
import androidx.recyclerview.widget.GridLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.MemberCenterGrowthAdapter
import cn.welverex.lzm.member.adapter.MemberCenterGrowthMagicAdapter
import cn.welverex.lzm.member.adapter.RightsAdapter
import cn.welverex.lzm.member.data.bean.TaskEntity
import cn.welverex.lzm.member.ui.dialog.VipUpgradeTipsDialog
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_member_center.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/MemberCenterActivity")
class MemberCenterActivity : BaseActivity() {
    /**
     * Runs before onResume, so memberVm is assigned here before any load uses it; the progress bar
     * shown at the end stays up until the first center-info result arrives.
     */
    override fun setup() {
        setContentView(R.layout.activity_member_center)
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        isFinish = intent.getBooleanExtra("into_type",false)

        // The title is capped at half the screen width and ellipsized to one line, so a long
        // string cannot push into the back button or the right-hand text.
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_vip_center)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c4))
        toolBar.setCenterView(titleView)

        // The back button is 40dp square with 10dp padding on each side, which leaves a 20dp area
        // for the icon while keeping the larger touch target.
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = getString(R.string.mine_vip_level_des)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            // Opens the level description in the web screen; its address includes the
            // url_project_name string resource.
            ARouterUtil.getARouter().build("/web/WebViewActivity")
                .withSerializable("web_param", WebParam(
                    "https://static.example/clause/${getString(R.string.url_project_name)}-lzm-membership-level.html","",true,"会员等级说明",false,false
                )).navigation(this)
        }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If making the bar and status bar transparent throws, the trace is printed and setup
        // carries on with default colours.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar).getRightTextView().setTextColor(resources.getColor(R.color.c4))
        // Sends the current membershipLevel as VIP_LEVEL, or an empty string when it is null or
        // empty, and logs the member_center_level count event.
        tvNextLevel.onClick {
            ARouterUtil.getARouter().build("/member/VipBenefitActivity")
                .withString("VIP_LEVEL",if(mVipCenterInfoEntity.membershipLevel.isNullOrEmpty())"" else mVipCenterInfoEntity.membershipLevel).navigation(this)
            EventCollectUtil.onEventCount(this@MemberCenterActivity, "member_center_level")
        }
        // Benefits are laid out four per row.
        rvRights.layoutManager = GridLayoutManager(this,4)
        rvRights.adapter = rightsAdapter
        tvGetRecord.onClick {
            ARouterUtil.navigation(this@MemberCenterActivity, "/member/BenefitReceiveRecordActivity")
        }
        tvGrowth.onClick {
            ARouterUtil.getARouter().build("/member/ExperienceIntegralDetailActivity")
                .withInt("VALUE_TYPE",ExperienceIntegralDetailActivity.GROWTH_VALUE).navigation(this@MemberCenterActivity)
        }
        // LayoutTransition leaves the CHANGING type off by default; enabling it also animates
        // children of infoLayout whose bounds change for reasons other than being added or
        // removed.
        infoLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        progressBar.show()
    }

    /**
     * Each resume starts new loads, so the screen refreshes after coming back from the routed
     * screens.
     */
    override fun onResume() {
        super.onResume()
        mStartTime = System.currentTimeMillis()
        EventPointModelUtil.loadPushReport(this)
        memberVm.loadVipCenterInfo("1,2,3,4").observe(this,Observer{
            when(it.state){
                ResourceState.Success ->
                    onVipCenterInfo(true,it.data,it.message)
                ResourceState.Failure ->
                    onVipCenterInfo(false,it.data,it.message)
                else -> {

                }
            }
        })
        loadData()
    }

    /**
     * Loads growth tasks and the VIP level summary; each observer updates only on Success and
     * ignores other states.
     */
    private fun loadData() {
        memberVm.loadExperienceIntegralTask(2).observe(this, Observer {
            when(it.state){
                ResourceState.Success ->
                    if (it.data != null){
                        // Cleared first so a repeat result rebuilds the three pages instead of
                        // adding more.
                        taskTotalList.clear()
                        //已完成
                        val finishedTasks = arrayListOf<TaskEntity>()
                        //未完成
                        val pendingTasks = arrayListOf<TaskEntity>()
                        // Page one holds every task with unfinished ones first: newbie unfinished,
                        // common unfinished, then finished ones in the same order. With newbie [A
                        // done, B] and common [C, D done], it becomes [B, C, A, D]. Any isFinished
                        // value other than 1 counts as unfinished.
                        it.data?.newbieTasks?.forEach {
                            if (it.isFinished==1){
                                finishedTasks.add(it)
                            }else{
                                pendingTasks.add(it)
                            }
                        }
                        it.data?.commonTasks?.forEach {
                            if (it.isFinished==1){
                                finishedTasks.add(it)
                            }else{
                                pendingTasks.add(it)
                            }
                        }
                        if (finishedTasks.isNotEmpty()){
                            pendingTasks.addAll(finishedTasks)
                        }
                        taskTotalList.add(pendingTasks)
                        // Pages two and three are the raw common and newbie lists, or empty lists
                        // when absent.
                        taskTotalList.add(it.data?.commonTasks?: arrayListOf())
                        taskTotalList.add(it.data?.newbieTasks?: arrayListOf())
                        // A new adapter is built for each result, and initViewPager rebinds the
                        // indicator to it.
                        taskPageAdapter = MemberCenterGrowthAdapter(this,taskTotalList)
                        vpGrowth.adapter = taskPageAdapter
                        initViewPager()
                    }
            }
        })
        memberVm.loadVipInfo().observe(this,Observer{
            when(it.state){
                ResourceState.Success ->{
                    tvUpgrade.text = "升级 ${it.data?.integralMax}"
                    // The upgrade label is shown only when a next level name exists, so it is
                    // hidden when there is no next level.
                    ViewUtil.showView(tvUpgrade, !it.data?.nextMembershipLevelName.isNullOrEmpty())
                    tvVipLevel.text = it.data?.membershipLevelName
                    // A missing memberLevelId falls back to 1, which takes the default colour.
                    tvVipLevel.setTextColor(vipLevelColor(it.data?.memberLevelId?:1))
                    tvNextLevel.text = if(it.data?.nextMembershipLevelName.isNullOrEmpty()) "" else "下一等级 ${it.data?.nextMembershipLevelName}"
                    tvGrowth.text = "当前成长值 ${it.data?.experience}"
                    it.data?.run{
                        // measuredWidth is 0 until pbBg has been measured, for example when the
                        // result arrives before the first layout, so 315dp is used instead.
                        val width = if (pbBg.measuredWidth>0) pbBg.measuredWidth else dp2px(315)
                        // Fills the bar by the experience-to-integralMax ratio, clamped to 1 so it
                        // never passes the background: experience 150 of 300 on a 630px track
                        // gives 315px.
                        var percentage = (experience.toFloat() / integralMax)
                        if (percentage > 1){
                            percentage = 1f
                        }
                        pbContent.layoutParams.width = (width * percentage).toInt()
                        pbContent.requestLayout()
                    }
                }
            }
        })
    }

    /**
     * Reports the time since the last onResume as the member_center_view_time event.
     */
    override fun onPause() {
        super.onPause()
        val eventTime = System.currentTimeMillis() - mStartTime
        EventCollectUtil.onEventTime(this, "member_center_view_time", eventTime)
    }

    /**
     * Refills benefitList in place because rightsAdapter was built around that same list object;
     * assigning a new list would leave the adapter showing the old one.
     */
    private fun onUpdateVipInfo(){
        benefitList.clear()
        benefitList.addAll(mVipCenterInfoEntity.interests)
        // totalCount comes from interestNum, which the adapter keeps apart from the size of the
        // list.
        rightsAdapter.totalCount = mVipCenterInfoEntity.interestNum
        rightsAdapter.notifyDataSetChanged()
        //升级弹窗展示
        if (mVipCenterInfoEntity.isLevelUp == 1) {
            // Reset before showing so a later refresh of this same entity does not show the dialog
            // again.
            mVipCenterInfoEntity.isLevelUp = 0
            // The dialog gets membershipLevel, or "L" plus memberLevelId when that is null or
            // empty, for example "L3" for level 3.
            VipUpgradeTipsDialog(this, (if (mVipCenterInfoEntity.membershipLevel.isNullOrEmpty()) "L"+mVipCenterInfoEntity.memberLevelId else mVipCenterInfoEntity.membershipLevel)!!).show()
        }
    }

    private fun onVipCenterInfo(success: Boolean, data: VipCenterInfoEntity?, msg: String?) {
        // A failure hides the progress bar too and keeps the info shown before.
        progressBar.hide()
        // A success with null data also keeps the previous info.
        if (success && data != null) {
            mVipCenterInfoEntity = data
            onUpdateVipInfo()
        }
    }

    private fun initViewPager(){
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the tabs across the indicator width, and ViewPagerHelper keeps tab
        // selection and page scrolling in step.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = MemberCenterGrowthMagicAdapter(vpGrowth)
        commonNavigator.isAdjustMode=true
        miGrowth.navigator = commonNavigator
        ViewPagerHelper.bind(miGrowth, vpGrowth)
    }
    private lateinit var memberVm: MemberVm
    /**
     * Assigned only when a task result succeeds, so it is uninitialized until then.
     */
    private lateinit var taskPageAdapter: MemberCenterGrowthAdapter
    //会员中心信息
    private var mVipCenterInfoEntity: VipCenterInfoEntity = VipCenterInfoEntity()

    /**
     * The same list object is passed to rightsAdapter, so it is mutated and never reassigned.
     */
    var benefitList: MutableList<BenefitEntity> = arrayListOf()
    /**
     * Created on first access in setup. Its callback opens the full benefits screen through
     * onMoreRights.
     */
    private val rightsAdapter: RightsAdapter by lazy {
        RightsAdapter(benefitList){
            onMoreRights()
        }
    }

    /**
     * Uses the same route and VIP_LEVEL rule as the next-level click but logs member_center_rights
     * instead.
     */
    fun onMoreRights(){
        ARouterUtil.getARouter().build("/member/VipBenefitActivity")
            .withString("VIP_LEVEL",if(mVipCenterInfoEntity.membershipLevel.isNullOrEmpty())"" else mVipCenterInfoEntity.membershipLevel).navigation(this)
        EventCollectUtil.onEventCount(this, "member_center_rights")
    }

    /**
     * Holds exactly three pages after each successful task load: sorted all tasks, common tasks
     * and newbie tasks.
     */
    private val taskTotalList: MutableList<MutableList<TaskEntity>> = mutableListOf()

    private var mStartTime: Long = 0

    private var isFinish =false

    /**
     * Maps levels 2 to 6 to their own opaque ARGB colours; any other value, including 1, gets the
     * default. The literals are Long because they exceed Int range, and toInt keeps the same 32
     * bits as the colour int.
     */
    private fun vipLevelColor(vipLevel:Int):Int{
        return when(vipLevel){
            2 -> 0xFFB4521A
            3 -> 0xFF365992
            4 -> 0xFFF09100
            5 -> 0xFFF24950
            6 -> 0xFF383941
            else -> 0xFF31525B
        }.toInt()
    }
}
