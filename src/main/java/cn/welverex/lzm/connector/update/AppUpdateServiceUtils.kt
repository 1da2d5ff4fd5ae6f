/*
 * Forwards update checks to an AppUpdateService implementation looked up through ARouter, so
 * callers can check for updates without depending directly on the module that provides it.
 */
package cn.welverex.lzm.connector.update

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter

object AppUpdateServiceUtils : AppUpdateService {

    // Resolved on first use; null when no update module is present
    private val impl: AppUpdateService? by lazy { ARouter.getInstance().navigation(AppUpdateService::class.java) }

    override fun init(context: Context?) {
    }

    override fun checkUpdate(activity: FragmentActivity, appearType: Int, toast: Boolean, type: String?) {
        // If the lookup returned null, the check silently does nothing.
        impl?.checkUpdate(activity, appearType, toast, type)
    }
}
