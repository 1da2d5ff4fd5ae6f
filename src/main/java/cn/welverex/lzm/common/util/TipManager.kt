/*
 * Shows short messages and prompts: cached toasts, alert dialogs, a loading dialog and the phone
 * dial screen. Every toast request is posted to a main-looper handler, and only those posted
 * runnables touch the shared tag-to-toast map. TipManager builds its alert dialogs from one shared
 * builder helper and one shared dismiss-only listener. Its dialog methods that return nothing run
 * inline on the main thread or post there, but those returning a Dialog must be called on the main
 * thread. showTipDialog wraps the seven-argument showDialog so a coroutine can wait for the user's
 * answer.
 */
package cn.welverex.lzm.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Created on first use and bound to the main looper, so posted toast and dialog work runs on the
 * main thread whatever thread asked for it.
 */
private val toastHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Keys are the tag, or the caller's class simple name, plus a "time" suffix for throttled toasts;
 * entries are only added or replaced, so a key keeps reusing its last Toast.
 */
private val tagMap: MutableMap<String, Toast> = mutableMapOf()

/**
 * 使用Dialog确认
 */
suspend fun Context.showTipDialog(title: String, msg: String, pText: String = "确定", nText: String = "取消"): Boolean{
    // Resumes once, from the dismiss listener, so the caller waits until the dialog closes;
    // closing it without a button (back press or outside touch) leaves result false.
    return suspendCoroutine { continuation ->
        var result = false

        TipManager.showDialog(this, title, msg,pText, DialogInterface.OnClickListener { dialogInterface, _ ->
            //确定按钮监听
            result = true
            // result is set before dismiss because dismissing fires the listener that resumes the
            // coroutine with it.
            dialogInterface.dismiss()
        },nText, DialogInterface.OnClickListener { dialogInterface, _ ->
            //取消按钮监听
            result = false
            dialogInterface.dismiss()
        }).setOnDismissListener {
            continuation.resume(result)
        }
    }
}


/**
 * A null fragment or one with no context shows nothing.
 */
fun Fragment?.toast(msg: String, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    this?.context?.toast(msg, tag, duration)
}

fun Context?.toast(msgRes: Int?, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    if (this == null || msgRes == null) return

    // An unknown resource id throws here and is treated like an empty string, so no toast appears.
    val msg = try {
        getString(msgRes)
    } catch (e: Exception) {
        null
    }
    if (msg.isNullOrEmpty()) {
        return
    }

    toast(msg, tag, duration)
}


@Suppress("RedundantSamConstructor")
fun Context?.toast(msg: String?, tag: String? = null, duration:Int = Toast.LENGTH_SHORT, time: Boolean = true) {
    this ?: return
    if (msg.isNullOrEmpty()) return
    toastHandler.post(Runnable {
        // With no tag, all toasts from the same receiver class share one key; e.g. MainActivity
        // with time true uses "MainActivitytime".
        var mTag = tag ?: javaClass.simpleName
        if (time) {
            mTag += "time"
        }
        try {
            // A new toast is built with BaseApp.instance() rather than the receiver, and any
            // duration given here is reset below anyway.
            val toast = tagMap[mTag] ?: getLzmToast(cDuration = duration, context = BaseApp.instance(), msg = msg)
            // Needed for a reused toast, whose view still holds the previous message.
            toast.view?.findViewById<TextView>(R.id.tvContent)?.text = msg
            if (time){
                // The last show time is kept on the toast's view tag, defaulting to 0 when absent.
                val lastTime: Long = toast?.view?.getTag(R.id.last_toast_time) as? Long?: 0
                val currentTime: Long = System.currentTimeMillis()
                // Skips only when the clock has not moved on: last 1000 and now 1000 skips, now
                // 1001 shows.
                if (currentTime - lastTime <= 0){
                    return@Runnable
                }
                toast?.view?.setTag(R.id.last_toast_time, currentTime)
            }
            toast.setDuration(duration)
            // Stored so later calls with the same key reuse it and cancelToast can find it.
            tagMap[mTag]  = toast
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    })
}



/**
 * The default key must come from the same receiver class used when showing; both the plain and the
 * "time" entry are cancelled.
 */
fun Context?.cancelToast(tag: String? = null) {
    this ?: return
    toastHandler.post(Runnable {
        val mTag = tag ?: javaClass.simpleName
        val toast = tagMap[mTag]
        toast?.cancel()
        tagMap[mTag + "time"]?.cancel()
    })
}


/**
 * Inflated with no parent, so root layout params are ignored; the toast is centred with zero
 * offsets.
 */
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

/**
 * Java-style form of [Context.toast], as in `toast(context, msg)`.
 */
@JvmName("toastOf")
fun toast(context: Context?, msg: String?, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    context.toast(msg, tag, duration)
}

/**
 * Java-style form of [Context.toast] for a string resource, as in `toast(context, R.string.x)`.
 */
@JvmName("toastResOf")
fun toast(context: Context?, @StringRes msgRes: Int, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    // The non-null resource id goes to the nullable-id overload, which drops ids that fail to
    // resolve.
    context.toast(msgRes, tag, duration)
}

/**
 * 提示：Toast、对话框、拨号。
 *
 * Toasts may be requested from any thread. The dialog methods that return nothing post to the main
 * thread when called elsewhere; those that return a dialog must be called on the main thread.
 */
object TipManager {

    /**
     * Lets the void dialog methods be called from any thread; on the main thread the block runs
     * immediately, before onMain returns.
     */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            toastHandler.post { block() }
        }
    }

    /**
     * A dialog for a finishing or finished activity is skipped instead of crashing.
     */
    private fun show(builder: AlertDialog.Builder) {
        // builder.show() both creates and shows the dialog; any exception is logged and the dialog
        // is dropped.
        try {
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun builder(ctx: Context, title: String?, msg: String?): AlertDialog.Builder {
        return AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
    }

    /**
     * Shared default for buttons with no listener of their own; it only closes the dialog.
     */
    private val dismissListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    fun showToast(ctx: Context?, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        ctx.toast(msg, null, duration)
    }

    /**
     * 操作结果提示
     */
    fun statusToast(ctx: Context?, success: Boolean, msg: String?) {
        // Uses the default tag, so it replaces a pending toast from the same context class.
        ctx.toast(msg)
    }

    /**
     * 支付结果提示
     */
    fun payResultToast(ctx: Context?, success: Boolean, msg: String?) {
        ctx.toast(msg)
    }

    /**
     * 积分奖励提示，显示在 [gravity] 指定的位置
     */
    fun pointAddToast(ctx: Context, content: String, gravity: Int, xOffset: Int, yOffset: Int) {
        if (content.isEmpty()) return
        // Bypasses tagMap and throttling: each call builds a fresh toast from ctx with the given
        // gravity and offsets.
        toastHandler.post {
            try {
                getLzmToast(ctx, content).apply { setGravity(gravity, xOffset, yOffset) }.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开拨号界面，号码为空时不做任何事
     */
    fun callPhone(ctx: Context?, phone: String?) {
        if (ctx == null || phone.isNullOrBlank()) return
        // The number is trimmed first, e.g. " 123 " becomes "tel:123"; blank or null numbers
        // returned above.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()))
        if (ctx !is Activity) {
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            ctx.startActivity(intent)
        } catch (e: Exception) {
            // Reached when, for example, no app handles the dial intent; the user sees the failure
            // string instead of a crash.
            ctx.toast(R.string.common_core_dial_failed)
        }
    }

    /**
     * 只有确定按钮的提示框
     */
    fun showDialog(ctx: Context?, title: String?, msg: String?) {
        // A null context returns silently, before anything is posted.
        ctx ?: return
        onMain {
            show(builder(ctx, title, msg).setPositiveButton(ctx.getString(R.string.common_core_confirm), dismissListener))
        }
    }

    /**
     * 确定 / 取消，确定时回调 [listener]
     */
    fun showDialog(ctx: Context, title: String?, msg: String?, listener: DialogInterface.OnClickListener) {
        showDialog(ctx, title, msg, ctx.getString(R.string.common_core_confirm), listener)
    }

    /**
     * [positiveText] / 取消，点击 [positiveText] 时回调 [listener]
     */
    fun showDialog(ctx: Context, title: String?, msg: String?, positiveText: String?, listener: DialogInterface.OnClickListener) {
        onMain {
            show(builder(ctx, title, msg)
                .setPositiveButton(positiveText ?: ctx.getString(R.string.common_core_confirm), listener)
                .setNegativeButton(ctx.getString(R.string.common_core_cancel), dismissListener))
        }
    }

    /**
     * 确定 / 取消，[negativeListener] 为 null 时取消只关闭对话框
     */
    fun showDialog(
        ctx: Context,
        title: String?,
        msg: String?,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener?
    ) {
        // A null negativeListener falls back to plain dismissal.
        onMain {
            show(builder(ctx, title, msg)
                .setPositiveButton(ctx.getString(R.string.common_core_confirm), positiveListener)
                .setNegativeButton(ctx.getString(R.string.common_core_cancel), negativeListener ?: dismissListener))
        }
    }

    /**
     * 两个按钮的对话框，返回已显示的对话框（须在主线程调用）
     */
    fun showDialog(
        ctx: Context,
        title: String?,
        msg: String?,
        pText: String?,
        pListener: DialogInterface.OnClickListener?,
        nText: String?,
        nListener: DialogInterface.OnClickListener?
    ): Dialog {
        // Created before show so the dialog is returned even if show fails, letting callers attach
        // listeners afterwards, as showTipDialog does.
        val dialog = builder(ctx, title, msg)
            .setPositiveButton(pText ?: ctx.getString(R.string.common_core_confirm), pListener ?: dismissListener)
            .setNegativeButton(nText ?: ctx.getString(R.string.common_core_cancel), nListener ?: dismissListener)
            .create()
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * 内容为布局 [layoutRes] 的提示框，只有一个关闭按钮 [btnText]
     */
    fun showDialog(ctx: Context, title: String?, btnText: String?, @LayoutRes layoutRes: Int) {
        // The layout is inflated without a parent and has no message or cancel button.
        onMain {
            show(AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(LayoutInflater.from(ctx).inflate(layoutRes, null))
                .setPositiveButton(btnText ?: ctx.getString(R.string.common_core_confirm), dismissListener))
        }
    }

    /**
     * 只有一个按钮 [btnText] 的提示框，点击时回调 [listener]（为 null 时只关闭）；返回已显示的对话框（须在主线程调用）
     */
    fun showDialogOne(ctx: Context, title: String?, msg: String?, btnText: String?, listener: DialogInterface.OnClickListener?): Dialog {
        // Same create-then-show pattern as the two-button version, with one positive button only.
        val dialog = builder(ctx, title, msg)
            .setPositiveButton(btnText ?: ctx.getString(R.string.common_core_confirm), listener ?: dismissListener)
            .create()
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * 显示并返回加载框
     */
    fun showLoadingDialog(ctx: Context?, msg: String?): LoadingDialog {
        // Constructed and shown immediately; the caller owns dismissing the returned dialog.
        return LoadingDialog(ctx, msg).apply { show() }
    }

    /**
     * Returns a bare builder; nothing is shown until the caller shows it.
     */
    fun getAlertDialog(ctx: Context): AlertDialog.Builder {
        return AlertDialog.Builder(ctx)
    }
}
