/*
 * Opens this app's listing in whichever installed app handles market links, and shows a toast when
 * the launch throws.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 跳转到应用市场APP
 *
 * @see AppUtils
 */
object AndroidStoreUtil {

    /**
     * 跳转到应用市场。
     * 如果没有应用市场的APP，则提示用户。
     */
    fun goStore(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String.format("market://details?id=%s", context.packageName))
            // NEW_TASK lets the launch start from a non-Activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            context.startActivity(intent)
        } catch (e: Exception) {
            TipManager.showToast(context, "您手机上没有Android应用市场")
            e.printStackTrace()
        }
    }
}
