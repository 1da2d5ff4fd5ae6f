/*
 * Registers this module with the common lifecycle injection contract at priority 1, while adding
 * nothing to the activity, application or fragment callback lists it is handed.
 */
package cn.welverex.lzm.member

import android.app.Application

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

class LifeCycleInjector : ILifecycleInjector {
    override fun priority(): Int {
        return 1
    }

    /**
     * Leaves the passed list as it is, as do the two methods below.
     */
    override fun injectActivityLifeCycle(application: Application?, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    override fun injectAppLifeCycle(application: Application?, appLifeCycles: MutableList<IAppLifeCycle>) {

    }

    override fun injectFragmentLifeCycle(application: Application?, fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }
}
