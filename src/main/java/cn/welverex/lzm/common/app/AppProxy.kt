package cn.welverex.lzm.common.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.Logger

/**
 * Application 生命周期代理。
 *
 * It loads each module's `LifeCycleInjector` from the fixed list [INJECTOR_CLASSES] (classes not
 * present are skipped), sorts them by [ILifecycleInjector.priority] (higher first, list order for
 * equal values), collects the [IAppLifeCycle]s and activity/fragment callbacks they inject, and
 * forwards onAttach, onCreate and onTerminate to the collected lifecycles.
 *
 * `ARouter.init` runs here, once per process, at the first onAttach or onCreate: the launcher
 * resolves its StartUpConfig through ARouter while it is constructed, before its own
 * `AppProxy.onCreate` call. The activity callbacks (and the fragment callbacks, through every
 * FragmentActivity) are registered with the application once, at the first onCreate.
 */
class AppProxy(private val application: Application) : IAppLifeCycle {

    private val appLifeCycles = mutableListOf<IAppLifeCycle>()
    private val activityLifecycleCallbacks = mutableListOf<Application.ActivityLifecycleCallbacks>()
    private val fragmentLifecycleCallbacks = mutableListOf<FragmentManager.FragmentLifecycleCallbacks>()

    init {
        val injectors = INJECTOR_CLASSES.mapNotNull { loadInjector(it) }
            .sortedByDescending { it.priority() }
        for (injector in injectors) {
            safely(injector.javaClass.name) {
                injector.injectAppLifeCycle(application, appLifeCycles)
                injector.injectActivityLifeCycle(application, activityLifecycleCallbacks)
                injector.injectFragmentLifeCycle(application, fragmentLifecycleCallbacks)
            }
        }
    }

    override fun onAttach(base: Context) {
        initARouter(application)
        appLifeCycles.forEach { safely(it.javaClass.name) { it.onAttach(base) } }
    }

    override fun onCreate(application: Application) {
        initARouter(application)
        registerCallbacks(application)
        appLifeCycles.forEach { safely(it.javaClass.name) { it.onCreate(application) } }
    }

    override fun onTerminate(application: Application) {
        appLifeCycles.forEach { safely(it.javaClass.name) { it.onTerminate(application) } }
    }

    private fun registerCallbacks(application: Application) {
        synchronized(AppProxy::class.java) {
            if (callbacksRegistered) return
            callbacksRegistered = true
        }
        activityLifecycleCallbacks.forEach { application.registerActivityLifecycleCallbacks(it) }
        if (fragmentLifecycleCallbacks.isNotEmpty()) {
            val fragmentCallbacks = fragmentLifecycleCallbacks.toList()
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    if (activity is FragmentActivity) {
                        fragmentCallbacks.forEach {
                            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(it, true)
                        }
                    }
                }

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityResumed(activity: Activity) {}

                override fun onActivityPaused(activity: Activity) {}

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }

    /**
     * A failing module is logged and skipped, so the others still start.
     */
    private inline fun safely(name: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Logger.e(e, "AppProxy: $name failed")
        }
    }

    companion object {
        /**
         * 各模块的生命周期注入器
         */
        private val INJECTOR_CLASSES = listOf(
            "cn.welverex.lzm.connector.LifeCycleInjector",
            "cn.welverex.lzm.push.LifeCycleInjector",
            "cn.welverex.lzm.member.LifeCycleInjector",
            "cn.welverex.lzm.ec.LifeCycleInjector",
            "cn.welverex.lzm.ts.LifeCycleInjector",
            "cn.welverex.lzm.ugc.LifeCycleInjector",
            "cn.welverex.lzm.express.LifeCycleInjector",
            "cn.welverex.lzm.entrance.LifeCycleInjector",
            "cn.welverex.yunlihui.LifeCycleInjector"
        )

        @Volatile
        private var aRouterInited = false

        @Volatile
        private var callbacksRegistered = false

        private fun loadInjector(className: String): ILifecycleInjector? {
            return try {
                Class.forName(className).getDeclaredConstructor().newInstance() as? ILifecycleInjector
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: Exception) {
                Logger.e(e, "AppProxy: cannot create $className")
                null
            }
        }

        private fun initARouter(application: Application) {
            synchronized(AppProxy::class.java) {
                if (aRouterInited) return
                ARouter.init(application)
                aRouterInited = true
            }
        }
    }
}
