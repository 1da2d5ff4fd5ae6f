/*
 * Hooks the push module into app startup. injectAppLifeCycle registers this object as an app
 * lifecycle listener, and its onCreate then looks up the route /push/service through ARouterUtil.
 * The activity and fragment injection hooks and the remaining lifecycle callbacks add nothing.
 */
package cn.welverex.lzm.push

import android.app.Application
import android.content.Context

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import cn.welverex.lzm.common.util.ARouterUtil

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * desc   : 生命周期注入
 */
class LifeCycleInjector : ILifecycleInjector, IAppLifeCycle {
    /**
     * Adding itself here is what makes onCreate run at app startup. Without it, the route lookup
     * never happens.
     */
    override fun injectAppLifeCycle(application: Application?, appLifeCycles: MutableList<IAppLifeCycle>) {
        appLifeCycles.add(this)
    }

    override fun injectActivityLifeCycle(application: Application?, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    override fun injectFragmentLifeCycle(application: Application?, fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }

    override fun onCreate(application: Application) {
        initGeTui(application)
    }

    override fun onTerminate(application: Application) {

    }

    override fun onAttach(base: Context) {

    }

    override fun priority(): Int = 1

    /**
     * 获取推送服务
     */
    private fun initGeTui(application: Application) {
        // The as? cast leaves provider null when navigation returns something that is not an
        // IProvider.
        val provider = ARouterUtil.navigation("/push/service") as? IProvider
    }
}
