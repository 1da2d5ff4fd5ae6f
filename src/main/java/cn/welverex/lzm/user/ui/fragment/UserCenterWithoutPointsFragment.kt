package cn.welverex.lzm.user.ui.fragment

import android.Manifest
import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.connector.widget.NickNameTextView
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.UserCenterMenuAdapter
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/mine_without_points")
class UserCenterWithoutPointsFragment : LateInitFragment() {

    companion object {
        private const val CAMERA_PERMISSION = 1
    }

    private val groupList = mutableListOf<MenuGroup>()
    private val userVm: UserVm by lazy {
        ViewModelProviders.of(this).get(UserVm::class.java)
    }
    private val menuAdapter = UserCenterMenuAdapter(groupList)
    private var membershipLevel = ""

    override fun getLayoutId(): Int = R.layout.fragment_user_center_layout_without_points

    override fun onResume() {
        super.onResume()
        // 点亮状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
    }

    override fun loadData() {
        showContent()
        initData(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadMenuData(true)
    }

    override fun initView() {
        //点击去设置
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnSetting).onClick {
            ARouterUtil.navigation("/user/settings")
        }
        val ivAvatar = requireView().findViewById<QMUIRadiusImageView>(R.id.ivAvatar)
        //点击头像
        ivAvatar.onClick {
            ARouterUtil.navigation(activity, "/user/MyInfoActivity")
        }
        requireView().findViewById<ConstraintLayout>(R.id.clUser).onClick {
            ivAvatar.performClick()
        }
        //点击公司名称
        val tvCompanyName = requireView().findViewById<TextView>(R.id.tvCompanyName)
        tvCompanyName.onClick {
            ARouterUtil.navigation(activity, "/user/CompanyIdentifyActivity")
        }
        loadHeadImg(ivAvatar, SpAccessor.getAvatar())
        setCompanyInfo()
        //refresh Push ID
        val notificationService = ARouterUtil.navigation("/push/NotificationService") as NotificationService?
        notificationService?.let {
            userVm.reportCid(it.getPushId()).observe(this, Observer { })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@UserCenterWithoutPointsFragment.context)
            adapter = menuAdapter
        }
        initAvatar()
    }

    override fun resume() {
        initData(false)
        initAvatar()
        QMUIStatusBarHelper.setStatusBarDarkMode(requireActivity())
    }



    private fun initAvatar() {
        //显示信息提示
        showMsgDot()
        // 加载头像
        val ivAvatar = requireView().findViewById<QMUIRadiusImageView>(R.id.ivAvatar)
        loadHeadImg(ivAvatar, SpAccessor.getAvatar())
        requireView().findViewById<NickNameTextView>(R.id.tvNickName).setName(SpAccessor.getUserName())

    }

    private fun initData(useCache: Boolean) {
        loadCompanyStatus()
        loadUserCenterData()
        loadMenuData(useCache)
    }

    private fun loadUserCenterData() {

        userVm.getIdentifyAuth().observe(this, Observer<Resource<IdentifyAuthenBean>> {
            if (it.state == ResourceState.Success) {
                onIdentityAuth(it.data)
            }
        })
        userVm.getOrderNum().observe(this, Observer<Resource<OrderNumBean>> {
            if (it.state == ResourceState.Success) {
                onOrder(it.data)
            }
        })
    }

    private fun loadMenuData(useCache: Boolean) {
        userVm.getUserCenterMenu(useCache = useCache).observe(this, Observer<Resource<Map<String, List<MenuGroup>>>> {
            if (it.state == ResourceState.Success) {
                onMenuData(it.data?.get("list"))
                menuAdapter.clearSet()
                menuAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun onOrder(orderNumBean: OrderNumBean?) {
        menuAdapter.setOrderModel(orderNumBean)
    }

    private fun onIdentityAuth(identityAuthenBean: IdentifyAuthenBean?) {
        menuAdapter.setIdentityAuth(identityAuthenBean)
    }


    private fun onMenuData(list: List<MenuGroup>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        groupList.clear()
        groupList.addAll(list)
    }

    private fun showMsgDot() {
        showMessage()
        // 更新消息小红点
        EventBus.getDefault().post(DotChangedEvt())
    }

    private fun loadCompanyStatus() {
        // 根据公司列表交互结果刷新ui
        userVm.getCompanies().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                showContent()
                setCompanyInfo()
            }
        })
    }

    private fun setCompanyInfo() {
        var companyName = "您还没有加入公司"
        val itemCompanies = UserDbUtil.loadCompanies()
        for (itemCompany in itemCompanies) {
            if (itemCompany.isDefault) {
                companyName = itemCompany.companyName
            }
        }
        requireView().findViewById<TextView>(R.id.tvCompanyName).text = companyName
    }

    @AfterPermissionGranted(CAMERA_PERMISSION)
    override fun requestPermissions() {
        scanCode()
    }

    //扫码
    private fun scanCode() {
        val perms = arrayOf(Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            ARouterUtil.navigation(activity, "/connector/scan_qr")
        } else {
            EasyPermissions.requestPermissions(this, "应用需要相机权限才能正常运行", CAMERA_PERMISSION, *perms)
        }
    }

    override fun useEvent(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        if ("getui" == event.action) {
            if (!onDestroyView && isShowContent)
                showMessage()
        }
    }

    private fun showMessage() {
        menuAdapter.messageNotify()
    }

}
