/*
 * Runs the app's launch flow. onCreate goes fullscreen and registers for network changes. setup
 * either sends a user who has not agreed to the protocols to the guide screen, when the config
 * asks for one, or enters initView. initView checks login in a main-thread coroutine, may show the
 * splash fragment for 1.5 s, then swaps in the main fragment once the activity is resumed and
 * starts the launch-ad fetch and the update check. Later launches through the companion builders
 * arrive in onNewIntent, where boolean extras pick exit, logout, content, tab or share handling,
 * and logout is throttled by lastLogoutTime.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.app.AppProxy
import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.event.RefreshTokenFailed
import cn.welverex.lzm.common.net.NetStateChangeObserver
import cn.welverex.lzm.common.net.NetworkStatusCallback
import cn.welverex.lzm.common.net.NetworkType
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.scaffold.ui.fragment.SplashFragment
import cn.welverex.lzm.scaffold.ui.vm.MainVm
import cn.welverex.lzm.scaffold.util.FileUtl

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.system.exitProcess

@Route(path = "/scaffold/index")
class MainActivity : BaseActivity(), NetStateChangeObserver {

    /**
     * Resolved on first access, so the ViewModel lookup runs after construction rather than during
     * it.
     */
    private val mainVm by lazy { ViewModelProviders.of(this).get(MainVm::class.java) }


    private val fragmentManagerLazy by lazy { supportFragmentManager }
    private val startUpConfig: StartUpConfig by lazy { StartUpConfig.impl }
    private val splashFragment = SplashFragment()
    /**
     * Evaluated at construction, which forces the lazy startUpConfig here, so StartUpConfig.impl
     * must already be set before this activity is instantiated.
     */
    private val mainFragment: BaseMainFragment = startUpConfig.mainFragment
            ?: MainFragment()

    /**
     * Reassigned on every initView call, so each fallback re-entry through onNewIntent builds and
     * starts a new proxy.
     */
    private lateinit var appProxy: IAppLifeCycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // 隐藏状态栏，全屏显示
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 调整状态栏
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        super.onCreate(savedInstanceState)
        // Stored in the companion so it outlives this instance, and restamped on each creation.
        startTime = System.currentTimeMillis()
        // Paired with the unregister call in onDestroy; while registered, onNetConnected
        // reconfigures the OSS domain.
        NetworkStatusCallback.registerObserver(this)
    }

    override fun setup() {

        setTheme(R.style.MainActivityStyleNormal)
        setContentView(R.layout.activity_main)

        val agreed = SpAccessor.getBool("USER_AGREE_ALL_PROTOCOL", false)
        val showGuide = startUpConfig.showGuide()
        // The guide is shown only when both conditions hold, so agreed=false with showGuide=false
        // still goes straight to initView.
        if (!agreed && showGuide) {
            // initView is not reached on this branch, so the splash drawable stays as the window
            // background.
            window.decorView.setBackgroundResource(R.drawable.splash)
            GuideActivity.lunch(this)

        } else {
            initView()
            //注册推送统计
            EventPointModelUtil.loadPushReport(this)
            // 处理分享跳转
            handleShareJump(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Extras are checked in this order and every branch returns or ends the process, so only
        // the first match acts; an intent carrying both logout and goHome only logs out.
        if (intent?.getBooleanExtra("exit", false) == true) {
            super.onBackPressed()
            finishAffinity()
            exitProcess(0)
        }
        if (intent?.getBooleanExtra("logout", false) == true) {
            logout()
            return
        }
        if (intent?.getBooleanExtra("showContent", false) == true) {
            showMainContent()
            return
        }
        if (intent?.getBooleanExtra("goHome", false) == true) {
            showMainContent()
            mainFragment.goHome()
            return
        }
        if (intent?.getBooleanExtra("goMine", false) == true) {
            showMainContent()
            mainFragment.goMine()
            return
        }
        if (intent?.getBooleanExtra(MAIN_PAGE_SHARE_KEY, false) == true) {
            handleShareJump(intent)
            return
        }

        // A plain re-launch clears adFlag so takeSomeTimeOff skips the splash fragment, then
        // reruns the login check.
        adFlag = false
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkStatusCallback.unRegisterObserver(this)
    }

    private fun handleShareJump(intent: Intent?) {
        // The string extras are read only when the share flag is true; any missing one reaches
        // onShareJump as null.
        if (intent?.getBooleanExtra(MAIN_PAGE_SHARE_KEY, false) == true) {
            // 分享跳转
            val currId = intent.getStringExtra(SHARE_ID)
            val type = intent.getStringExtra(SHARE_JUMP_TYPE)
            val shopType = intent.getStringExtra(SHARE_SHOP_TYPE)
            val shareText = intent.getStringExtra(SHARE_INFO_URL)

            RouterJumpUtil.onShareJump(this, type, currId, shopType, shareText)
        }
    }

    private fun initView() {
        appProxy = AppProxy(application)
        appProxy.onCreate(application)

        // Main.immediate runs the block without re-posting when already on the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            if (!mainVm.hasLogin()) {
                toLogin()
            } else {
                takeSomeTimeOff()
                showMainContent()
            }
        }

        // Runs right after launching the coroutine, without waiting for the login branch.
        initOssDomain()
    }

    private suspend fun refreshToken(): Pair<String, String> {
        // Runs the ViewModel's refresh on the IO dispatcher and hands its pair back to the
        // suspended caller.
        return withContext(Dispatchers.IO) {
            mainVm.refreshToken()
        }
    }

    private suspend fun takeSomeTimeOff() = withContext(Dispatchers.Default) {
        // The splash fragment is added only when a saved splash file exists and adFlag is still
        // true, then the 1500 ms delay holds back showMainContent; with no file this returns at
        // once.
        if (FileUtl.getSplashFile(this@MainActivity).exists() && adFlag) {
            withContext(Dispatchers.Main) {
                val fragmentTransaction = fragmentManagerLazy.beginTransaction()
                fragmentTransaction.add(R.id.flMainContainer, splashFragment)
                fragmentTransaction.commit()
            }
            delay(1500)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTokenFailed(event: RefreshTokenFailed) {
        val topActivity = AppUtils.getTopActivity()
        // The match is on the simple class name, so any activity named LoginActivity suppresses
        // the logout.
        if (topActivity != null && topActivity.javaClass.simpleName == "LoginActivity") {
            // 用户在登陆界面时，不需要进行操作
        } else {
            // 执行退出操作
            if (event.message.isNotEmpty()) {
                toast(event.message)
            }
            logout()
        }
    }

    private fun showMainContent() {
        // Undoes the fullscreen window and splash background set during launch before the main
        // fragment appears.
        window.decorView.setBackgroundResource(R.color.translucent)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        val showMainFragment = Runnable {
            // The tag is always MainFragment's simple name, even when the config supplies another
            // fragment class, so the lookup finds whatever was added under that tag.
            val mainFragmentClassName = MainFragment::class.java.simpleName
            val oldFragment = fragmentManagerLazy.findFragmentByTag(mainFragmentClassName)
            // The fragment is replaced only when the tagged fragment is not this instance, and
            // commitNow applies the change synchronously.
            if (oldFragment != mainFragment) {
                val fragmentTransaction = fragmentManagerLazy.beginTransaction()
                oldFragment?.apply { fragmentTransaction.remove(this) }
                fragmentTransaction.replace(R.id.flMainContainer, mainFragment, mainFragmentClassName)
                fragmentTransaction.commitNow()
            }
        }
        // Fragment transactions wait for RESUMED; the observer removes itself on the first
        // onResume, or on onPause, in which case this call never shows the fragment.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showMainFragment.run()
        } else {
            // 监听生命周期
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    lifecycle.removeObserver(this)
                    showMainFragment.run()
                }

                override fun onPause(owner: LifecycleOwner) {
                    lifecycle.removeObserver(this)
                }
            })
        }
        // 获取启动广告页
        startUpConfig.fetchLaunchAd { fetchLaunchAd() }
        startUpConfig.checkUpdate(this) {
            // 检查更新
            AppUpdateServiceUtils.checkUpdate(this, 1, false, "home")
        }
    }

    private fun fetchLaunchAd() {
        // 获取启动广告页
        mainVm.fetchLaunchAd().observe(this, Observer { resource ->
            if (!(resource.data as? List<*>).isNullOrEmpty()) {
                // 下载并保存广告图片
                GlobalScope.launch {
                    saveLaunchAdImage(this@MainActivity, resource)
                }
            }
        })
    }


    private var backPressTime: Long = 0L
    override fun onBackPressed() {
        val currTime = System.currentTimeMillis()
        // Two presses within 2000 ms exit. A press at t=0 shows the tip, a press at t=1500 exits,
        // and a lone press at t=2500 only re-arms the timer.
        if (currTime - backPressTime < 2000) {
            super.onBackPressed()
        } else {
            backPressTime = currTime
            TipManager.showToast(this, "再次点击退出应用程序")
        }
    }


    private var lastLogoutTime: Long = 0L
    private var adFlag = true
    private fun toLogin() {
        startUpConfig.toLogin(this)
    }
    private fun logout() {
        val currentTimeMillis = System.currentTimeMillis()
        // Logouts within 3000 ms of the last accepted one are dropped, so several token failures
        // arriving together trigger one logout.
        if (currentTimeMillis - lastLogoutTime < LOGOUT_INTERVAL_TIME) {
            return
        }

        lastLogoutTime = currentTimeMillis
        // 退出登录
        SpAccessor.logout()

        // 跳转登录
        toLogin()
    }

    /**
     * 配置Oss域名
     */
    private fun initOssDomain() {
        startUpConfig.initOssDomain(this)
    }

    override fun onNetConnected(networkType: NetworkType) {
        // 配置Oss域名
        initOssDomain()
    }

    override fun onNetDisconnected() {
    }


    companion object {

        private const val LOGOUT_INTERVAL_TIME = 3000

        /**
         * These keys are shared by lunchShare, onNewIntent and handleShareJump.
         */
        private const val MAIN_PAGE_SHARE_KEY = "share_form_other"
        private const val SHARE_ID = "share_id"
        private const val SHARE_JUMP_TYPE = "share_jump_type"
        private const val SHARE_SHOP_TYPE = "share_shop_type"
        private const val SHARE_INFO_URL = "share_info_url"

        //启动首页广告页计时器
        var startTime: Long = 0L

        /**
         * Only the exit, logout and showContent extras are set here; onNewIntent reads them when
         * the intent reaches an existing instance.
         */
        fun lunch(context: Context, finish: Boolean = false, logout: Boolean = false, showContent: Boolean = false) {
            ARouterUtil.getARouter().build("/scaffold/index")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withBoolean("exit", finish)
                    .withBoolean("logout", logout)
                    .withBoolean("showContent", showContent)
                    .navigation(context)
        }


        // 用于分享跳转
        fun lunchShare(context: Context, currId: String?, type: String?, shopType: String?, shareText: String?) {
            ARouterUtil.getARouter().build("/scaffold/index")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withBoolean(MAIN_PAGE_SHARE_KEY, true)
                    .withString(SHARE_ID, currId)
                    .withString(SHARE_JUMP_TYPE, type)
                    .withString(SHARE_SHOP_TYPE, shopType)
                    .withString(SHARE_INFO_URL, shareText)
                    .navigation(context)
        }


    }


    override fun useEvent(): Boolean {
        return true
    }
}
