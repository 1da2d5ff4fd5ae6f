/*
 * Shows a non-cancelable consent dialog whose body text links the user-protocol and privacy-policy
 * names to web pages, with refuse, agree and countdown-locked submit buttons. onCreateView arms
 * timeFlag, and onStart builds the spans and click handlers and starts the countdown once per
 * view. TimeCounter then updates the submit button every second through a weak reference until it
 * unlocks. Both agree paths store USER_AGREE_ALL_PROTOCOL in SpAccessor and then call
 * onAgreeListener with true, while refuse calls it with false and stores nothing. onDestroyView
 * cancels the timer.
 */
package cn.welverex.lzm.scaffold.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.scaffold.R

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.lang.ref.WeakReference

/**
 * 协议同意弹框
 */
class ProtocolAgreeDialog : DialogFragment() {
    companion object {
        val TAG: String = ProtocolAgreeDialog::class.java.simpleName
        /**
         * 6000 ms gives a 6 second countdown, ticking every 1000 ms as set in startCountdown.
         */
        private const val AGREE_COUNTDOWN_MILLIS: Long = 6000 //倒计时时长（毫秒）

    }

    private var timeCounter: TimeCounter? = null
    /**
     * Called just before the dialog dismisses, with true from either agree button and false from
     * refuse; when it is null, the buttons still store the flag and dismiss.
     */
    var onAgreeListener: ((isAgree: Boolean) -> Unit)? = null
    /**
     * Reset to true in onCreateView and cleared on the first onStart, so a later onStart on the
     * same view, such as after returning from a linked web page, does not restart the countdown.
     */
    var timeFlag = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not close the dialog, so only the buttons dismiss it.
        isCancelable = false
        timeFlag = true
        return inflater.inflate(R.layout.dialog_protocol_agree_layout, container, false)
    }


    override fun onStart() {
        super.onStart()

        setLayout()

        context?.apply {
            val userProtocolText = getString(R.string.user_protocol_name)
            val privacyPolicyText = getString(R.string.privacy_policy_name)
            val tipsDesText = getString(R.string.protocol_tips_des)

            val spannableString = SpannableString(tipsDesText)

            val userRead: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Formats the project name into the register_protocol_url string and opens it
                    // in the web page route with the title bar shown.
                    ARouterUtil.aRouter.build("/web/WebViewActivity")
                        .withSerializable("web_param",
                            WebParam().apply {
                                showTitleBar = true
                                title = getString(R.string.user_protocol)
                                url =  String.format(
                                    getString(R.string.register_protocol_url),
                                    getString(R.string.url_project_name)
                                )
                            }
                        )
                        .navigation(this@apply)
                }
            }

            val privacyPolicy: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Reads the fragment's context at click time; if the fragment is no longer
                    // attached, nothing opens.
                    context?.also {ctx->
                        ARouterUtil.aRouter.build("/web/WebViewActivity")
                            .withSerializable("web_param",
                                WebParam().apply {
                                    showTitleBar = true
                                    title = getString(R.string.privacy_policy)
                                    url =  getString(R.string.privacy_protocol_url)

                                }
                            )
                            .navigation(ctx)
                    }

                }
            }

            //查找出字符串中的位置
            spannableString.setSpan(
                userRead,
                tipsDesText.indexOf(userProtocolText),
                tipsDesText.indexOf(userProtocolText) + userProtocolText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Both names must occur in the tips text, because indexOf returns -1 otherwise and
            // setSpan rejects that range; only the first occurrence of each name is linked.
            spannableString.setSpan(
                privacyPolicy,
                tipsDesText.indexOf(privacyPolicyText),
                tipsDesText.indexOf(privacyPolicyText) + privacyPolicyText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Colours the same ranges as the two links, so the linked words stand out from the
            // rest of the text.
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.c1)),
                tipsDesText.indexOf(userProtocolText),
                tipsDesText.indexOf(userProtocolText) + userProtocolText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.c1)),
                tipsDesText.indexOf(privacyPolicyText),
                tipsDesText.indexOf(privacyPolicyText) + privacyPolicyText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Without LinkMovementMethod, the clickable spans would not receive taps.
            requireView().findViewById<TextView>(R.id.tvContent).movementMethod =
                LinkMovementMethod.getInstance()

            requireView().findViewById<TextView>(R.id.tvContent).text = spannableString

            // Handlers are set again on every onStart, replacing the earlier ones.
            requireView().findViewById<TextView>(R.id.tvRefuse).setOnClickListener {
                onAgreeListener?.invoke(false)
                dismissAllowingStateLoss()
            }
            //同意并继续
            requireView().findViewById<TextView>(R.id.tvAgree).setOnClickListener {
                // Unlike tvSubmitTxt, tvAgree works at once with no countdown, yet it stores the
                // same flag and reports the same result.
                SpAccessor.put("USER_AGREE_ALL_PROTOCOL",true)
                onAgreeListener?.invoke(true)
                dismissAllowingStateLoss()
            }

            requireView().findViewById<TextView>(R.id.tvSubmitTxt).setOnClickListener {
                SpAccessor.put("USER_AGREE_ALL_PROTOCOL",true)
                onAgreeListener?.invoke(true)
                // Stops the timer before dismissing, so no later tick touches the view.
                timeCounter?.cancel()
                timeCounter=null
                dismissAllowingStateLoss()

            }
        }

        // 每次创建视图后开始一次倒计时
        if (timeFlag) {
            // Cleared before the start, so later onStart calls on this view skip the countdown.
            timeFlag = false
            startCountdown()
        }

    }

    /**
     * 视图销毁（拒绝、关闭）时停止倒计时，之后不再访问视图
     */
    override fun onDestroyView() {
        // Cancelled before super, while the view still exists; a tick after destruction would make
        // requireView throw.
        timeCounter?.cancel()
        timeCounter = null
        super.onDestroyView()
    }

    private fun startCountdown() {
        // The submit button stays disabled until TimeCounter enables it.
        requireView().findViewById<TextView>(R.id.tvSubmitTxt).apply {
            isEnabled = false
        }
        // Creates a new timer each time, with ticks every 1000 ms over the full countdown.
        timeCounter = TimeCounter(this, AGREE_COUNTDOWN_MILLIS, 1000)
        timeCounter?.start()
    }

    class TimeCounter
        (dialog: ProtocolAgreeDialog, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        // The weak reference keeps a pending timer from holding the dialog; once the dialog is
        // collected, ticks do nothing.
        private val reference: WeakReference<ProtocolAgreeDialog> = WeakReference(dialog)
        override fun onTick(l: Long) {
            reference.get()?.also { dialog ->
                val countTime = l / 1000
                // Integer division: with 5400 ms left, countTime is 5 and the label shows "(5S)";
                // with 800 ms left it is 0, so the button unlocks on the last tick before
                // onFinish.
                if (countTime < 1) {
                    dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).text =
                        "同意并继续"
                    dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).isEnabled = true
                    // 恢复可点击状态的颜色
                    dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setTextColor(
                        dialog.resources.getColor(R.color.c4)
                    )
                } else {
                    dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).text =
                        "同意并继续${"(${countTime}S)"}"


                    // This colour is set again on every tick while the button is still locked.
                    dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setTextColor(
                        dialog.resources.getColor(R.color.c6)
                    )
                }
            }

        }

        // Applies the unlocked state again, so the button ends enabled even if no tick reported
        // less than a second.
        override fun onFinish() {
            reference.get()?.also { dialog ->
                dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).text = "同意并继续"
                dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).isEnabled = true
                 dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setTextColor(
                        dialog.resources.getColor(R.color.c4)
                    )
            }

        }

    }

    //设置样式
    private fun setLayout() {
        val window = dialog?.window
        window?.let {
            // 48dp of padding on each side with MATCH_PARENT width leaves 264dp of content on a
            // 360dp-wide screen, centred vertically with wrap-content height.
            val peek = QMUIDisplayHelper.dpToPx(48)
            window.decorView.setPadding(peek, 0, peek, 0)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
            window.setGravity(Gravity.CENTER)
        }
    }
}
