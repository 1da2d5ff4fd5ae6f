/*
 * Shows a parking card's plate and validity period, loads the month rules that can be bought for
 * that plate, and lets the user pick one before paying. setup builds the top bar and then calls
 * initView, which fills the fields and opens a loading dialog; initRules closes that dialog when
 * the rules arrive or fail. initRules also stores the rule list and adapter, which onItemClick
 * later uses. The pay button forwards the chosen rule to a submit screen. showPayDialog charges
 * through the view model, turns the reply into PayParameters and pays online. onPaySuccess then
 * works out the new validity period, opens a detail screen and closes this one.
 */
package cn.welverex.lzm.parking.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.parking.adapter.PayRuleAdapter
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.ParkingCardRule
import cn.welverex.lzm.parking.bean.ParkingPayHistory
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import cn.welverex.lzm.parking.util.TimeUtil

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.lang.ref.WeakReference
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_vip_car.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/parking/PayVipCarActivity")
class PayVipCarActivity : BaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Extra keys read in setup and used again when navigating to the submit screen.
     */
    companion object {
        const val PLATE_KEY = "plate"
        const val CARD_INFO_KEY = "cardInfo"
    }

    /**
     * Read from the intent in setup; initView and the charge call dereference it with !!, so the
     * screen requires this extra.
     */
    private var cardInfo: ParkingCardInfo? = null
    /**
     * Required as well, since initRules passes it to getRules with !!.
     */
    private var plate: String? = null
    /**
     * The rule currently chosen. It stays null until the rules load with at least one entry or a
     * grid item is clicked, and the pay button checks it.
     */
    private var parkingCardRule: ParkingCardRule? = null

    /**
     * initView must run before initRules, because the rules observer closes the loading dialog
     * that initView creates.
     */
    override fun setup() {
        setContentView(R.layout.activity_vip_car)
        parkingVm = ViewModelProviders.of(this).get(ParkingVm::class.java)
        cardInfo = intent?.getSerializableExtra(CARD_INFO_KEY) as? ParkingCardInfo
        plate = intent?.getStringExtra(PLATE_KEY)

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_month_card)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut to one ellipsized line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        // The right view starts empty and hidden, so it takes no space until something fills it.
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        //右侧按钮默认隐藏，点击不做处理
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // Any exception from coloring the bar or the status bar is printed and ignored, so setup
        // still goes on to build the content.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        initView()
        initRules()
        // The grid only gets items once initRules sets its adapter, so clicks cannot arrive before
        // cardRules is stored.
        gvRules.onItemClickListener = this
        payVipCar.setOnClickListener {
            // With no rule selected, a tip dialog is shown. Otherwise the card info, plate and
            // rule are passed on, with the rule under the "parkRule" key.
            if (parkingCardRule == null) {
                TipManager.showDialog(
                        this,
                        ResUtil.str(R.string.dialog_tip_title),
                        ResUtil.str(R.string.please_choose_card_rules)
                )
            } else {
                ARouterUtil.getARouter().build("/parking/PaySubmitCardActivity")
                        .withSerializable(CARD_INFO_KEY, cardInfo)
                        .withSerializable(PLATE_KEY, plate)
                        .withSerializable("parkRule", parkingCardRule)
                        .navigation(this)
            }
        }
    }

    private fun initView() {
        // Plates of four or more characters are split after the second one, so "XY12345" is shown
        // as "XY 12345". Shorter or empty plates leave the text from the layout.
        if (!TextUtils.isEmpty(plate) && plate!!.length > 3) {
            val province = plate!!.substring(0, 2)
            val plateText = plate!!.substring(2)
            tvCarPlate.text = "$province $plateText"
        }
        tvStartTime.text = cardInfo!!.startTime
        tvExpiryDate.text = cardInfo!!.endTime
        // The end date is formatted by TimeUtil and prefixed with a fixed label.
        tvEndTime.text = "有效限期至：" + TimeUtil.formatDateDIAN(cardInfo!!.endDate)
        // Shown before the rules load, and closed when they succeed or fail.
        loadingDialog = LoadingDialog(this, ResUtil.str(R.string.data_loading)).apply { show() }
    }

    /**
     * Assigned in setup before initView and initRules use it.
     */
    private lateinit var parkingVm: ParkingVm
    private var loadingDialog: LoadingDialog? = null
    private fun initRules() {
        // States other than Success and Failure fall through the when and do nothing, so the
        // dialog stays open until one of these two arrives.
        parkingVm.getRules(plate!!).observe(this,
                Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            // On success the data is expected to be a map that holds the rules
                            // under "cardRules".
                            val body = it.data!!
                            val domainCardRule = body["cardRules"]
                            val gson = Gson()
                            // The rules arrive as untyped JSON. A toJson/fromJson round trip turns
                            // them into typed ParkingCardRule objects; missing rules count as none.
                            val cardRules: List<ParkingCardRule> = gson.fromJson<List<ParkingCardRule>>(
                                    gson.toJson(domainCardRule),
                                    object : TypeToken<List<ParkingCardRule>>() {}.type) ?: emptyList()

                            // The loading dialog opened in initView is closed here, and also in
                            // the failure branch.
                            loadingDialog?.close()
                            // The first rule is preselected so the pay button works without a
                            // click. An empty list leaves parkingCardRule null.
                            if (cardRules.isNotEmpty()) {
                                cardRules[0].isSelected = true
                                parkingCardRule = cardRules[0]
                            }
                            // The list and adapter are kept so that onItemClick can change the
                            // selection and redraw the grid.
                            this.cardRules = cardRules
                            adapter = PayRuleAdapter(cardRules, this)
                            gvRules.adapter = adapter
                        }
                        ResourceState.Failure -> {
                            loadingDialog?.close()
                        }
                    }
                }
        )
    }
    /**
     * Set from any PayParameters passed to the pay callback, even on failure, and copied into the
     * history in onPaySuccess.
     */
    private var orderSn: String? = null
    /**
     * Opens the payment picker. Choosing a method starts a charge request for the selected rule,
     * its result is paid online, and every outcome goes through the payResult callback.
     */
    private fun showPayDialog() {
        val activity: FragmentActivity = this
        // The order number is saved before the isFinishing check. Failures enable the pay button
        // again, and only code 37010 shows the message to the user.
        val payResult = object : PayResult {
            override fun invoke(success: Boolean, payParameters: PayParameters?, msg: String?, code: Int) {
                if (payParameters != null) this@PayVipCarActivity.orderSn = payParameters.orderSn
                if (isFinishing) return
                if (success) {
                    onPaySuccess(payParameters)
                } else {
                    payVipCar.isEnabled = true
                    if (code == 37010) {
                        TipManager.showDialog(this@PayVipCarActivity, ResUtil.str(R.string.dialog_tip_title), msg)
                    }
                }
            }
        }
        // The observer reaches the activity through this weak reference and does nothing if it has
        // been cleared.
        val reference = WeakReference<FragmentActivity>(activity)
        val dialog = PayDialog(activity, "parking")
        dialog.setItemSelectedListener(object : PayDialog.OnItemSelectedListener {
            override fun onItemSelected(item: Int) {
                // Int.MIN_VALUE is reported as a failure with code -1, which enables the pay
                // button again.
                if (item == Int.MIN_VALUE) {
                    payResult.invoke(false, null, "", -1)
                    return
                }
                // The picked item is matched to a PayType by payCode. An unknown code shows an
                // error tip and sends no charge.
                val payType = PayType.values().firstOrNull { it.payCode == item }
                Logger.e("payWithDialog payType=$payType")
                if (payType == null) {
                    TipManager.showDialog(activity, ResUtil.str(CommonR.string.dialog_tip_title), "获取支付信息出错")
                    return
                }
                val observer = Observer<Resource<*>> { resource ->
                    val current = reference.get() ?: return@Observer
                    when (resource.state) {
                        ResourceState.Success -> {
                            var payParameters: PayParameters? = null
                            val data = resource.data
                            if (data != null) {
                                // The reply may be a map that holds "payParameters", converted by
                                // a Gson round trip, or a PayParameters object already. Any other
                                // data leaves it null.
                                if (data is Map<*, *>) {
                                    val gson = Gson()
                                    val parametersData = data["payParameters"]
                                    payParameters = gson.fromJson(gson.toJson(parametersData ?: ""), PayParameters::class.java)
                                } else if (data is PayParameters) {
                                    payParameters = data
                                }
                            }
                            // A missing result shows an error tip and reports failure, so no
                            // payment is attempted.
                            if (payParameters == null) {
                                TipManager.showDialog(current, ResUtil.str(CommonR.string.dialog_tip_title), "获取支付信息出错")
                                payResult.invoke(false, null, "获取支付信息出错")
                                return@Observer
                            }
                            payOnline(current, payType, payParameters, payResult)
                        }
                        ResourceState.Failure -> {
                            // The server's message and code are passed through, so the 37010 tip
                            // can apply.
                            payResult.invoke(false, null, resource.message, resource.code)
                        }
                    }
                }
                // The charge is sent with plate, card id, month count, rule amount cut to an Int,
                // end time, start time and the chosen pay code.
                parkingVm.charge(
                        plate,
                        cardInfo!!.cardId,
                        parkingCardRule!!.monthNum,
                        parkingCardRule!!.ruleMoney.toInt(),
                        cardInfo!!.endTime,
                        cardInfo!!.startTime,
                        item
                ).observe(this@PayVipCarActivity, observer)
            }
        })
        dialog.show()
        // Cancelling the picker enables the pay button again.
        dialog.setOnCancelListener {
            payVipCar.isEnabled = true
        }
    }

    /**
     * Builds the pay record shown on the detail screen. The new period depends on whether the card
     * has already expired.
     */
    private fun onPaySuccess(payParameters: PayParameters?) {
        EventPointModelUtil.loadIntegralAdd(3020)
        val history = ParkingPayHistory()
        history.type = 2
        history.carPlate = plate
        // If either card time is empty, the history keeps its default start and end times.
        if (cardInfo != null && !TextUtils.isEmpty(cardInfo!!.startTime) && !TextUtils.isEmpty(cardInfo!!.endTime)) {
            val endTimeDate = TimeUtil.strToTimeStamp(cardInfo!!.endTime)
            val todayDate = Calendar.getInstance()
            // For an expired card the period starts at today's midnight. For 1 month from 10 March
            // 00:00, addMonth returns 11 April 00:00, and subtracting 1 ms ends the period at 10
            // April 23:59:59.999.
            if (todayDate.timeInMillis > endTimeDate) {
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                history.startTime = calendar.timeInMillis
                history.endTime = addMonth(history.startTime, parkingCardRule!!.monthNum, 1) - 1
            } else {
                // For a card still valid, the new period starts 1 s after the old end. It runs to
                // the last day of the month reached by adding monthNum, keeping the old time of
                // day: an end of 15 Jan 23:59:59 plus 1 month gives 28 Feb 23:59:59 in a non-leap
                // year.
                history.startTime = endTimeDate + 1000
                history.endTime = addMonthMaximun(endTimeDate, parkingCardRule!!.monthNum, 0)
            }
        }
        // Any fraction of the rule amount is dropped by toInt.
        history.payAmount = parkingCardRule!!.ruleMoney.toInt()
        history.orderSn = orderSn
        history.payTime = System.currentTimeMillis()
        history.monthNum = parkingCardRule!!.monthNum
        if (payParameters != null) history.payType = payParameters.paytype
        ARouterUtil.getARouter().build("/parking/PayDetailActivity")
                .withSerializable("history", history)
                .navigation(this)
        // The screen closes after opening the detail screen, so back does not return here.
        finish()
    }

    /**
     * 增加月份
     */
    private fun addMonth(strDate: Long, month: Int, days: Int = 0): Long {
        // Calendar clamps the day when adding months, so 31 January plus 1 month gives the last
        // day of February before the days are added.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = strDate
        calendar.add(Calendar.MONTH, month)
        calendar.add(Calendar.DATE, days)
        return calendar.timeInMillis
    }

    /**
     * 增加月份后取该月最后一天,如 3月1号加一个月就是4月30号
     */
    private fun addMonthMaximun(strDate: Long, month: Int, days: Int = 0): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = strDate
        calendar.add(Calendar.MONTH, month)
        // Moves to the last day of whichever month the addition reached, keeping the time of day.
        calendar[Calendar.DATE] = calendar.getActualMaximum(Calendar.DATE)
        calendar.add(Calendar.DATE, days)
        return calendar.timeInMillis
    }

    private var adapter: PayRuleAdapter? = null
    private var cardRules: List<ParkingCardRule>? = null
    /**
     * Selects the clicked rule and marks every rule whose ruleId matches it, clearing all others,
     * then redraws the grid.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        this.parkingCardRule = cardRules!![position]
        for (cardRule in cardRules!!) {
            cardRule.isSelected = cardRule.ruleId == this.parkingCardRule!!.ruleId
        }
        adapter!!.notifyDataSetChanged()
    }

    override fun useEvent(): Boolean {
        return true
    }

    /**
     * Runs on the main thread. Only the exact string "paySuccess" closes this screen, and any
     * other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCart(evt: String) {
        if (evt == "paySuccess") {
            finish()
        }
    }
}
