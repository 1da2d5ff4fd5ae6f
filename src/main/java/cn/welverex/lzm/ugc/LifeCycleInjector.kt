/*
 * Implements the lifecycle injection contract, but every injection hook has an empty body, so none
 * of the passed callback lists gains entries here.
 */
package cn.welverex.lzm.ugc

import android.app.Application

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

/**
 * 生命週期注入器
 */
class LifeCycleInjector : ILifecycleInjector {
    override fun injectActivityLifeCycle(
        application: Application?,
        activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>
    ) {
    }

    override fun injectFragmentLifeCycle(
        application: Application?,
        fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>
    ) {
    }

    override fun injectAppLifeCycle(
        application: Application?,
        appLifeCycles: MutableList<IAppLifeCycle>
    ) {

    }

    /**
     * Returns a fixed priority of 1; how that value ranks this injector against others is up to
     * the caller.
     */
    override fun priority(): Int {
        return 1
    }
}
