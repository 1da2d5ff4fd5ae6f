/*
 * Keeps a static handle to the running application, tracks whether any activity is currently
 * resumed, and remembers the last resumed activity. attachBaseContext builds the app proxy and
 * forwards onAttach to it, and onTerminate later forwards to the same proxy. onCreate first stores
 * the static instance and then starts a coroutine that sets the Coil image loader, registers the
 * activity callbacks, adds a debug-only log adapter and starts network status tracking. That setup
 * runs asynchronously, so it can still be unfinished when onCreate returns, and an activity
 * resumed before registration does not set the foreground flag.
 */
package cn.welverex.lzm.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import cn.welverex.lzm.common.app.AppProxy
import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.net.NetworkStatusCallback
import cn.welverex.lzm.common.util.UiUtils
import coil.Coil
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BaseApp : Application() {

    companion object {
        /**
         * Assigned in onCreate, so calling instance() before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var context: BaseApp
        @JvmField var foreground = false
        fun instance() = context

        // Gives an activity up to a second to resume before reporting the state.
        suspend fun isForeground(): Boolean {
            // There is only one wait and no polling, so a flag that becomes true after the full
            // second is still reported as false.
            if (!foreground) delay(1000)
            return foreground
        }
    }

    private lateinit var appProxy: IAppLifeCycle

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Created here rather than in onCreate because this hook runs first, and onTerminate
        // depends on the proxy existing.
        appProxy = AppProxy(this)
        appProxy.onAttach(base)
    }

    var topActivity: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()

        context = this

        GlobalScope.launch {
            Coil.setImageLoader(UiUtils.getCoilLoader())
            registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                    foreground = false
                }

                override fun onActivityStarted(activity: Activity) { }

                override fun onActivityDestroyed(activity: Activity) { }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

                override fun onActivityStopped(activity: Activity) { }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

                override fun onActivityResumed(activity: Activity) {
                    foreground = true
                    // Holds the activity weakly so a finished activity is not kept in memory;
                    // readers must handle get() returning null.
                    topActivity = WeakReference(activity)
                }
            })

            Logger.addLogAdapter(object :
                AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag("LZM").build()) {
                // Priority and tag are ignored, so release builds drop every message.
                override fun isLoggable(priority: Int, tag: String?): Boolean {
                    return BuildConfig.DEBUG
                }
            })

            NetworkStatusCallback.init(this@BaseApp)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        appProxy.onTerminate(this)
    }

}
