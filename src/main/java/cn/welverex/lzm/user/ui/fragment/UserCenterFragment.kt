/*
 * Builds the signed-in user's "mine" screen, routed at /user/mine. initView wires click listeners
 * that open other screens by route, shows the cached avatar and company, reports the push client
 * id, then calls initData. The resume hook calls initData again, so each refresh reloads the
 * message dot, nickname, company and identity status, VIP card and order counts. Most data arrives
 * as LiveData from UserVm or MemberInfoService, observed with this fragment as lifecycle owner,
 * and views change only on Success. authenBean is filled by the identity load and read by the
 * identity row's click; EventBus "getui" events and the camera permission callback re-enter the
 * fragment from outside.
 */
package cn.welverex.lzm.user.ui.fragment

import android.Manifest
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.member.service.MemberInfoService
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.fragment_user_center_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import kotlin.math.abs
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/mine")
class UserCenterFragment : LateInitFragment() {

    companion object {
        private const val CAMERA_PERMISSION = 1
    }

    private val userVm: UserVm by lazy {
        ViewModelProviders.of(this).get(UserVm::class.java)
    }

    /**
     * Null until loadIdentityAuthentication succeeds; the identity row's click reads it to pick a
     * route.
     */
    private var authenBean: IdentifyAuthenBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_center_layout
    }

    override fun loadData() {
        // Only switches to the content state; the actual loading happens in initView and initData.
        showContent()
    }

    override fun initView() {
        val settingClick = View.OnClickListener { ARouterUtil.navigation(it.context, "/user/settings") }

        /* 设置设置 */
        settingClick.let {
            ivSetting.setOnClickListener(it)
            setting.setOnClickListener(it)
        }

        val msgClick = View.OnClickListener { ARouterUtil.navigation(requireActivity(), "/user/MsgCenterActivity") }

        /* 设置消息 */
        iv_msg.setOnClickListener(msgClick)
        ivMsg.setOnClickListener(msgClick)

        /* 我的订单 */
        rlMyOrder.setOnClickListener { jumpToOrderList(0) }

        /* 订单状态 */
        llWaitPay.setOnClickListener { jumpToOrderList(1) }
        llWaitSend.setOnClickListener { jumpToOrderList(2) }
        llWaitReceive.setOnClickListener { jumpToOrderList(3) }
        llOrderAll.setOnClickListener { jumpToOrderList(0) }

        /* 我的优惠券 */
        rlMyCoupons.setOnClickListener { ARouterUtil.navigation(context, "/ec/MyCouponActivity") }

        /* 企业认证 */
        rlCompanyCertification.setOnClickListener { ARouterUtil.navigation(activity, "/user/CompanyIdentifyActivity") }

        /* 点击公司名进入企业认证 */
        tvCompanyName.setOnClickListener { rlCompanyCertification.performClick() }

        /* 实名认证 */
        rlIdentityAuthen.setOnClickListener {
            // A click before the identity request succeeds sees a null authenBean, so it goes to
            // the unauthenticated screen.
            ARouterUtil.navigation(activity, if (authenBean?.isAuthenticated == true) "/user/IdentifyAuthenActivity" else "/user/IdentifyUnauthenActivity")
        }

        /* 活动报名 */
        rlMineMyacts.setOnClickListener { ARouterUtil.navigation(activity, "/discovery/MineActsActivity") }

        /* 访客邀请 点击事件 */
        rlVisitorInvite.setOnClickListener { ARouterUtil.navigation(activity, "/user/VisitorInviteActivity") }

        /* 会员俱乐部 */
        tvIntegralKey.setOnClickListener {
            ARouterUtil.navigation(activity, "/member/IntegralMallActivity", "into_type", false)
            EventCollectUtil.onEventCount(context, "user_points_store_entrance")
        }
        // Tapping the points value reuses the points label's handler, so navigation and event
        // counting happen once in one place.
        tvIntegralValue.setOnClickListener { tvIntegralKey.performClick() }

        lzmVipLineView.setOnClickListener {
            ARouterUtil.navigation(activity, "/member/MemberCenterActivity")
            EventCollectUtil.onEventCount(context, "member_center")
        }

        /* 跳转我的信息 */
        ivAvatar.setOnClickListener { ARouterUtil.navigation(activity, "/user/MyInfoActivity") }

        /* 企业服务 */
        rlCompanyService.setOnClickListener {
            val token = ITokenProviderHelper.getToken()
            // The web page URL is the base URL plus "/cs/?token=" and the current token, read at
            // click time rather than when the view is built.
            requireActivity().let { ARouterUtil.getARouter().build("/web/WebViewActivity")
                    .withSerializable("web_param", WebParam(UrlManager.getBaseUrl() + "/cs/?token=" + token, "", true, "企业服务", false, true)).navigation(it) }
        }

        /* 通讯录 */
        rlContact.setOnClickListener { ARouterUtil.navigation(activity, "/user/ContactListActivity") }

        /* 意见反馈 */
        rlFeedback.setOnClickListener { ARouterUtil.navigation(activity, "/user/FeedBackActivity") }

        tvGoCheck.setOnClickListener { ARouterUtil.navigation(activity, "/member/MemberCenterActivity") }
        rlMineMyacts.setOnClickListener { ARouterUtil.navigation(context, "/discovery/MineActsActivity") }
        mine_comment_rl.setOnClickListener { ARouterUtil.navigation(context, "/discovery/MineCommentActivity") }


        ivScan.setOnClickListener {
            EventCollectUtil.onEventCount(context, "scan_qr_code_entrance")
            scanCode()
        }
        // Shows the cached avatar at once; initData loads it again on each refresh.
        ivAvatar.loadHeadImg(SpAccessor.getAvatar())

        setCompanyInfo()


        // 将推送Cid上报至服务器
        val notificationService = ARouterUtil.navigation("/push/NotificationService") as NotificationService?
        notificationService?.run {
            // The observer is empty: the report is started by observing the returned LiveData, and
            // its result is not used. Nothing is reported when the service lookup returns null.
            userVm.reportCid(this.getPushId()).observe(this@UserCenterFragment, Observer { })
        }

        // initView ends with a full refresh, so the first display and later resumes take the same
        // path.
        initData()

    }

    override fun resume() {
        initData()
    }

    private fun initData() {

        // Reapplied on every refresh so the light status bar mode is restored when the screen
        // comes back.
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())

        // 消息点显示
        showMsgDot()

        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        tvNickName.setName(SpAccessor.getUserName())

        loadCompanyStatus()
        loadIdentityAuthentication()

        loadVipInfo()

        requestOrderNum()
    }

    private fun requestOrderNum() {
        userVm.getOrderNum().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                // On Success, data is assumed non-null; a null payload would throw here.
                val data = it.data!!
                dv_mine_unpaid.setTipsCount(data.unpaidNum)
                dv_mine_unsent.setTipsCount(data.unSentNum)
                dv_mine_unreceive.setTipsCount(data.unReceivedNum)
            }
        })
    }

    private fun showMsgDot() {
        // Both message icons take the same flag, one in the legacy header and one in the VIP
        // layout.
        ivMsg.setIsShow(PushServiceHelper.hasNewMsg)
        iv_msg.setIsShow(PushServiceHelper.hasNewMsg)
        // Tells other EventBus subscribers that the dot state may have changed.
        EventBus.getDefault().post(DotChangedEvt())
    }

    private fun loadVipInfo() {
        // A null result means no member service could be found; the legacy header is then shown
        // and the VIP card stays hidden.
        val memberInfoService = ARouterUtil.navigation("/member/MemberInfoServiceImpl") as MemberInfoService?

        if(memberInfoService == null) { // 未取到会员中心信息
            legacy_user_center_head.visibility = View.VISIBLE
            vip_card_layout.visibility = View.GONE
            iv_avatar.loadHeadImg(SpAccessor.getAvatar())
        }else{
            legacy_user_center_head.visibility = View.GONE
            vip_card_layout.visibility = View.VISIBLE

            memberInfoService.vipInfo.observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    val data = it.data!!

                    tvIntegralValue.text = "${data.points}"
                    lzmVipLineView.setData(data.integralMax, data.experience)
                    ivVipLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(data.membershipLevel))
                    vip_card_layout.setBackgroundResource(VipLevelImgUtils.getVipLevelBgImg(data.membershipLevel))
                    val format = "距离下一等级还需要 %d 成长值"

                    // abs keeps the number non-negative, e.g. integralMax 1000 and experience 640
                    // give "距离下一等级还需要 360 成长值".
                    val gap = String.format(format, abs(data.integralMax - data.experience))
                    val spanString = SpannableString(gap).apply{
                        // The bold span runs from just after "要" up to "成", covering the number
                        // and its surrounding spaces; with a non-negative number, only digits fall
                        // between those two characters.
                        setSpan(StyleSpan(Typeface.BOLD), 1 + gap.indexOf("要"), gap.indexOf("成"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    tvGrowthGap.text = spanString
                }
            })

        }

    }

    private fun loadCompanyStatus() {
        userVm.getCompanies().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                // The payload is ignored: on success the labels are rebuilt from UserDbUtil, so
                // they show what the local store holds at that moment.
                setCompanyInfo()
            }
        })
    }

    private fun loadIdentityAuthentication() {
        userVm.getIdentifyAuth().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val data = it.data!!
                    authenBean = data
                    // Resource id 0 clears the warning icon for an authenticated user.
                    iv_identify_status.setImageResource(if (data.isAuthenticated) 0 else R.mipmap.mine_authenticate_warning)
                    tv_identity_status_no.text = if (data.isAuthenticated) "已认证" else "未认证"
                }
                ResourceState.Failure -> {
                    // On failure the row shows the unauthenticated state, while authenBean keeps
                    // any earlier value.
                    iv_identify_status.setImageResource( R.mipmap.mine_authenticate_warning)
                    tv_identity_status_no.text =  "未认证"
                }
                else -> {
                }
            }
        })
    }

    private fun setCompanyInfo() {
        // Defaults used when no company is marked default, including an empty list.
        var company = "您还没有加入公司"
        var hasAuth = false

        val companies = UserDbUtil.loadCompanies()

        for (com in companies) {
            // Any default company counts as "已认证"; if several are default, the last one in the
            // list sets the name.
            if (com.isDefault) {
                company = com.companyName
                hasAuth = true
            }
        }
        tv_authen_status.text = if (hasAuth) "已认证" else "未认证"
        // 0 clears the icon; the warning shows only when no default company was found.
        iv_authen_status.setImageResource(if (!hasAuth) R.mipmap.mine_authenticate_warning else 0)

        tvCompanyName.text = company
        // Both the VIP card and the legacy header show the same company text.
        tv_company_name.text = company
    }

    private fun jumpToOrderList(type: Int) {
        // Skips navigation when the fragment has no context.
        context?.apply {
            val toBuilder = ARouterUtil.getARouter().build("/ec/OrderListActivity")
            // Type codes follow the listeners above: 0 all orders, 1 waiting for payment, 2
            // waiting for shipment, 3 waiting for receipt.
            toBuilder.withInt("type", type)
            toBuilder.navigation(this)
        }
    }

    override fun useEvent(): Boolean {
        // Kept true because onMessageEvent below is an EventBus subscriber.
        return true
    }

    /**
     * EasyPermissions calls this method after CAMERA_PERMISSION is granted, so the scan that was
     * blocked earlier runs again without another tap.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION)
    override fun requestPermissions() {
        scanCode()
    }

    /**
     * 扫码
     */
    private fun scanCode() {
        val perms = arrayOf(Manifest.permission.CAMERA)
        // If the permission is already held, the scanner opens at once; otherwise the request goes
        // out, and a grant comes back through requestPermissions.
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            ARouterUtil.navigation(activity, "/connector/scan_qr")
        } else {
            EasyPermissions.requestPermissions(this, "应用需要相机权限才能正常运行", CAMERA_PERMISSION, *perms);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        if ("getui" == event.action) {
            // Touches the dot views only while the view exists and content is showing, because
            // events can arrive on the main thread at any time.
            if (!onDestroyView && isShowContent) {
                ivMsg.setIsShow(PushServiceHelper.hasNewMsg)
                iv_msg.setIsShow(PushServiceHelper.hasNewMsg)
            }
        }
    }

}
