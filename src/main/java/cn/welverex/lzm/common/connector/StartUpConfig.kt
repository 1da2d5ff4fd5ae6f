/*
 * An abstract ARouter provider of start-up hooks, most of which have an overridable default. The
 * companion's impl resolves one shared instance by route. If that lookup throws or gives something
 * that is not a StartUpConfig, it falls back to a scaffold route. fetchLaunchAd and checkUpdate
 * each run their callback once per instance, gated by a lazy flag. initOssDomain posts an
 * asynchronous token request, made through the lazily built CommonService, to the UI thread, and a
 * usable response stores the OSS domain in SpAccessor.
 */
package cn.welverex.lzm.common.connector

import android.content.Context

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.HeaderInterceptor
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.util.ARouterUtil

import com.alibaba.android.arouter.facade.template.IProvider

import okhttp3.Interceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 启动时配置
 */
abstract class StartUpConfig : IProvider {
    open val mainFragment: BaseMainFragment? get() {
        return null
    }

    /**
     * RetrofitManager builds the service on the first getOssToken call, and this instance then
     * reuses it.
     */
    private val commonService: CommonService by lazy {
        createCommonService()
    }

    private val launchAd: Lazy<Boolean> = lazy {
        createLaunchAd()
    }

    /**
     * 展示启动广告, 启动主页的操作写在[block]回调中
     */
    open fun fetchLaunchAd(block: () -> Unit) {
        // 仅首次调用时执行回调
        if (!launchAd.isInitialized()) {
            // Reading value initializes the lazy, so isInitialized turns true and later calls skip
            // the block. The Boolean itself is discarded.
            launchAd.value
            block.invoke()
        }
    }

    private val checkUpdateValue: Lazy<Boolean> = lazy {
        createCheckUpdateValue()
    }

    /*
     * 检查更新
     */
    open fun checkUpdate(activity: FragmentActivity, block: () -> Unit) {
        // 仅首次调用时执行回调
        if (!checkUpdateValue.isInitialized()) {
            // This works the same way as fetchLaunchAd, with a flag of its own, so each gate opens
            // only once.
            checkUpdateValue.value
            block.invoke()
        }
    }

    /**
     * 跳转登录页
     */
    open fun toLogin(context: Context) {
        ARouterUtil.navigation(context, "/user/login")
    }

    /*
     * 获取可能需要的HeaderInterceptor
     */
    open fun getHeaderInterceptor(): Interceptor {
        return HeaderInterceptor()
    }

    /*
     * 获取TokenProvider接口
     */
    open fun getITokenProvider(): ITokenProvider {
        // A null or differently typed result from this route makes the cast throw.
        return ARouterUtil.navigation("/user/token_service") as ITokenProvider
    }

    /*
     * 初始化OSS服务地址
     */
    open fun initOssDomain(activity: FragmentActivity) {
        // 在主线程执行初始化
        activity.runOnUiThread { initOssDomainRunnable().run() }
    }

    //region 直通车相关

    /**
     * 跳转到直通车相关功能
     */
    open fun jumpLab() {
        ARouterUtil.navigation("/connector/xlab")
    }

    //endregion 直通车相关

    /**
     * 获取OSS Token 信息
     */
    open fun getOssToken(): Call<NetResp<OssToken>> {
        return commonService.getOssToken()
    }

    /*
     * 是否需要展示引导页
     */
    open fun showGuide(): Boolean {
        // By default the guide is requested every time, and subclasses override this to change it.
        return true
    }

    companion object {
        /**
         * This is resolved on first access and then shared by every caller.
         */
        val impl: StartUpConfig by lazy {
            // A lookup that throws becomes null, so the fallback below is chosen.
            val obj: Any? = try {
                ARouterUtil.navigation("/common_service/start_up_config_impl")
            } catch (e: Exception) {
                null
            }

            // as? turns a missing or wrong-typed result into null, which selects the scaffold
            // default. That second, plain cast throws if it fails as well.
            obj as? StartUpConfig ?: ARouterUtil.navigation("/scaffold/StartUpConfigDefaultImpl") as StartUpConfig
        }
    }
    open fun qrCodeDirectReceiver(): Boolean {
        return false
    }

    private fun createCommonService(): CommonService {
        return RetrofitManager.create(CommonService::class.java)
    }

    /**
     * The value only marks the first call of [fetchLaunchAd].
     */
    private fun createLaunchAd(): Boolean {
        return true
    }

    /**
     * The value only marks the first call of [checkUpdate].
     */
    private fun createCheckUpdateValue(): Boolean {
        return true
    }

    /**
     * Fetches the OSS token and saves its domain under [SpAccessor.OSS_DOMAIN]; a failure keeps the
     * saved domain.
     */
    private fun initOssDomainRunnable(): Runnable {
        return Runnable {
            try {
                // enqueue is asynchronous, so the try only catches errors raised while building or
                // queuing the call. Network errors reach onFailure instead.
                getOssToken().enqueue(object : Callback<NetResp<OssToken>> {
                    override fun onResponse(call: Call<NetResp<OssToken>>, response: Response<NetResp<OssToken>>) {
                        val domain = response.body()?.data?.domain
                        // Both an HTTP success and a non-empty domain are needed. For example, a
                        // 200 response with null data writes nothing.
                        if (response.isSuccessful && !domain.isNullOrEmpty()) {
                            SpAccessor.put(SpAccessor.OSS_DOMAIN, domain)
                        }
                    }

                    override fun onFailure(call: Call<NetResp<OssToken>>, t: Throwable) {
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
