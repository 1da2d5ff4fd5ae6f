/*
 * Runs a screen for adding a vehicle through addMonthCard: the user enters an owner name, a phone
 * number and a plate number, requests a verification code, then submits. setup inflates the layout
 * and calls initTopBar, which builds the top bar and wires every button and text listener. The
 * getCard button validates its inputs and calls ParkingVm.verify; on success a TimeCounter keeps
 * the button disabled for 60 seconds and shows a countdown. Text watchers on the name, phone and
 * code fields toggle tvApply, whose click runs submit, and onDestroy cancels any running
 * countdown.
 */
package cn.welverex.lzm.parking.ui

import android.content.Context
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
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
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.ui.vm.InvoicingMv
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_card_add.*
import java.lang.ref.WeakReference

@Route(path = "/parking/CardAddActivity")
class CardAddActivity : BaseActivity() {
    /**
     * Both view models are created lazily on first use and scoped to this activity, so repeated
     * reads return the same instance.
     */
    private val parkingVm by lazy { ViewModelProviders.of(this).get(ParkingVm::class.java) }
    private val invoicingMv by lazy { ViewModelProviders.of(this).get(InvoicingMv::class.java) }


    override fun setup() {
        // The layout must be set before initTopBar, because the synthetic references used there
        // (titleBar, getCard, tvApply and the rest) resolve against it.
        setContentView(R.layout.activity_card_add)
        initTopBar()
    }


    private fun initTopBar() {
        val context: Context = this
        // 标题栏：居中标题、左侧返回按钮、隐藏的右侧文字按钮
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_add_card)
        titleView.visibility = View.VISIBLE
        // Half the screen width is the limit, so a long title ends in an ellipsis instead of
        // running under the side buttons.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(context)
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // The right text view stays empty and hidden with a no-op click listener, but it is still
        // registered under top_bar_right_text and passed to QMUITopBarWrapper.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If the color lookup or translucent status bar throws, the exception is only printed and
        // setup continues with the bar's default look.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        getCard.setOnClickListener {
            // The phone is trimmed of every char up to space, but the name is not trimmed, so a
            // name made only of spaces passes the isEmpty check below.
            val carOwner = etAddName.text.toString()
            //电话
            val ownerPhone = etOwnerPhone.text.toString().trim { it <= ' ' }
            when {
                // The checks run in order (empty phone, phone format, plate, name); the first
                // failure shows its toast, and the request is sent only when all pass.
                ownerPhone.isEmpty() -> toast("请输入手机号码")
                !ownerPhone.isMobileNO() -> toast("手机号格式有误，请重新输入")
                !viewPlateNumber.checkInput() -> toast("车牌号未填写完整")
                carOwner.isEmpty() -> toast("车主姓名未填写完整")
                else -> {
                    closeInput()
                    //获取验证码
                    getCard.isEnabled = false
                    verify(viewPlateNumber.getPlateNumber(), carOwner, ownerPhone)
                }
            }
        }
        // Capping input at PHONE_LENGTH means the length < PHONE_LENGTH check in submit accepts
        // exactly 11 characters.
        etOwnerPhone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(PHONE_LENGTH))

        //弹窗选择车牌
        viewPlateNumber.setSelectProvinceDialog(dialogSelectProvinceAdd)
        tvApply.setOnClickListener { submit() }
        initEditView()
    }


    /**
     * 输入框设置监听
     */
    private fun initEditView() {
        // Each watcher recomputes the tvApply state after every edit; loadEditData reads all three
        // fields itself, so which field changed does not matter.
        etAddName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                loadEditData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etOwnerPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                loadEditData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                loadEditData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * 监听提交按钮的状态
     */
    private fun loadEditData() {
        val ownerName = etAddName.text.toString()
        // tvApply is enabled only when name, phone and code each hold a non-blank character; for
        // example name "Li" with an empty phone leaves it disabled. The plate is not checked here,
        // so submit checks it.
        if (ownerName.trim().isNotEmpty()) {
            val ownerPhone = etOwnerPhone.text.toString()
            if (ownerPhone.trim().isNotEmpty()) {
                val code = etCode.text.toString()
                if (code.trim().isNotEmpty()) {
                    tvApply.isEnabled = true
                    tvApply.setBackgroundResource(R.drawable.parking_bg_btn_apply_card)
                    return
                }
            }
        }
        tvApply.isEnabled = false
        tvApply.setBackgroundResource(R.drawable.shape_add_card_bg_false)
    }


    /**
     * 获取验证码
     */
    private fun verify(carPlate: String, name: String, phone: String) {
        // Each call registers a new observer on the returned LiveData; states other than Success
        // and Failure fall through the when with no action.
        parkingVm.verify(carPlate, name, phone).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onVerify(true, "")
                ResourceState.Failure -> onVerify(false, null)
            }
        })


    }


    /**
     * Holds the running countdown so onDestroy can cancel it; each successful verify replaces it
     * with a new timer.
     */
    private var timeCounter: TimeCounter? = null

    /**
     * 获取验证码回调
     */
    private fun onVerify(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            getCard.isEnabled = false
            // 60000 ms total with 1000 ms ticks gives roughly one onTick per second until
            // onFinish.
            timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
            timeCounter!!.start()
        } else {
            getCard.isEnabled = true
        }
    }


    /**
     * 添加车辆
     */
    private fun submit() {
        // Order: plate, name, empty phone, phone length, code. Unlike the getCard handler, the
        // phone is neither trimmed nor checked with isMobileNO here.
        if (!viewPlateNumber.checkInput()) {
            toast("车牌号未填写完整")
            return
        }
        val etAddNameValue = etAddName.text.toString()
        if (etAddNameValue.isEmpty()) {
            toast("车主姓名未填写完整")
            return
        }
        val etOwnerPhoneValue = etOwnerPhone.text.toString()
        if (etOwnerPhoneValue.isEmpty()) {
            toast("车主手机号未填写完整")
            return
        }
        // A 10-character phone is rejected here; the input filter rules out anything longer than
        // 11.
        if (etOwnerPhoneValue.length < PHONE_LENGTH) {
            toast("手机号不合法，请重新填写")
            return
        }
        val etCodeValue = etCode.text.toString()
        if (etCodeValue.isEmpty()) {
            toast("验证码未填写完整")
            return
        }
        // tvApply stays disabled while the request runs; both outcomes turn it back on, and
        // success also closes the screen.
        tvApply.isEnabled = false
        val plateNumber = viewPlateNumber.getPlateNumber()
        invoicingMv.addMonthCard(plateNumber, etAddNameValue, etOwnerPhoneValue, etCodeValue).observe(this, Observer<Resource<Map<String, Any>>> {
            when (it.state) {
                ResourceState.Success -> {
                    tvApply.isEnabled = true
                    toast("添加成功")
                    finish()
                }
                ResourceState.Failure -> {
                    tvApply.isEnabled = true
                    // The failure text comes straight from the Resource message.
                    toast(it.message)
                }
            }
        })
    }

    companion object {
        /**
         * 手机号码长度
         */
        private const val PHONE_LENGTH = 11

        /**
         * 发送验证码的时间, 毫秒
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = 60 * 1000.toLong()

        /**
         * 路由
         */
        fun lunch(context: Context) {
            // This path must match the @Route value on this class, or navigation will not find the
            // activity.
            ARouterUtil.navigation(context, "/parking/CardAddActivity")
        }
    }

    /**
     * 获取验证码倒计时
     */
    class TimeCounter(activity: CardAddActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * A weak reference keeps a pending timer from holding a destroyed activity; each callback
         * returns silently once it is cleared.
         */
        private val reference = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            val activity = reference.get() ?: return
            // Integer division drops the fraction, so 59400 ms left shows as 59; the Long goes
            // into the resource's format placeholder.
            activity.findViewById<TextView>(R.id.getCard).text = String.format(ResUtil.str(R.string.time_count_down_fetch_code), millisUntilFinished / 1000)
        }

        override fun onFinish() {
            val activity = reference.get() ?: return
            // The label is restored and the button re-enabled so a new code can be requested.
            activity.findViewById<TextView>(R.id.getCard).setText(R.string.fetch_verification_code)
            activity.findViewById<TextView>(R.id.getCard).isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls after the activity is destroyed.
        if (null != timeCounter) {
            timeCounter!!.cancel()
            timeCounter = null
        }
    }
}
