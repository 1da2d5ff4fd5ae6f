/*
 * Groups app-wide helpers: version comparison, module info through an ARouter service, package,
 * network and notification checks, clipboard copy, and navigation to the index route. Helpers
 * without a context argument reach the app through BaseApp.instance(). The routing helpers go
 * through ARouterUtil's shared ARouter instance. finishAllActivity and toMainAty both open
 * /scaffold/index with CLEAR_TOP; the first adds exit=true, while the second applies a block
 * supplied by the caller.
 */
package cn.welverex.lzm.common.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View

import androidx.core.app.NotificationManagerCompat

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.connector.IModuleInfoProvider
import cn.welverex.lzm.common.data.bean.ModuleInfo

import com.alibaba.android.arouter.facade.Postcard

import kotlin.math.min

/**
 * APP/手机系统/APK 相关的工具类
 */
object AppUtils {
    //微信
    const val WE_CHAT = "com.tencent.mm"
    const val ALI_PAY = ""

    /**
     * 比较两个版本编号
     *
     * @param ver1 版本 1
     * @param ver2 版本 2
     *
     */
    fun versionCompare(ver1: String, ver2: String): Int {
        // Identical strings return 0 at once, but different strings can also return 0: "1.2" and
        // "1.02" both parse to 1 and 2.
        if (ver1 == ver2) return 0
        val v1Arr = ver1.split(".")
        val v2Arr = ver2.split(".")
        // Shared leading segments are compared first; if they match, the version with more segments is greater.
        val count = min(v1Arr.size, v2Arr.size)
        for (i in 0 until count) {
            val v1V = v1Arr[i].toIntOrNull()
            val v2V = v2Arr[i].toIntOrNull()
            // 数字段按数值比较，否则按字符串比较
            val result = if (v1V != null && v2V != null) v1V.compareTo(v2V) else v1Arr[i].compareTo(v2Arr[i])
            if (result != 0) {
                return if (result > 0) 1 else -1
            }
        }
        // When all shared segments are equal, "1.2" against "1.2.0" gives -1; coerceIn keeps the
        // result within -1..1.
        return v1Arr.size.compareTo(v2Arr.size).coerceIn(-1, 1)
    }

    /**
     * @return 当前APP是否是debug模式
     */
    fun isDebug(): Boolean {
        val info = getAppModuleInfo()
        // Only a non-null ModuleInfo whose debug is true counts as debug; a missing provider means
        // not debug.
        return info?.debug == true
    }

    /**
     * @return 应用模块信息
     */
    fun getAppModuleInfo(): ModuleInfo? {
        // Looks up the provider by its ARouter path; a null result leaves the method returning
        // null.
        val provider = ARouterUtil.navigation("/common_service/app_version_service") as IModuleInfoProvider?
        if (provider != null) {
            // 获取模块配置信息
            return provider.readModuleInfo()
        }
        return null
    }

    /**
     * 检查包是否已安装
     */
    fun isPkgInstall(activity: Context?, pkgName: String): Boolean {
        val manager = activity?.packageManager
        // Scans the installed packages the system returns; a null context leaves the chain null,
        // and the method returns false.
        val packageInfos = manager?.getInstalledPackages(0)
        packageInfos?.forEachIndexed { _, packageInfo ->
            if (packageInfo.packageName == pkgName) {
                // forEachIndexed is inline, so this return exits isPkgInstall itself.
                return true
            }
        }
        return false
    }

    /**
     * 描述：判断网络是否有效
     * @param context 上下文
     * @return true 有效，false 无效
     */
    fun isNetworkConnected(context: Context = BaseApp.instance()): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, which counts as not
        // connected.
        val ni = cm.activeNetworkInfo
        return (ni != null && ni.isConnected)
    }

    /**
     * @return App的版本名
     */
    fun getVersionName(): String? {
        // Stays null when the package manager cannot find this package.
        var versionName: String? = null
        try {
            val pm = BaseApp.instance().packageManager
            val pi = pm.getPackageInfo(BaseApp.instance().packageName, 0)
            versionName = pi.versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    /**
     * @return 最外层的Activity
     */
    fun getTopActivity(): Activity? {
        // Null when BaseApp has no topActivity holder or when its get() returns null.
        return BaseApp.instance().topActivity?.get()
    }

    /**
     * 结束应用。
     */
    fun finishAllActivity(context: Context) {
        // CLEAR_TOP finishes the activities above an existing index activity in the task;
        // exit=true is passed to the index page as an extra.
        ARouterUtil.aRouter.build("/scaffold/index").run {
            withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            withBoolean("exit", true)
            this.navigation(context)
        }
    }

    /**
     * 跳转首页
     */
    fun toMainAty(context: Context, block: Postcard.() -> Unit = {}) {
        ARouterUtil.aRouter.build("/scaffold/index").run {
            withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // block runs after CLEAR_TOP is set and before navigation, so the extras it adds reach
            // the index page.
            block(this)
            this.navigation(context)
        }
    }

    /**
     * 复制到剪切板
     *
     * @param context
     * @param label
     * @param data
     * @param name 提示文字
     */
    fun copyClip(context: Context, label: String = "exampleapp", data: String, name: String) {
        // The safe cast turns a missing clipboard service into the failure toast instead of an
        // exception.
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

        if (clipboardManager == null) {
            TipManager.showToast(context, "复制失败")
            return
        }
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText(label, data)
        // 将ClipData内容放到系统剪贴板里。
        clipboardManager.setPrimaryClip(mClipData)

        TipManager.showToast(context, "${name}已复制")

    }

    /**
     * @param labClickCount （可选）连击此View多少次，跳转到实验室。默认连击6次，跳转到实验室。
     */
    fun jump2Lab(view: View, labClickCount: Int = 6) {
        // Replaces any earlier click listener on the view; the count lives in this listener
        // object, so it carries over between clicks but starts again after a new jump2Lab call.
        view.setOnClickListener(object : View.OnClickListener {
            private var clickCount = 0

            override fun onClick(v: View) {
                clickCount++
                if (clickCount >= labClickCount) {
                    // The count resets after navigating, so with the default of 6 the lab opens on
                    // clicks 6, 12, 18 and so on; a labClickCount of 1 or less opens it on every
                    // click.
                    clickCount = 0
                    ARouterUtil.navigation(view.context, "/connector/xlab")
                }
            }
        })
    }

    /**
     * 是否允许通知栏消息提醒
     */
    fun isNotificationListenerEnabled(context: Context): Boolean {
        // Returns the app-level setting that says whether notifications are enabled for this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
