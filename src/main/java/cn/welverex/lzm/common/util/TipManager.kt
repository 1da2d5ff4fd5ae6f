package cn.welverex.lzm.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private val toastHandler: Handler by lazy { Handler() }

private val tagMap: MutableMap<String, Toast> = mutableMapOf()

/**
 * 使用Dialog确认
 */
suspend fun Context.showTipDialog(title: String, msg: String, pText: String = "确定", nText: String = "取消"): Boolean{
    return suspendCoroutine { continuation ->
        var result = false

        TipManager.showDialog(this, title, msg,pText, DialogInterface.OnClickListener { dialogInterface, _ ->
            //确定按钮监听
            result = true
            dialogInterface.dismiss()
        },nText, DialogInterface.OnClickListener { dialogInterface, _ ->
            //取消按钮监听
            result = false
            dialogInterface.dismiss()
        }).setOnDismissListener {
            // Only the dismiss listener resumes, so the coroutine resumes once whichever button is
            // tapped; a dismissal without a button returns false.
            continuation.resume(result)
        }
    }
}


fun Fragment?.toast(msg: String, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    this?.context?.toast(msg, tag, duration)
}

fun Context?.toast(msgRes: Int?, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    if (this == null || msgRes == null) return

    val msg = try {
        getString(msgRes)
    } catch (e: Exception) {
        null
    }
    // A missing resource or an empty string shows nothing.
    if (msg.isNullOrEmpty()) {
        return
    }

    toast(msg, tag, duration)
}


@Suppress("RedundantSamConstructor")
fun Context?.toast(msg: String?, tag: String? = null, duration:Int = Toast.LENGTH_SHORT, time: Boolean = true) {
    this ?: return
    if (msg.isNullOrEmpty()) return
    // All tagMap access runs on toastHandler's thread.
    toastHandler.post(Runnable {
        // The default tag is the receiver's runtime class name, so toasts from one class share one
        // Toast.
        var mTag = tag ?: javaClass.simpleName
        if (time) {
            // The "time" suffix keeps timed and untimed toasts for one tag as separate entries.
            mTag += "time"
        }
        try {
            // Reusing the stored Toast means repeated calls replace its text instead of stacking
            // new toasts.
            val toast = tagMap[mTag] ?: getLzmToast(cDuration = duration, context = BaseApp.instance(), msg = msg)
            toast.view?.findViewById<TextView>(R.id.tvContent)?.text = msg
            if (time){
                val lastTime: Long = toast?.view?.getTag(R.id.last_toast_time) as? Long?: 0
                val currentTime: Long = System.currentTimeMillis()
                // This skips the show when the clock has not moved past the last show, for example
                // twice within one millisecond.
                if (currentTime - lastTime <= 0){
                    return@Runnable
                }
                toast?.view?.setTag(R.id.last_toast_time, currentTime)
            }
            toast.setDuration(duration)
            tagMap[mTag]  = toast
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    })
}



fun Context?.cancelToast(tag: String? = null) {
    this ?: return
    toastHandler.post(Runnable {
        val mTag = tag ?: javaClass.simpleName
        val toast = tagMap[mTag]
        toast?.cancel()
    })
}


@SuppressLint("InflateParams")
private fun getLzmToast(context: Context, msg: String, cDuration: Int = Toast.LENGTH_SHORT): Toast {
    val toast = Toast(context)
    val toastView = LayoutInflater.from(context)
        .inflate(R.layout.lzm_common_toast_layout, null)
    val toastTextView = toastView.findViewById<TextView>(R.id.tvContent)
    toastTextView.text = msg
    toast.view = toastView
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.setDuration(cDuration)
    return toast
}
