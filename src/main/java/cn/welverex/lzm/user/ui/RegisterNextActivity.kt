/*
 * Runs the second step of registration. It receives a phone, password, device id and validation
 * code as intent extras, which the companion `lunch` sets, and collects a nickname and a boy/girl
 * choice. It then calls `LoginVm.register`. On success it shows a loading dialog and logs in with
 * the same phone, password and device id. After a successful login it opens "/scaffold/index" with
 * clear-top and finishes. `setup` must run before any click, because it fills the lateinit strings
 * that `onClick` and `onRegister` read.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.user_activity_register_next.*

@Route(path = "/user/RegisterNextActivity")
class RegisterNextActivity : BaseActivity(), View.OnClickListener {
    // Created lazily, so the ViewModel scoped to this activity is first fetched when `register` or
    // `login` needs it.
    private val loginVm: LoginVm by lazy {
        ViewModelProviders.of(this).get(LoginVm::class.java)
    }
    // Stays null until registration succeeds; `onLogin` closes it with a safe call, because a
    // login result can only arrive after that point.
    private var loadingDialog: LoadingDialog? = null
    // This and the next three fields are assigned in `setup` from intent extras, and a missing
    // extra becomes an empty string; reading them before `setup` throws
    // UninitializedPropertyAccessException.
    private lateinit var phone: String
    private lateinit var password: String
    private lateinit var deviceId: String
    private lateinit var validationCode: String

    override fun setup() {

        setContentView(R.layout.user_activity_register_next)

        // title bar: centered title, back button and a hidden right text
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.register)
        titleView.visibility = View.VISIBLE
        // Capping the title at half the screen width, on one line with an end ellipsis, keeps a
        // long title from running under the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.white))
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on each side leaves a 20dp area for the back icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // The right text is empty, hidden and has a no-op click listener, yet it is still handed
        // to `QMUITopBarWrapper` below.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If colouring the bar or status bar throws, the error is only printed and setup
        // continues.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
        QMUIStatusBarHelper.translucent(this)

        // These keys must match the ones `lunch` writes, or every value here falls back to an
        // empty string.
        phone = intent?.getStringExtra(PHONE_KEY) ?: ""
        password = intent?.getStringExtra(PASSWORD_KEY) ?: ""
        deviceId = intent?.getStringExtra(DEVICE_ID_KEY) ?: ""
        validationCode = intent?.getStringExtra(VALIDATION_CODE_KEY) ?: ""


        // Every nickname edit rechecks whether the confirm button may be enabled.
        etNickname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                updateBtnRegister()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }


            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Boy is preselected, so exactly one sex is selected from the start; `updateBtnRegister`
        // is not called here, so `btnSure` keeps its layout state until the first edit or click.
        ivRegisterBoy.isSelected = true
        ivRegisterBoy.setImageResource(R.mipmap.register_boy_select)
        ivRegisterGirl.setImageResource(R.mipmap.register_girl_deselect)

        ivRegisterBoy.setOnClickListener(this)
        ivRegisterGirl.setOnClickListener(this)
        btnSure.setOnClickListener(this)

    }

    // Enables the button only for a non-blank nickname with a sex chosen; for example, "  " trims
    // to empty, so the button is disabled.
    private fun updateBtnRegister() {
        val sexBoy = ivRegisterBoy.isSelected
        val sexGirl = ivRegisterGirl.isSelected
        btnSure.isEnabled = etNickname.text.toString().trim().isNotEmpty() && (sexBoy || sexGirl)
    }

    // `onClick` keeps exactly one image selected, so sex 2 here means girl; `deviceType` comes
    // from the caller, which passes 1.
    private fun register(phone: String, password: String, deviceId: String, deviceType: Int, validationCode: String) {
        val sexBoy = ivRegisterBoy.isSelected
        val sexGirl = ivRegisterGirl.isSelected

        val sex = if (sexBoy) 1 else 2
        val nickname = etNickname.text.toString().trim()
        // Each confirm click starts a new request whose LiveData is observed for this activity's
        // lifecycle; states other than Success and Failure are ignored.
        loginVm.register(phone, password, deviceType, deviceId, nickname, validationCode, sex).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onRegister(true, "")
                ResourceState.Failure -> onRegister(false, null)
                else -> {
                }
            }
        })
    }

    // Only the success branch acts: it keeps the dialog open and chains straight into a login with
    // the stored credentials.
    private fun onRegister(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            loadingDialog = TipManager.showLoadingDialog(this, getString(R.string.registe_success))
            login(phone, password, deviceId)
        }
    }

    private fun login(userPhone: String, pwd: String, deviceId: String) {
        // Device type 1 is passed here too, matching the value `onClick` gives `register`.
        loginVm.login(userPhone, pwd, deviceId, 1).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onLogin(true)
                ResourceState.Failure -> onLogin(false)
                else -> {
                }
            }

        })
    }

    // The loading dialog closes whatever the login result; only a successful login shows the
    // toast, navigates and finishes.
    private fun onLogin(isSuccess: Boolean) {
        loadingDialog?.close()
        if (isSuccess) {
            toast(ResUtil.str(R.string.login_success))
            // FLAG_ACTIVITY_CLEAR_TOP is added so that, if the index screen is already in the
            // task, the activities above it are cleared.
            ARouterUtil.getARouter()
                    .build("/scaffold/index")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(this)
            finish()
        }
    }

    // The boy and girl images act as a pair of radio buttons: a click selects one, deselects the
    // other, swaps both images and rechecks the button.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivRegisterBoy -> {

                ivRegisterBoy.isSelected = true
                ivRegisterGirl.isSelected = false

                ivRegisterBoy.setImageResource(R.mipmap.register_boy_select)
                ivRegisterGirl.setImageResource(R.mipmap.register_girl_deselect)
                updateBtnRegister()
            }
            R.id.ivRegisterGirl -> {
                ivRegisterGirl.isSelected = true
                ivRegisterBoy.isSelected = false

                ivRegisterBoy.setImageResource(R.mipmap.register_boy_deselect)
                ivRegisterGirl.setImageResource(R.mipmap.register_girl_select)
                updateBtnRegister()
            }
            R.id.btnSure -> {
                // The keyboard is hidden before the register request starts.
                ViewUtil.closeKeyboard(etNickname)

                register(phone, password, deviceId, 1, validationCode)
            }
            else -> {
            }
        }
    }

    // The keys below are shared by `lunch`, which writes them, and `setup`, which reads them back.
    companion object {

        private const val PHONE_KEY = "phone"
        private const val PASSWORD_KEY = "password"
        private const val DEVICE_ID_KEY = "deviceId"
        private const val VALIDATION_CODE_KEY = "validationCode"

        fun lunch(context: Context, phone: String, password: String, deviceId: String, validationCode: String) {
            ARouterUtil.getARouter()
                    .build("/user/RegisterNextActivity")
                    .withString(PHONE_KEY, phone)
                    .withString(PASSWORD_KEY, password)
                    .withString(DEVICE_ID_KEY, deviceId)
                    .withString(VALIDATION_CODE_KEY, validationCode)
                    .navigation(context)
        }
    }
}
