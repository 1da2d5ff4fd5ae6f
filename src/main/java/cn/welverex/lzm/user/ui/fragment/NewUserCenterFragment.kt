package cn.welverex.lzm.user.ui.fragment

import android.Manifest
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.connector.member.service.MemberInfoService
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.UserCenterMenuAdapter
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.ui.vm.UserVm
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan
import com.qmuiteam.qmui.span.QMUIMarginImageSpan
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.fragment_user_center_layout_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import kotlin.math.abs
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * @des  个人中心首页
 */
@Route(path = "/user/mine_ces")
class NewUserCenterFragment : LateInitFragment() {

    companion object {
        private const val CAMERA_PERMISSION = 1
    }

    private val userVm: UserVm by lazy {
        ViewModelProviders.of(this).get(UserVm::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_user_center_layout_new

    private val groupList: MutableList<MenuGroup> = mutableListOf()
    private val menuAdapter: UserCenterMenuAdapter = UserCenterMenuAdapter(groupList)
    private var membershipLevel = ""

    override fun onResume() {
        super.onResume()
        //设置状态栏字体为深色
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
    }

    override fun loadData() {
        showContent()
        initData(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu is requested from cache before the view exists. The adapter is created at field
        // init, so groupList can already be filled by the time recyclerView is attached.
        loadMenuData(true)
    }

    override fun initView() {
        btnSetting.onClick {
            ARouterUtil.navigation("/user/settings")
        }
        btnMessage.onClick {
            ARouterUtil.navigation(requireActivity(), "/user/MsgCenterActivity")
        }
        layoutPointsMall.onClick {
            ARouterUtil.navigation(
                activity,
                "/member/IntegralMallActivity",
                "into_type",
                false
            )
            EventCollectUtil.onEventCount(context, "user_points_store_entrance")
        }
        // Forwards to the points mall container so navigation and event counting live in one
        // place.
        tvIntegralKey.onClick {
            layoutPointsMall.performClick()
        }
        tvIntegralValue.onClick {
            layoutPointsMall.performClick()
        }
        layoutMemberCenter.onClick {
            ARouterUtil.navigation(activity, "/member/MemberCenterActivity")
            EventCollectUtil.onEventCount(context, "member_center")
        }
        // Forwards to the member center container so its navigation and event counting are reused.
        vGrowth.onClick {
            layoutMemberCenter.performClick()
        }
        ivVipLevel.onClick {
            layoutMemberCenter.performClick()
        }
        ivAvatar.onClick {
            ARouterUtil.navigation(activity, "/user/MyInfoActivity")
        }
        tvGoCheck.onClick {
            activity?.let {
                ARouterUtil.getARouter()
                    .build("/member/GetIntegralAty")
                    .withBoolean("sign_key", true)
                    .navigation(it)
            }
        }
        tvCompanyName.onClick {
            ARouterUtil.navigation(activity, "/user/CompanyIdentifyActivity")
        }
        btnScanner.onClick {
            EventCollectUtil.onEventCount(context, "scan_qr_code_entrance")
            scanCode()
        }

        //会员等级权益
        layoutMemberRight.onClick{
            activity?.let {
                ARouterUtil.getARouter()
                    .build("/member/VipBenefitActivity")
                    .withString("VIP_LEVEL", membershipLevel)
                    .navigation(it)
            }
        }

        //设置头像
        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        //公司信息
        setCompanyInfo()
        //上报个推信息
        (ARouterUtil.navigation("/push/NotificationService") as NotificationService?)?.let {
            userVm.reportCid(it.getPushId())
                .observe(this, Observer { })
        }
        //菜单
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = menuAdapter
        //头像，姓名，未读消息
        initAvatar()
    }

    override fun resume() {
        initData(false)
        //头像，姓名，未读消息
        initAvatar()
    }

    private fun initAvatar() {
        showMsgDot()
        //设置头像
        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        //设置昵称
        tvNickName.setName(SpAccessor.getUserName())
    }

    /**
     * loadData passes true to allow the cached menu, while resume passes false so that returning
     * to the page refetches it.
     */
    private fun initData(useCache: Boolean) {
        //公司信息
        loadCompanyStatus()
        //用户中心
        loadUserCenterData()
        //菜单
        loadMenuData(useCache)
    }

    /**
     * 用户中心
     */
    private fun loadUserCenterData() {
        //我的认证状态
        userVm.getIdentifyAuth().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                onIdentityAuth(it.data)
            }
        })
        //首页订单
        userVm.getOrderNumV2().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                onOrder(it.data)
            }
        })
        val memberInfoService = ARouterUtil.navigation("/member/MemberInfoServiceImpl") as MemberInfoService?
        //积分
        memberInfoService?.let {
            it.vipInfo?.observe(this, Observer { result ->
                if (result.state == ResourceState.Success) {
                    onVipInfo(result.data)
                }
            })
        }

        //签到
        memberInfoService?.let {
            it.vipCenterInfo?.observe(this, Observer { result ->
                if (result.state == ResourceState.Success) {
                    result.data?.let {
                        // A value of 1 means today's sign-in is done, so the button offers earning
                        // points instead.
                        if (it.isSignedIn == 1) {
                            tvGoCheck.text = "赚积分"
                        } else {
                            // Shows the points for the next sign-in: signTimes is used as the
                            // index into signList, so with signTimes = 2 the third entry's points
                            // appear, as in "签到@+5". When signTimes has reached the end of the
                            // list, 0 is shown. The "@" is a placeholder that the image span below
                            // covers.
                            val checkStr = "签到@+${if (it.signTimes < it.signList.size) it.signList[it.signTimes].points else 0}"
                            val spanText = SpannableString(checkStr)
                            val drawable =
                                resources.getDrawable(R.mipmap.user_icon_user_center_sign_point)
                            // An ImageSpan draws using the drawable's bounds, and unset bounds are
                            // empty, so without this the icon would not appear.
                            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                            val imageSpan = QMUIMarginImageSpan(drawable, QMUIAlignMiddleImageSpan.ALIGN_MIDDLE, dp2px(requireContext(),2), dp2px(requireContext(),2))
                            // The span covers only the single "@" character. "签到" and the points
                            // number contain no "@", so indexOf finds the placeholder.
                            spanText.setSpan(
                                imageSpan,
                                checkStr.indexOf("@"),
                                checkStr.indexOf("@") + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tvGoCheck.text = spanText
                        }
                    }

                }
            })
        }
    }

    /**
     * 菜单list
     */
    private fun loadMenuData(useCache: Boolean) {
        userVm.getUserCenterMenu(useCache = useCache).observe(this, Observer {
            if (it.state == ResourceState.Success) {
                onMenuData(it.data?.get("list"))
                menuAdapter.clearSet()
                menuAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * 订单数量 model
     */
    private fun onOrder(orderNumBean: OrderNumBean?) {
        menuAdapter.setOrderModel(orderNumBean)
    }

    /**
     * 我的认证状态
     */
    private fun onIdentityAuth(identityAuthenBean: IdentifyAuthenBean?) {
        menuAdapter.setIdentityAuth(identityAuthenBean)
    }

    /**
     * 菜单List
     */
    private fun onMenuData(list: List<MenuGroup>?) {
        // A null or empty result leaves the previous groups in place, so the menu is not blanked.
        // The list is changed in place rather than replaced, because menuAdapter was built with
        // this same groupList.
        if (list.isNullOrEmpty()) {
            return
        }
        groupList.clear()
        groupList.addAll(list)
    }

    /**
     * 更新消息红点
     */
    private fun showMsgDot() {
        showMessage()
        EventBus.getDefault().post(DotChangedEvt())
    }

    /**
     * VIP信息
     */
    private fun onVipInfo(vipInfo: VipInfoEntity?) {
        if (null == vipInfo) {
            return
        }
        membershipLevel = vipInfo.membershipLevel
        tvIntegralValue.text = "${vipInfo.points}"
        // With no next level there is no target, so only the current experience is shown, without
        // "/max".
        tvExpProcess.text = if (vipInfo.nextMembershipLevelName.isNullOrEmpty()) {
            "当前成长值：${vipInfo.experience}"
        } else {
            "当前成长值：${vipInfo.experience}/${vipInfo.integralMax}"
        }
        tvExpTip.text = if (vipInfo.nextMembershipLevelName.isNullOrEmpty()) {
            ""
        } else {
            "距离下一等级还需${abs(vipInfo.integralMax - vipInfo.experience)}成长值"
        }
        ivVipLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(vipInfo.membershipLevel))
        val progress = vipInfo.experience.toFloat() / vipInfo.integralMax
        //设置进度条
        pbContent.layoutParams.run {
            // Progress is capped at 1.0 so the bar never grows wider than its background. For
            // example, experience 300 of integralMax 1000 on a 600px pbBg gives 180px. Before pbBg
            // has been measured, measuredWidth is 0 and so is this width.
            width = (pbBg.measuredWidth * (if (progress > 1.0f) 1.0f else progress)).toInt()
        }
    }

    /**
     * 公司状态
     */
    private fun loadCompanyStatus() {
        //默认公司
        userVm.getCompanies().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                showContent()
                setCompanyInfo()
            }
        })
    }

    /**
     * 设置默认公司信息
     */
    private fun setCompanyInfo() {
        var defaultCompanyName = "您还没有加入公司"
        val companies = UserDbUtil.loadCompanies()
        // The loop never breaks, so if several companies are marked default the last one wins. If
        // none is, the "not joined" text stays.
        for (company in companies) {
            if (company.isDefault) {
                defaultCompanyName = company.companyName
            }
        }
        tvCompanyName.text = defaultCompanyName
    }

    /**
     * EasyPermissions calls this again once the request with code CAMERA_PERMISSION is granted, so
     * scanCode now takes the navigation branch.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION)
    override fun requestPermissions() {
        scanCode()
    }

    private fun scanCode() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(requireContext(), *permissions)) {
            ARouterUtil.navigation(activity, "/connector/scan_qr")
        } else {
            // The request code must stay equal to CAMERA_PERMISSION, or the
            // @AfterPermissionGranted callback will not fire.
            EasyPermissions.requestPermissions(
                this, "应用需要相机权限才能正常运行",
                CAMERA_PERMISSION, *permissions
            )
        }
    }

    /**
     * 消息
     */
    private fun showMessage() {
        val count = PushServiceHelper.getAllUnreadCount()
        flMessageCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Counts above 99 show as "99", for example 150 shows "99". A zero count hides the badge
        // entirely.
        tvMessageCount.text = if (count > 99) "99" else "$count"
    }

    /**
     * 注册 EventBus
     */
    override fun useEvent(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        if ("getui" == event.action) {
            //收到新的getui，刷新未读消息数
            if (!onDestroyView && isShowContent) {
                showMessage()
            }
        }
    }
}
