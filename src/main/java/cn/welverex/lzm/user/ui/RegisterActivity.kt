/*
 * Drives the registration screen. setup builds the top bar in code and attaches listeners to the
 * phone, password and code fields and to the buttons. A code request goes to LoginVm, and its
 * result either starts a 60-second TimeCounter that relabels getCard or enables getCard again.
 * regisFlag and isChecked hold the agreement and password-visibility state. The register button
 * checks the trimmed inputs and the agreement flag, then passes phone, password, push id and code
 * to RegisterNextActivity.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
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
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.activity_register.*
import java.lang.ref.WeakReference
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/RegisterActivity")
class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Lazy, so the ViewModel is fetched on the first verify call, after the activity exists.
     */
    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    //手机号码
    private var phone: String? = null
    //设备Id
    private var deviceId: String? = null
    //密码
    private var password: String? = null
    //设置是否同意注册协议
    private var regisFlag: Boolean = false
    //同意注册
    private val checkDrawable by lazy {
        R.drawable.connector_svg_signed.toDrawable(
            this@RegisterActivity,
            R.color.c1
        )
    }
    //没有同意注册
    private val unCheckDrawable by lazy {
        R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(
            this@RegisterActivity
        )
    }
    /**
     * Cancels any running countdown so no ticks arrive after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.cancel()
        timeCounter=null
    }

    /**
     * Builds the bar views before wiring the field and click listeners, all against the layout set
     * on the first line.
     */
    override fun setup() {
        setContentView(R.layout.activity_register)
        val titleBar:QMUITopBarLayout=findViewById(R.id.titleBar)
        val textTitle = TextView(this)
        textTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            18F
        )
        textTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textTitle.text = getString(R.string.register)
        textTitle.visibility = View.VISIBLE
        // Caps the title at half the screen width on one line, cut with an ellipsis at the end.
        textTitle.maxWidth = getScreenWidth(
            this
        ) / 2
        textTitle.ellipsize = TextUtils.TruncateAt.END
        textTitle.maxLines = 1
        textTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        titleBar.setCenterView(textTitle)
        val leftImageButton=QMUIAlphaImageButton(this)
        leftImageButton.layoutParams = RelativeLayout.LayoutParams(
            dp2px(
                this,
                40
            ),
            dp2px(
                this,
                40
            )
        ).apply {
            this.addRule(RelativeLayout.CENTER_VERTICAL)
        }
        // With a 40dp button and 10dp padding on each side, the icon is stretched into the 20dp
        // square inside the padding.
        leftImageButton.scaleType = ImageView.ScaleType.FIT_XY //注意scaleType
        leftImageButton.setImageResource(
         R.mipmap.navigation_back_white
        )
        leftImageButton.setOnClickListener{
            this.onBackPressed()
        }
        val padding = dp2px(
            this,
            10
        )
        leftImageButton.setPadding(
            padding,
            padding,
            padding,
            padding
        )
        // Registers the back button under the shared common id left_back_icon.
        titleBar.addLeftView(leftImageButton,
            cn.welverex.lzm.common.R.id.left_back_icon
        )
        val rightTextView=QMUIAlphaTextView(this)
        rightTextView.setTextColor(
            ContextCompat.getColor(
                this,
                cn.welverex.lzm.common.R.color.c1
            )
        )
        rightTextView.text = ""
        // Added with no text and hidden, so the right side of the bar shows nothing.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(
            QMUIDisplayHelper.dp2px(
                this,
                20
            ), 0, QMUIDisplayHelper.dp2px(this, 15), 0
        )
        val rightLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {
        }
        titleBar.addRightView(
            rightTextView,
            cn.welverex.lzm.common.R.id.top_bar_right_text,
            rightLayoutParams
        )
        // If setting the translucent bar colour throws, the trace is printed and setup carries on.
        try {
            titleBar.setBackgroundColor(
                ContextCompat.getColor(
                    this@RegisterActivity,
                    R.color.translucent
                )
            )
            QMUIStatusBarHelper.translucent(
                this@RegisterActivity,
                ContextCompat.getColor(
                    this@RegisterActivity,
                    R.color.translucent
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(
            leftImageButton,
            textTitle,
            rightTextView, titleBar
        )

        //注意非沉浸页面去掉方法
        QMUIStatusBarHelper.translucent(this);
        // One watcher is shared by all three fields, and only afterTextChanged acts, re-checking
        // the register button after every edit.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                updateBtnRegister()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        }
        etPassword.addTextChangedListener(textWatcher)
        etPhone.addTextChangedListener(textWatcher)
        etValidationCode.addTextChangedListener(textWatcher)
        imgDisplay.setOnClickListener(this)
        tvDeal.setOnClickListener(this)
        btRegister.setOnClickListener(this)
        getCard.setOnClickListener(this)
        ivCheck.setOnClickListener(this)
    }

    private var timeCounter: TimeCounter? = null
    /**
     * Enabled only when phone, password and code all have text. Spaces count as text here. For
     * example, a phone field of "  " enables the button, but the click trims it to empty and shows
     * the phone hint instead.
     */
    private fun updateBtnRegister() {
        btRegister.isEnabled =
            !TextUtils.isEmpty(etPhone.text) &&
                    !TextUtils.isEmpty(etPassword.text) &&
                    !TextUtils.isEmpty(etValidationCode.text)
    }

    /**
     * Observes the result returned by loginVm.verify. Only Success and Failure are handled, so any
     * other state leaves getCard disabled as onClick left it.
     */
    private fun verify(phone: String, type: Int) {
        loginVm.verify(
            phone,
            type
        ).observe(
            this,
            Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        onVerify(
                            true,
                            ""
                        )
                    }
                    ResourceState.Failure -> {
                        onVerify(
                            false,
                            null
                        )
                    }
                }
            })
    }

    /**
     * Success keeps getCard disabled and starts a countdown of 60000 ms with a tick every 1000 ms.
     * Failure lets the user ask for a code again at once.
     */
    private fun onVerify(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            getCard.isEnabled = false
            timeCounter = TimeCounter(
                this,
                TIME_COUNT_SEND_VERIFICATION_CODE,
                1000
            )
            timeCounter!!.start()
        } else {
            getCard.isEnabled = true
        }
    }

    companion object {
        //倒计时时间1分钟
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = 60 * 1000L

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/user/RegisterActivity")
        }
    }

    /**
     * Holds the activity only weakly, so a pending countdown does not keep a destroyed activity in
     * memory. Once it is gone, onTick and onFinish return without doing anything.
     */
    class TimeCounter(
        activity: RegisterActivity,
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        private val reference = WeakReference<RegisterActivity>(activity)

        override fun onTick(l: Long) {
            val activity = reference.get() ?: return
            // Integer division truncates the remaining milliseconds. For example, 45800 ms left
            // shows as 45.
            activity.getCard.text = String.format(
                ResUtil.str(R.string.time_count_down_fetch_code),
                l / 1000
            )
        }

        /**
         * When time runs out, restores the fetch label and makes getCard usable again.
         */
        override fun onFinish() {
            val activity = reference.get() ?: return
            activity.getCard.setText(
                R.string.fetch_verification_code
            )
            activity.getCard.isEnabled = true
        }
    }

    /**
     * Password visibility state: false means the password is masked, which matches the field's
     * starting state in onClick.
     */
    private var isChecked = false

    /**
     * 设置是否同意注册协议
     */
    private fun checkTabClick() {
        // Flips the agreement flag and shows the matching checked or unchecked image.
        val drawable: Drawable?
        if (!regisFlag) {
            regisFlag = true
            drawable = checkDrawable
        } else {
            regisFlag =  false
            drawable = unCheckDrawable
        }
        ivCheck.setImageDrawable(drawable)
    }
    override fun onClick(v: View) {
        when (v.id) {
            //密码是否可见
            R.id.imgDisplay -> {
                // Switches inputType between visible-password and password variations, and swaps
                // the eye icon to match.
                if (!isChecked) {
                    etPassword.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    imgDisplay.setImageResource(
                        R.mipmap.user_entry_common_password_show
                    )
                    isChecked = true
                } else {
                    isChecked = false
                    etPassword.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    imgDisplay.setImageResource(
                        R.mipmap.user_entry_common_password_hide
                    )
                }
                // Puts the cursor back at the end of the text after the inputType change.
                etPassword.setSelection(etPassword.text.length)
            }
            // 点击用户注册协议
            R.id.tvDeal -> {
                // Opens the web view with a WebParam whose address comes from formatting
                // register_protocol with url_project_name.
                ARouterUtil.navigation(
                    this,
                    "/web/WebViewActivity",
                    "web_param",
                    WebParam(
                        String.format(
                            getString(R.string.register_protocol),
                            getString(R.string.url_project_name)
                        ),
                        null,
                        true,
                        "服务协议"
                    )
                )
            }
            //注册下一步
            R.id.btRegister -> {
                // trim { it <= ' ' } removes leading and trailing spaces and control characters,
                // not just spaces.
                phone = this.etPhone.text.toString().trim { it <= ' ' }
                //验证码
                val code = this.etValidationCode.text.toString().trim { it <= ' ' };
                //密码
                password = this.etPassword.text.toString().trim { it <= ' ' };
                // Uses the push id when the notification service is found. Otherwise it falls back
                // to an empty string, so deviceId is non-null before it is passed on.
                deviceId = (ARouterUtil.navigation(
                    "/push/NotificationService"
                ) as NotificationService?)?.getPushId() ?: ""
                // Checks run in order: phone, code, password, then the agreement. The first
                // failing check shows its toast and stops the click.
                if (phone.isNullOrEmpty()) {
                    toast(getString(R.string.hint_phone_register));
                    return
                }
                if (code.isEmpty()) {
                    toast(getString(R.string.toast_sms_error));
                    return
                }
                if (password.isNullOrEmpty()) {
                    toast(getString(R.string.hint_pw_register));
                    return
                }
                // The agreement is checked last, so its toast appears only once all three fields
                // are filled.
                if (!regisFlag) {
                    toast("注册需要您同意服务协议");
                    return
                }
                // phone and password are non-null here because the isNullOrEmpty checks above
                // already returned on null.
                RegisterNextActivity.lunch(
                    this,
                    phone!!,
                    password!!,
                    deviceId!!,
                    code
                );
            }
            //验证码
            R.id.getCard -> {
                // Unlike btRegister, a code request also checks the phone format with isMobileNO
                // before anything is sent.
                val phoneNum = this.etPhone.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(phoneNum)) {
                    toast(getString(R.string.hint_phone_register))
                    return
                }
                if (!phoneNum.isMobileNO()) {
                    toast(getString(R.string.error_regex_phone))
                    return
                }
                //输入前隐藏键盘
                this.closeInput()
                //获取验证码期间按钮不可用
                getCard.isEnabled = false
                // getCard stays disabled from here until onVerify enables it on failure or the
                // countdown's onFinish does.
                verify(phoneNum, 11)
            }
            //点击同意注册协议
            R.id.ivCheck->{
                checkTabClick()
            }

        }
    }

}
