/*
 * Implements ILifecycleInjector with priority 1 and three hooks for app, activity and fragment
 * lifecycle callbacks. Each hook leaves the list it receives unchanged, so this injector adds no
 * callbacks of its own.
 */
package cn.welverex.lzm.ts

import android.app.Application
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

/**
 * <pre>
 *   des  : 生命周期代码插桩器
 * </pre>
 */
class LifeCycleInjector : ILifecycleInjector{
    override fun priority(): Int = 1


    override fun injectAppLifeCycle(application: Application?, appLifeCycles: MutableList<IAppLifeCycle>) {

    }

    override fun injectActivityLifeCycle(application: Application?,
                                         activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    override fun injectFragmentLifeCycle(application: Application?,
                                         fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }
}
