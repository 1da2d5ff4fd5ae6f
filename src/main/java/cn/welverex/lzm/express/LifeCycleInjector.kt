/*
 * Implements ILifecycleInjector for the express module but registers nothing: each inject method
 * leaves the list it is given unchanged.
 */
package cn.welverex.lzm.express

import android.app.Application

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

class LifeCycleInjector : ILifecycleInjector {
    override fun injectAppLifeCycle(
        application: Application?,
        appLifeCycles: MutableList<IAppLifeCycle>
    ) {
    }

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

    /**
     * Always returns 1. What this value means depends on the code that calls priority().
     */
    override fun priority(): Int {
        return 1
    }
}
