/*
 * Account-deletion confirmation screen. It shows the masked current phone, sends an SMS code of
 * type VERIFY_TYPE_WITHDRAW to it, and submits the typed code through LoginVm.userWithdraw. The
 * get-code button stays disabled while a request is pending and during a 60-second countdown run
 * by TimeCounter, which updates the button through a weak reference. On success the screen
 * navigates to the success route and finishes; on failure it shows the server message.
 */
package cn.welverex.lzm.user.ui

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm

import com.alibaba.android.arouter.facade.annotation.Route

import java.lang.ref.WeakReference

/**
 * 注销账号：向当前手机号发送验证码（类型 13），输入验证码后提交注销；成功后到注销成功页
 * "/user/LoginServiceSuccessActivity"（离开时退出登录）。
 */
@Route(path = "/user/LoginServiceCodeActivity")
class LoginServiceCodeActivity : BaseActivity() {

    private val loginVm: LoginVm by lazy { ViewModelProviders.of(this)[LoginVm::class.java] }
    private var loadingDialog: LoadingDialog? = null
    private var timeCounter: TimeCounter? = null
    private lateinit var tvGetCode: TextView
    private lateinit var etCode: EditText
    private lateinit var tvSubmit: TextView

    override fun setup() {
        setContentView(R.layout.activity_login_service_code)
        initTitleBar(findViewById(R.id.tool_bar), R.string.log_out_apply)

        // The phone comes from stored user data, not from input, so the code goes to the logged-in
        // account's number.
        val phone = SpAccessor.getUserPhone()
        findViewById<TextView>(R.id.tvPhone).text =
            getString(R.string.log_out_code_phone, StringUtil.showPhoneNumber(phone))
        tvGetCode = findViewById(R.id.tvGetCode)
        etCode = findViewById(R.id.etCode)
        tvSubmit = findViewById(R.id.tvSubmit)
        // Submit starts disabled and is enabled only while the trimmed code is non-empty, e.g. "
        // " keeps it off.
        tvSubmit.isEnabled = false
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvSubmit.isEnabled = !TextUtils.isEmpty(etCode.text.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tvGetCode.setOnClickListener {
            // Disabled before the request so repeated taps do not send several SMS. Failure
            // re-enables it; success hands control to the countdown.
            tvGetCode.isEnabled = false
            loginVm.verify(phone, VERIFY_TYPE_WITHDRAW).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        // 60000 ms in total with 1000 ms ticks, so the label counts down from
                        // about 60 in one-second steps before onFinish re-enables the button.
                        timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
                        timeCounter?.start()
                    }
                    ResourceState.Failure -> tvGetCode.isEnabled = true
                    else -> {
                    }
                }
            })
        }
        // Created once and reused for every submit; it is shown in withdraw and closed on either
        // result or in onDestroy.
        loadingDialog = LoadingDialog(this, "正在提交")
        tvSubmit.setOnClickListener { withdraw(etCode.text.toString().trim()) }
    }

    private fun withdraw(captcha: String) {
        // Repeats the empty check that otherwise rests only on tvSubmit's enabled state.
        if (captcha.isEmpty()) {
            toast(getString(R.string.toast_sms_error))
            return
        }
        loadingDialog?.show()
        loginVm.userWithdraw(captcha).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    loadingDialog?.close()
                    // CLEAR_TOP plus finish() leaves the success route on top, and back does not
                    // return to this screen.
                    ARouterUtil.getARouter().build("/user/LoginServiceSuccessActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(this)
                    finish()
                }
                ResourceState.Failure -> {
                    loadingDialog?.close()
                    TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks once the screen is gone.
        timeCounter?.cancel()
        timeCounter = null
        loadingDialog?.close()
    }

    class TimeCounter(activity: LoginServiceCodeActivity, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * The weak reference lets the activity be collected while the timer still counts; ticks
         * after that do nothing.
         */
        private val reference = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            reference.get()?.apply {
                // Integer division truncates, e.g. 59500 ms shows as 59.
                tvGetCode.text = String.format(ResUtil.str(R.string.time_count_down_fetch_code), millisUntilFinished / 1000)
            }
        }

        override fun onFinish() {
            reference.get()?.apply {
                tvGetCode.setText(R.string.fetch_verification_code)
                tvGetCode.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * 验证码类型：注销账号（注册 11，找回密码 12）
         */
        const val VERIFY_TYPE_WITHDRAW = 13
        /**
         * 60 seconds in milliseconds.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = 60 * 1000L
    }
}
