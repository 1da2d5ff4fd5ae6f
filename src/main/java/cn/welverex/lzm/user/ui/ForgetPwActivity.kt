/*
 * Lets a user get an SMS verification code for a phone number, reset the password with that code,
 * and then sign in with the new credentials. setup builds the title bar, picks the title from the
 * "to" extra, and wires three text fields so the confirm button is enabled only while all of them
 * have text. The code button checks the phone number and calls verify; on success a TimeCounter
 * disables the button for sixty seconds. Confirm stores phone and password in fields and calls
 * resetPassword, whose success calls login, whose success opens the index route.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.user_activity_forget_pw.*
import java.lang.ref.WeakReference
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/ForgetPwActivity")
class ForgetPwActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created on first use and scoped to this activity through ViewModelProviders.of(this).
     */
    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    /**
     * Holds the countdown started by the latest successful verify; onDestroy cancels it.
     */
    private var timeCounter: TimeCounter? = null
    /**
     * True while the password is shown in plain text; ivDisplay flips it.
     */
    private var isChecked: Boolean = false
    /**
     * Set from the inputs on each confirm tap; onResetPassword reads these two fields with !! when
     * it calls login.
     */
    private var phone: String? = null
    private var password: String? = null
    /**
     * Created when the reset succeeds and closed in onLogin, whether the login succeeds or fails.
     */
    private var loadingDialog: LoadingDialog? = null

    companion object {
        private const val TO_KEY = "to"
        /**
         * Values for the TO_KEY extra; any other value, including the default 0, keeps the
         * retrieve_password title and the layout's button text.
         */
        const val RESET_PWD = 2
        const val FORGET_PWD = 1
        /**
         * 60 * 1000 = 60000 ms, which with the 1000 ms interval gives about sixty ticks.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE: Long = 60 * 1000

        /**
         * @param to 页面来源：1 忘记密码 2 重置密码
         */
        fun lunch(context: Context, to: Int) {
            // Opens this screen by its route path and puts the "to" value as an Int extra.
            ARouterUtil.getARouter()
                    .build("/user/ForgetPwActivity")
                    .withInt(TO_KEY, to)
                    .navigation(context)
        }
    }

    override fun setup() {
        setContentView(R.layout.user_activity_forget_pw)
        // 标题栏
        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = getString(R.string.retrieve_password)
        centerView.visibility = View.VISIBLE
        // The title is limited to half the screen width and one line, with an ellipsis at the end
        // when it is cut.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        centerView.setTextColor(ContextCompat.getColor(this, R.color.white))
        titleBar.setCenterView(centerView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        // The back button only finishes this activity.
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        // The right view is added hidden, with empty text and a click handler that does nothing.
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Any exception while setting the translucent colours is printed and setup continues.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val titleBarWrapper = QMUITopBarWrapper(backButton, centerView, rightView, titleBar)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // A missing intent or extra reads as 0, which matches neither branch.
        when (intent?.getIntExtra(TO_KEY, 0) ?: 0) {
            //1 忘记密码
            FORGET_PWD -> titleBarWrapper.resetCenterText(R.string.forget_password)
            RESET_PWD -> {
                titleBarWrapper.resetCenterText(R.string.reset_password)
                btnSure.setText(R.string.reset_password)
            }
        }

        // One lambda is shared by all three fields, so every edit checks the button state again.
        val afterTextChanged: (Editable?) -> Unit = {
            updateButtonStatus()
        }
        etPwd.addTextChangedListener(afterTextChanged = afterTextChanged)
        et_phone.addTextChangedListener(afterTextChanged = afterTextChanged)
        etCard.addTextChangedListener(afterTextChanged = afterTextChanged)
        ivDisplay.setOnClickListener(this)
        tvGetCard.setOnClickListener(this)
        btnSure.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.cancel()
        timeCounter = null
    }

    /**
     * Only emptiness is checked here, so whitespace enables the button; a phone of "  " passes
     * here but is trimmed to "" and rejected with a toast in onClick.
     */
    private fun updateButtonStatus() {
        btnSure.isEnabled = (!TextUtils.isEmpty(et_phone.text) &&
                !TextUtils.isEmpty(etPwd.text) &&
                !TextUtils.isEmpty(etCard.text))
    }


    /**
     * 验证码
     */
    private fun verify(phone: String, msgType: Int) {
        // Loading and any other state besides Success and Failure are ignored.
        loginVm.verify(phone, msgType).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onVerify(true, "")
                // A failure enables the code button again so the user can retry; no message is
                // shown.
                ResourceState.Failure -> onVerify(false, null)
                else -> {

                }
            }
        })
    }

    private fun onVerify(success: Boolean, msg: String?) {
        if (success) {
            // Stays disabled until TimeCounter.onFinish enables it again.
            tvGetCard.isEnabled = false
            timeCounter = TimeCounter(
                    this,
                    TIME_COUNT_SEND_VERIFICATION_CODE,
                    1000
            )
            timeCounter?.start()
        } else {
            tvGetCard.isEnabled = true
        }
    }

    /**
     * 重置密码
     * @param phone 手机号
     * @param password 密码
     * @param pushId 推送Id
     * @param terminal 终端
     * @param verifyCode 验证码
     */
    private fun resetPassword(
            phone: String,
            password: String,
            pushId: String,
            terminal: Int,
            verifyCode: String
    ) {
        // Success moves on to login; a failure shows the returned message in a dialog.
        loginVm.resetPassword(phone, password, pushId, terminal, verifyCode).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onResetPassword(true, "")
                ResourceState.Failure -> onResetPassword(false, it.message)
                else -> {

                }
            }
        })
    }

    private fun onResetPassword(success: Boolean, message: String?) {
        if (success) {
            // On success a loading dialog covers the login that follows; the push id is "" when no
            // NotificationService is found.
            loadingDialog = TipManager.showLoadingDialog(this, ResUtil.str(R.string.reset_password_success))
            val notificationService = ARouterUtil.navigation("/push/NotificationService") as NotificationService?
            val pushId = notificationService?.getPushId() ?: ""
            // Depends on the phone and password fields set by the confirm tap that started this
            // reset.
            login(phone!!, password!!, pushId)

        } else {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), message)
        }
    }

    /**
     * 登录
     * @param userPhone 手机号
     * @param pwd 密码
     * @param pushId 推送Id
     */
    private fun login(userPhone: String, pwd: String, pushId: String) {
        // The fourth argument is passed as 1, the same terminal value used for the reset.
        loginVm.login(userPhone, pwd, pushId, 1).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onLogin(true, null)
                ResourceState.Failure -> onLogin(false, it.message)
                else -> {

                }
            }
        })
    }

    private fun onLogin(success: Boolean, msg: String?) {
        // The dialog opened in onResetPassword is closed first, on both outcomes.
        loadingDialog?.close()
        if (success) {
            toast(ResUtil.str(R.string.login_success))
            // Opens the index route with FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen.
            ARouterUtil.getARouter().build("/scaffold/index")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(this)

            finish()
        } else {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), msg)
        }
    }

    // 倒计时辅助类
    class TimeCounter(
            activity: ForgetPwActivity,
            millisInFuture: Long,
            countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * A weak reference, so a running timer does not keep the activity alive; ticks after it is
         * collected do nothing.
         */
        private val reference = WeakReference<ForgetPwActivity>(activity)
        override fun onTick(millisUntilFinished: Long) {
            reference.get()?.apply {
                // Whole seconds by integer division: 59500 ms left shows 59.
                tvGetCard.text = String.format(ResUtil.str(R.string.time_count_down_fetch_code), millisUntilFinished / 1000)
            }
        }

        override fun onFinish() {
            reference.get()?.apply {
                // Puts back the fetch label and enables the button again after the countdown.
                tvGetCard.setText(R.string.fetch_verification_code)
                tvGetCard.isEnabled = true
            }

        }
    }


    /**
     * Handles the three views registered in setup, chosen by view id.
     */
    override fun onClick(v: View) {
        when {
            v.id == R.id.ivDisplay -> {
                //显示密码
                if (!isChecked) {
                    // The visible-password variation shows the text, and the icon changes to
                    // match; the else branch masks it again.
                    etPwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    ivDisplay.setImageResource(R.mipmap.user_entry_common_password_show)
                    isChecked = true
                } else {
                    isChecked = false
                    etPwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    ivDisplay.setImageResource(R.mipmap.user_entry_common_password_hide)
                }
                // Puts the cursor at the end of the text after the input type changes.
                etPwd.setSelection(etPwd.text.length)
            }
            v.id == R.id.tvGetCard -> {
                // This local phone hides the field of the same name, so asking for a code leaves
                // the stored phone unchanged.
                val phone = et_phone.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    toast(getString(R.string.hint_phone_register))
                    return
                }
                if (!phone.isMobileNO()) {
                    toast(getString(R.string.error_regex_phone))
                    return
                }
                // 收起键盘
                closeInput()
                // Disabled before the request so repeat taps cannot send it again; onVerify
                // failure or the timer's end enables it.
                tvGetCard.isEnabled = false
                // The message type 12 is passed to the view model as is.
                verify(phone, 12)
            }
            v.id == R.id.btnSure -> {
                // The fields are assigned before the checks, so they hold the trimmed input even
                // when a check below rejects it.
                phone = et_phone.text.toString().trim()
                val verifyCode = etCard.text.toString().trim()
                password = etPwd.text.toString().trim()
                // 验证
                if (TextUtils.isEmpty(phone)) {
                    toast(getString(R.string.hint_phone_register))
                    return
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    toast(getString(R.string.toast_sms_error))
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    toast(getString(R.string.hint_pw_register))
                    return
                }
                // Same push id lookup as after the reset; "" when the route gives no service.
                val notificationService = ARouterUtil.navigation("/push/NotificationService") as NotificationService?
                val pushId = notificationService?.getPushId() ?: ""

                // phone and password come from toString() just above, so !! does not throw here;
                // terminal is passed as 1.
                resetPassword(phone!!, password!!, pushId, 1, verifyCode)
            }

        }
    }
}
