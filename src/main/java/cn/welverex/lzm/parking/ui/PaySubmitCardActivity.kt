/*
 * Shows the order summary for buying a parking card for a plate and runs the purchase. The card,
 * rule and plate come from intent extras. A rule with no charge goes straight to ParkingVm.charge,
 * and a priced one first goes through a payment-method dialog. A successful charge stores orderSn
 * and calls loadCardInfo, which fetches that order's pay detail to learn the period. onPaySuccess
 * then builds a ParkingPayHistory, computing the period locally when the server gives none,
 * announces the success, opens the detail screen and finishes. orderSn is shared state: the charge
 * results write it and later steps read it.
 */
package cn.welverex.lzm.parking.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.ParkingCardRule
import cn.welverex.lzm.parking.bean.ParkingPayHistory
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import cn.welverex.lzm.parking.util.TimeUtil

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_pay_submit_card.*

import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference
import java.util.Calendar
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * ARouter resolves this path to the activity; callers pass the extras named by the companion keys.
 */
@Route(path = "/parking/PaySubmitCardActivity")
class PaySubmitCardActivity : BaseActivity() {

    companion object {
        const val CARD_INFO_KEY = "cardInfo"
        const val PLATE_KEY = "plate"
        const val PARK_RULE = "parkRule"
    }

    /**
     * Created on first use and scoped to this activity, so every charge and pay-detail request
     * goes through one instance.
     */
    private val parkingVm: ParkingVm by lazy {
        ViewModelProviders.of(this).get(ParkingVm::class.java)
    }


    /**
     * Card read from CARD_INFO_KEY; its id and start and end times are sent with each charge, and
     * its end time drives the locally computed period.
     */
    private var cardInfo: ParkingCardInfo? = null

    /**
     * Selected rule; monthNum and ruleMoney set the shown price, the charged amount and the length
     * of the new period.
     */
    private var parkingCardRule: ParkingCardRule? = null

    private var plate: String? = null

    /**
     * Order number from the latest charge result; loadCardInfo needs it to query the detail, and
     * onPaySuccess copies it into the history.
     */
    private var orderSn: String? = null

    override fun setup() {
        setContentView(R.layout.activity_pay_submit_card)

        // 标题栏: 居中标题、左侧返回按钮、隐藏的右侧文字
        val context: Context = this
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_pay_card_submit)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width so that a long title ends in an ellipsis instead
        // of crowding the side views.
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
        // The right text is created empty, hidden and with a no-op click, so the bar has the slot
        // but shows nothing in it.
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // The colour lookup is wrapped so that a failure is only printed; the light status bar
        // mode below is still applied.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // Extras are read after the bar is built and before initView, which displays the rule and
        // plate.
        cardInfo = intent?.getSerializableExtra(CARD_INFO_KEY) as? ParkingCardInfo
        parkingCardRule = intent?.getSerializableExtra(PARK_RULE) as? ParkingCardRule
        plate = intent?.getStringExtra(PLATE_KEY)
        initView()
        btnPay.setOnClickListener {
            // An amount that converts to 0 or less skips the method dialog and charges directly
            // through loadPay; 0 goes to loadPay, while 1 or more opens the dialog.
            if (parkingCardRule!!.ruleMoney.toInt() > 0) {
                showPayDialog()
            } else {
                loadPay()
            }

        }
    }

    /**
     * Fills the summary with a total line of three spans (grey label at 12 dp, red currency sign
     * at 14 dp, red amount at 18 dp), plus the month count and unit price; toYuan formats both
     * amounts.
     */
    private fun initView() {
        tvPayPrice.text =
            SpanUtils().append("合计  ").setFontSize(QMUIDisplayHelper.dpToPx(12), false)
                .setForegroundColor(Utils.getApp().resources.getColor(R.color.c4))
                .append("¥ ").setBold().setFontSize(QMUIDisplayHelper.dpToPx(14), false)
                .setForegroundColor(Utils.getApp().resources.getColor(R.color.color_ff3c3c))
                .append("${toYuan(parkingCardRule?.ruleMoney)}")
                .setBold()
                .setFontSize(QMUIDisplayHelper.dpToPx(18), false)
                .setForegroundColor(Utils.getApp().resources.getColor(R.color.color_ff3c3c))
                .create()
        tvParkNum.text = plate
        tvMouthNum.text = "${parkingCardRule?.monthNum}"
        tvPrice.text = "¥ ${toYuan(parkingCardRule?.ruleMoney)}"
    }

    /**
     * Charges without the dialog, passing 20 where showPayDialog passes the chosen PayType's
     * payCode; only Success is handled, so loading and failure states leave the screen unchanged.
     */
    private fun loadPay() {
        parkingVm.charge(
            plate,
            cardInfo!!.cardId, parkingCardRule!!.monthNum, parkingCardRule!!.ruleMoney.toInt(),
            cardInfo!!.endTime, cardInfo!!.startTime, 20
        ).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val data = it.data
                    orderSn = data?.orderSn
                    // A null body still sets orderSn to null and stops here without continuing.
                    if (data != null) {
                        loadCardInfo(data)
                    }
                }
            }
        })
    }


    private fun showPayDialog() {
        val activity: FragmentActivity = this
        // Completion callback shared by every way the dialog flow can end, whether an early
        // failure, a charge failure or the online payment's own result.
        val result: PayResult = object : PayResult {
            override fun invoke(paySuccess: Boolean, payParameters: PayParameters?, msg: String?, rtCode: Int) {
                // orderSn is recorded whenever parameters arrive, even when the payment failed.
                if (payParameters != null) {
                    orderSn = payParameters.orderSn
                }
                // Apart from recording orderSn, results that arrive after the activity starts
                // finishing are ignored.
                if (!isFinishing) {
                    if (paySuccess) {
                        payParameters?.let {
                            loadCardInfo(it)
                        }
                    } else if (rtCode == 37010) {
                        TipManager.showDialog(
                            this@PaySubmitCardActivity,
                            ResUtil.str(R.string.dialog_tip_title),
                            msg
                        )
                    }
                }
            }
        }
        // The charge observer reads the activity through this reference and drops the result if it
        // is gone.
        val reference = WeakReference(activity)
        val dialog = PayDialog(activity, "parking")
        dialog.setItemSelectedListener(object : PayDialog.OnItemSelectedListener {
            override fun onItemSelected(item: Int) {
                // Int.MIN_VALUE 直接回调失败
                if (item == Int.MIN_VALUE) {
                    result.invoke(false, null, "", -1)
                    return
                }
                // Maps the chosen item to the PayType with the matching payCode; an unknown code
                // shows an error and charges nothing.
                val payType = PayType.values().firstOrNull { it.payCode == item }
                Logger.e("payWithDialog payType=$payType")
                if (payType == null) {
                    TipManager.showDialog(
                        activity,
                        ResUtil.str(cn.welverex.lzm.common.R.string.dialog_tip_title),
                        "获取支付信息出错"
                    )
                    return
                }
                // Each selection starts a new charge and observer, carrying the chosen method's
                // code.
                parkingVm.charge(
                    plate,
                    cardInfo!!.cardId, parkingCardRule!!.monthNum, parkingCardRule!!.ruleMoney.toInt(),
                    cardInfo!!.endTime, cardInfo!!.startTime, payType.payCode
                ).observe(
                    this@PaySubmitCardActivity, Observer<Resource<*>> {
                        val current = reference.get() ?: return@Observer
                        when (it.state) {
                            ResourceState.Success -> {
                                // 直接立即支付
                                var playParam: PayParameters? = null

                                // The body may be a map holding payParameters, which is turned
                                // back into PayParameters through Gson, or it may already be
                                // PayParameters; any other type leaves playParam null.
                                it.data?.apply {
                                    if (this is Map<*, *>) {
                                        val s = com.google.gson.Gson().toJson(this["payParameters"] ?: "")
                                        playParam = com.google.gson.Gson().fromJson(s, PayParameters::class.java)
                                    } else if (this is PayParameters) {
                                        playParam = this
                                    }
                                }
                                if (playParam == null) {
                                    TipManager.showDialog(
                                        current,
                                        ResUtil.str(cn.welverex.lzm.common.R.string.dialog_tip_title),
                                        "获取支付信息出错"
                                    )
                                    // Reports the failure to the callback as well as showing the
                                    // dialog.
                                    result.invoke(false, null, "获取支付信息出错")
                                } else {
                                    // Hands off to the online payment flow, which reports back
                                    // through result and, on success, reaches loadCardInfo.
                                    payOnline(current, payType, playParam!!, result)
                                }
                            }
                            // Forwards the server message and code, so a 37010 failure surfaces as
                            // the tip dialog.
                            ResourceState.Failure -> {
                                result.invoke(false, null, it.message, it.code)
                            }
                        }
                    })
            }
        })
        dialog.show()
        dialog.setOnCancelListener { }
    }

    /**
     * Requests page 1 with size 10 of the pay detail for orderSn to get the period the server
     * recorded; if orderSn is null, nothing is requested and onPaySuccess is not reached.
     */
    private fun loadCardInfo(parameters: PayParameters) {
        orderSn?.let {
            parkingVm.loadPayDetail(1, 10, it)
                .observe(this, Observer<Resource<Map<String, Any?>>> {
                    when (it.state) {
                        ResourceState.Success -> {
                            // The list under the key list is re-serialized with Gson and parsed
                            // into ParkingPayHistory items; only the first entry's times are used.
                            val map = it.data!!["list"]
                            val list = Gson().fromJson<List<ParkingPayHistory>>(
                                Gson().toJson(map),
                                object : TypeToken<List<ParkingPayHistory>>() {}.type
                            )
                            if (list.size > 0) {
                                onPaySuccess(parameters, list[0].startTime, list[0].endTime)
                            } else {
                                // An empty list here, or a failure below, passes 0 times, which
                                // makes onPaySuccess compute the period locally.
                                onPaySuccess(parameters, 0, 0)
                            }


                        }
                        ResourceState.Failure -> {
                            onPaySuccess(parameters, 0, 0)
                        }
                    }
                })
        }


    }

    /**
     * Builds the history handed to the detail screen; parameters supply only the pay type, and
     * every other field comes from this activity's state.
     */
    private fun onPaySuccess(parameters: PayParameters?, startT: Long, endT: Long) {
        EventPointModelUtil.loadIntegralAdd(3020)
        val history = ParkingPayHistory()
        history.type = 2
        history.carPlate = plate
        // Server times are used when the start is positive; otherwise the period is derived from
        // the card, and it stays unset if the card or either of its dates is missing.
        if (startT > 0) {
            history.startTime = startT
            history.endTime = endT
        } else {
            if (cardInfo != null) {
                if (!TextUtils.isEmpty(cardInfo!!.startTime) && !TextUtils.isEmpty(cardInfo!!.endTime)) {
                    val endDate = TimeUtil.strToTimeStamp(cardInfo!!.endTime)
                    // For an expired card, the new period starts at local midnight today and ends
                    // 1 ms before the same day monthNum months and one day later; a start at
                    // midnight on day 15 with monthNum 1 ends at 23:59:59.999 on day 15 of the
                    // next month.
                    if (Calendar.getInstance().timeInMillis > endDate) {
                        val mCalendar = Calendar.getInstance()
                        mCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        mCalendar.set(Calendar.MINUTE, 0)
                        mCalendar.set(Calendar.SECOND, 0)
                        mCalendar.set(Calendar.MILLISECOND, 0)
                        history.startTime = mCalendar.timeInMillis
                        history.endTime = addMonth(history.startTime, parkingCardRule!!.monthNum, 1) - 1
                    } else {
                        // For a card still running, the new period begins one second after the old
                        // end and runs to the last day of the month monthNum months later, at the
                        // old end's time of day; an old end on day 10 with monthNum 2 ends on the
                        // last day of the second month after.
                        history.startTime = endDate + 1000
                        history.endTime = addMonthMaximun(endDate, parkingCardRule!!.monthNum)
                    }
                }
            }
        }
        history.payAmount = parkingCardRule!!.ruleMoney.toInt()
        history.orderSn = this.orderSn
        history.payTime = System.currentTimeMillis()
        history.monthNum = parkingCardRule!!.monthNum
        if (parameters != null) {
            history.payType = parameters.paytype
        }
        // Listeners for the plain string paySuccess are notified before the detail screen opens
        // and this activity finishes.
        EventBus.getDefault().post("paySuccess")
        ARouterUtil.getARouter()
            .build("/parking/PayDetailActivity")
            .withSerializable("history", history)
            .navigation(this)
        finish()
    }

    /**
     * 月份增加
     */
    private fun addMonth(strDate: Long, month: Int, days: Int = 0): Long {
        // Adds the months first and then the days on the default calendar; Calendar clamps the day
        // when the target month is shorter, so day 31 plus one month can land on day 30 or
        // earlier.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = strDate
        calendar.add(Calendar.MONTH, month)
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.timeInMillis
    }

    /**
     * 月份增加到当月的最后一天
     */
    private fun addMonthMaximun(strDate: Long, month: Int, days: Int = 0): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = strDate
        calendar.add(Calendar.MONTH, month)
        // After the month shift, the day is set to that month's actual length, so the result falls
        // on the month's last day at the input's time of day, before any extra days are added.
        val maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar.set(Calendar.DAY_OF_MONTH, maximum)
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.timeInMillis
    }

}
