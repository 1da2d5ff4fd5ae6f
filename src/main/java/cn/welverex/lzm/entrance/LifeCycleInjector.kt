/*
 * Lifecycle injector that adds no app, activity or fragment callbacks. Each inject method leaves
 * the list it is given unchanged, and priority returns a fixed 1.
 */
package cn.welverex.lzm.entrance

import android.app.Application
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

class LifeCycleInjector : ILifecycleInjector {

    override fun injectAppLifeCycle(application: Application?, appLifeCycles: MutableList<IAppLifeCycle>) {

    }

    override fun injectActivityLifeCycle(application: Application?, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    override fun injectFragmentLifeCycle(application: Application?, fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }

    override fun priority(): Int {
        return 1
    }
}
