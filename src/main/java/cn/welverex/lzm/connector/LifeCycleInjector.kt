/*
 * Hooks into the app's lifecycle dispatch: when injected it adds itself to the app-lifecycle list,
 * and on application create it sets up Umeng analytics and sharing, Bugly crash reporting and MAN
 * analytics, with debug logging following the app module's debug flag. The activity callbacks
 * share one static counter, raised on resume and lowered on pause. The activity and fragment
 * injection hooks add nothing to their lists.
 */
package cn.welverex.lzm.connector

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import cn.welverex.lzm.common.pay.getWxAppId
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils

import com.alibaba.sdk.android.man.MANServiceProvider
import com.orhanobut.logger.Logger
import com.tencent.bugly.Bugly
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

class LifeCycleInjector : ILifecycleInjector, IAppLifeCycle, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance adjusts the same count.
     */
    companion object {
        /**
         * 前台Activity的数目
         */
        var activityCount: Int = 0
    }

    /**
     * Adding this instance puts onCreate into the caller's app-lifecycle list; this class's
     * activity callbacks are not added by any inject method here.
     */
    override fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>) {
        appLifeCycles.add(this)
    }

    override fun injectActivityLifeCycle(application: Application, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {
    }

    override fun injectFragmentLifeCycle(application: Application, fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {
    }

    override fun onAttach(base: Context) {
    }

    override fun onCreate(application: Application) {
        // The key comes from the HostHelper routed at that path when the route yields one with a
        // non-null key; otherwise, or when the route resolves to another type, it falls back to
        // the string resource.
        val umengkey = (ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper)?.umengKey ?: application.resources?.getString(R.string.umeng_share_app_key)
        val wxAppId = getWxAppId(application)
        val debug = AppUtils.getAppModuleInfo()!!.debug
        UMConfigure.setLogEnabled(debug)
        // The last argument, the push secret, is passed empty.
        UMConfigure.init(application, umengkey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL)
        // Registers the WeChat app id for sharing, reusing the Umeng key as the second value.
        PlatformConfig.setWeixin(wxAppId, umengkey)
        UMShareAPI.get(application)

        // 腾讯bugly异常上报
        Bugly.init(application, application.getString(R.string.bugly_app_id), false)

        //获取MAN服务
        val manService = MANServiceProvider.getService()
        // Debug mode is turned on before init is called.
        if (debug) {
            manService.getMANAnalytics().turnOnDebug()
        }
        manService.getMANAnalytics().init(application, application)
        Logger.d("================chushihua")
    }

    override fun onTerminate(application: Application) {
    }

    /**
     * Pause decrements and resume increments, so moving from one activity to another goes 1 → 0 →
     * 1 when the old one pauses before the new one resumes.
     */
    override fun onActivityPaused(activity: Activity) {
        activityCount--
    }

    override fun onActivityResumed(activity: Activity) {
        activityCount++
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Reports 1 as this injector's priority to whatever orders the injectors.
     */
    override fun priority(): Int {
        return 1
    }
}
