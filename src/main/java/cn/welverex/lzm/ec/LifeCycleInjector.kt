/*
 * Implements ILifecycleInjector without registering anything: the three inject methods leave the
 * passed activity, app and fragment callback lists unchanged, and priority reports the constant 1.
 */
package cn.welverex.lzm.ec

import android.app.Application

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

class LifeCycleInjector : ILifecycleInjector {

    override fun injectActivityLifeCycle(
        application: Application?,
        activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>
    ) {

    }

    override fun injectAppLifeCycle(
        application: Application?,
        appLifeCycles: MutableList<IAppLifeCycle>
    ) {

    }

    override fun injectFragmentLifeCycle(
        application: Application?,
        fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>
    ) {
    }

    override fun priority(): Int {
        return 1
    }
}
