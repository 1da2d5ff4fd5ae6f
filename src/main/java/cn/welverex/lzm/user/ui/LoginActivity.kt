/*
 * Login screen. It prefills the phone from the last successful login and keeps the login button
 * enabled only while both fields have text. It validates input locally, then calls LoginVm.login
 * with the push ID as the device ID. On success it saves the phone, opens the home route with
 * CLEAR_TOP and finishes; on failure it shows the server message in a dialog. The loading dialog
 * opened in login is closed by onLogin, or by onDestroy if the screen ends first.
 */
package cn.welverex.lzm.user.ui

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 登录页：手机号 + 密码登录，入口有注册与忘记密码。登录成功后回到首页（"/scaffold/index"）。
 *
 * Its layout in the first commit was a data-binding layout (variables loginActivity and loginVm,
 * see BR); data binding's compiler does not run in this build, so this screen uses the plain layout
 * user_activity_login and finds its views by id.
 */
@Route(path = "/user/login")
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Fetched lazily, on first use, after the activity exists.
     */
    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    private var loadingDialog: LoadingDialog? = null
    /**
     * Starts false, so the password begins masked and the first tap on the toggle reveals it.
     */
    private var pwdVisible = false

    private lateinit var etPhone: EditText
    private lateinit var etPassword: EditText
    private lateinit var ivDisplay: ImageView
    private lateinit var btnLogin: Button

    override fun setup() {
        setContentView(R.layout.user_activity_login)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        etPhone = findViewById(R.id.etPhone)
        etPassword = findViewById(R.id.etPassword)
        ivDisplay = findViewById(R.id.ivDisplay)
        btnLogin = findViewById(R.id.btnLogin)

        // 记住上次登录的手机号
        etPhone.setText(SpAccessor.getString(SpAccessor.USER_LOGIN_PHONE, ""))
        // One watcher serves both fields; only afterTextChanged does any work.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateBtnLogin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        etPhone.addTextChangedListener(textWatcher)
        etPassword.addTextChangedListener(textWatcher)
        // Run once at setup, so a prefilled phone with an empty password leaves the button
        // disabled until a password is typed.
        updateBtnLogin()

        ivDisplay.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgetPwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegister).setOnClickListener(this)
    }

    private fun updateBtnLogin() {
        // Checks the raw text, so spaces alone enable the button; login() trims the input and
        // rejects that case with a toast.
        btnLogin.isEnabled = !TextUtils.isEmpty(etPhone.text) && !TextUtils.isEmpty(etPassword.text)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivDisplay -> {
                pwdVisible = !pwdVisible
                etPassword.inputType = if (pwdVisible) {
                    // Changing the variation toggles masking. It also resets the cursor, which is
                    // why setSelection follows below.
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                ivDisplay.setImageResource(
                    if (pwdVisible) R.mipmap.user_entry_common_password_show else R.mipmap.user_entry_common_password_hide
                )
                // Puts the cursor back at the end of the text after the input type change.
                etPassword.setSelection(etPassword.text.length)
            }
            R.id.btnLogin -> login()
            R.id.tvForgetPwd -> ForgetPwActivity.lunch(this, ForgetPwActivity.FORGET_PWD)
            R.id.tvRegister -> RegisterActivity.lunch(this)
        }
    }

    /**
     * Checks run before any request: phone present, phone well formed, password present.
     */
    private fun login() {
        val phone = etPhone.text.toString().trim()
        val password = etPassword.text.toString().trim()
        if (phone.isEmpty()) {
            toast(getString(R.string.hint_phone_register))
            return
        }
        if (!phone.isMobileNO()) {
            toast(getString(R.string.error_regex_phone))
            return
        }
        if (password.isEmpty()) {
            toast(getString(R.string.hint_pw_register))
            return
        }
        closeInput()
        // The device ID is the push ID when the /push/NotificationService provider resolves;
        // otherwise an empty string is sent.
        val deviceId = (ARouterUtil.navigation("/push/NotificationService") as NotificationService?)?.getPushId() ?: ""
        // Disabled while the request runs so repeated taps cannot submit twice; onLogin re-enables
        // it through updateBtnLogin.
        btnLogin.isEnabled = false
        loadingDialog = TipManager.showLoadingDialog(this, getString(R.string.logging_in))
        // Only Success and Failure act; other states fall through with the loading dialog still
        // shown.
        loginVm.login(phone, password, deviceId, 1).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onLogin(true, phone, null)
                ResourceState.Failure -> onLogin(false, phone, it.message)
                else -> {
                }
            }
        })
    }

    private fun onLogin(success: Boolean, phone: String, msg: String?) {
        loadingDialog?.close()
        // Restores the button from the field contents, whether the login succeeded or failed.
        updateBtnLogin()
        if (success) {
            // Saved only on success, so the next visit prefills a phone that actually logged in.
            SpAccessor.put(SpAccessor.USER_LOGIN_PHONE, phone)
            toast(ResUtil.str(R.string.login_success))
            // FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing home instance,
            // and finish() then removes this screen.
            ARouterUtil.getARouter().build("/scaffold/index")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this)
            finish()
        } else {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), msg)
        }
    }

    override fun onDestroy() {
        // Closes a loading dialog that is still open so it does not outlive the activity.
        loadingDialog?.close()
        super.onDestroy()
    }
}
