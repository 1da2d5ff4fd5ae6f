/*
 * Writes title colors and the four tab bar labels through SpAccessor when the application
 * lifecycle is injected. Activity and fragment injection add nothing, and priority() returns 1.
 */
package cn.welverex.yunlihui

import android.app.Application

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import cn.welverex.lzm.common.data.SpAccessor

import com.orhanobut.logger.Logger

class LifeCycleInjector : ILifecycleInjector {
    override fun injectAppLifeCycle(
        application: Application?,
        appLifeCycles: MutableList<IAppLifeCycle>
    ) {
        Logger.d("application onCreate")
        // A null application skips all the writes.
        application?.let {
            // Colors are stored as hex strings. The tab labels that follow read Home, Service,
            // Mall and Mine.
            SpAccessor.put(it,"title_nor_color","#666666")
            SpAccessor.put(it,"title_act_color","#4191f1")
            SpAccessor.put(it,"tabbar_first_text","首页")
            SpAccessor.put(it,"tabbar_secone_text","服务")
            SpAccessor.put(it,"tabbar_third_text","商城")
            SpAccessor.put(it,"tabbar_fourth_text","我的")
        }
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

    override fun priority(): Int {
        return 1
    }
}
