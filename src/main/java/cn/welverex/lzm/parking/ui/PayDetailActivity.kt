/*
 * Shows the details of one parking payment record that arrives as the "history" intent extra.
 * setup builds a custom top bar with a title, a back button and a hidden right-hand text, then
 * colours the status bar. It then reads the record into the history field and fills the detail
 * views. Records of type 1 and type 2 reuse the same rows under different labels. loadDetail reads
 * history with !!, so it may run only after setup has stored a record.
 */
package cn.welverex.lzm.parking.ui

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingPayHistory
import cn.welverex.lzm.parking.ui.vm.ParkingVm

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.lang.reflect.Type
import java.util.Locale
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * ARouter path under which other modules can open this screen.
 */
@Route(path = "/parking/PayDetailActivity")
class PayDetailActivity : BaseActivity() {

    /**
     * Obtained in setup and scoped to this activity; loadDetail observes its request through it.
     */
    private lateinit var parkingVm: ParkingVm
    /**
     * Stays null when the intent carries no usable record, and every later !! depends on it being
     * set.
     */
    private var history: ParkingPayHistory? = null

    /**
     * Builds the whole screen at once: top bar first, then the record fields, stopping early if
     * the record is missing.
     */
    override fun setup() {
        setContentView(R.layout.activity_detail_free)
        parkingVm = ViewModelProviders.of(this).get(ParkingVm::class.java)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)

        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_pay_detail)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width on one ellipsized line, e.g. 540px on a
        // 1080px-wide screen.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        // 返回按钮
        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area for the FIT_XY icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字按钮（隐藏）
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // Added empty, hidden and with a no-op click so the bar has a right view without showing
        // anything.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        //透明状态栏，这也是一个工具类
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //设置状态栏亮色模式
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        // A missing extra, or one that is not a ParkingPayHistory, ends setup here. The top bar
        // stays, but the detail views keep their layout defaults.
        history = intent.getSerializableExtra("history") as? ParkingPayHistory ?: return

        val iv = findViewById<ImageView>(R.id.iv)
        iv.setSvgImage(R.drawable.connector_svg_signed)
        val tvCarPlate = findViewById<TextView>(R.id.tvCarPlate)
        // Locale.ROOT keeps upper-casing free of locale-specific rules; a null plate passes null
        // to setText.
        tvCarPlate.setText(history!!.carPlate?.toUpperCase(Locale.ROOT))

        val tvRealPay = findViewById<TextView>(R.id.tvRealPay)
        // Treats payAmount as cents and shows two decimals, e.g. 1250 → 12.5 → "12.50".
        tvRealPay.text = String.format("%.2f", (history!!.payAmount /   100.0f))

        val tvOrderSn = findViewById<TextView>(R.id.tvOrderSn)

        tvOrderSn.text = history!!.orderSn

        val tvPayTime = findViewById<TextView>(R.id.tvPayTime)
        ViewUtil.setTextDate(tvPayTime, history!!.payTime)

        // Matches payType as text in both integer and decimal form; any other value leaves the
        // method row as the layout set it.
        when (history!!.payType) {
            "20.0", "20" -> {
                val tvPayMethod = findViewById<TextView>(R.id.tvPayMethod)
                tvPayMethod.setText("支付宝")

            }
            "10.0", "10" -> {
                val tvPayMethod = findViewById<TextView>(R.id.tvPayMethod)
                tvPayMethod.setText("微信")


            }
        }
        // The pay-method row is shown only for a positive amount; zero or below hides it.
        if (history!!.payAmount > 0) {
            val rl_pay_type_view = findViewById<RelativeLayout>(R.id.rl_pay_type_view)
            rl_pay_type_view.setVisibility(View.VISIBLE)
        } else {
            val rl_pay_type_view = findViewById<RelativeLayout>(R.id.rl_pay_type_view)
            rl_pay_type_view.setVisibility(View.GONE)
        }
        // Temporary parking uses each row as named: start time, end time, duration and fee.
        if (history!!.type == 1)//临时车
        {
            val tvPayType = findViewById<TextView>(R.id.tvPayType)
            tvPayType.setText("临时车缴费")
            val rlStopTime = findViewById<RelativeLayout>(R.id.rlStopTime)
            rlStopTime.setVisibility(View.VISIBLE)
            val tvParkingStartTime = findViewById<TextView>(R.id.tvParkingStartTime)
            ViewUtil.setTextDate(tvParkingStartTime, history!!.startTime)
            val tvEndTime = findViewById<TextView>(R.id.tvEndTime)
            ViewUtil.setTextDate(tvEndTime, history!!.endTime)

            val tvParkingDuration = findViewById<TextView>(R.id.tvParkingDuration)
            tvParkingDuration.text = StringUtil.formatDate(history!!.parkingTime)

            val tvPayAmount = findViewById<TextView>(R.id.tvPayAmount)
            // Same amount as tvRealPay, formatted by toYuan with a currency sign in front.
            tvPayAmount.text = "￥${history!!.payAmount.toYuan()}"

            val tvStartTimeLabel = findViewById<TextView>(R.id.tvStartTimeLabel)
            tvStartTimeLabel.text = "开始时间"

            val tvEndTimeLabel = findViewById<TextView>(R.id.tvEndTimeLabel)
            tvEndTimeLabel.text = "结束时间"

            val tvDurationLabel = findViewById<TextView>(R.id.tvDurationLabel)
            tvDurationLabel.text = "停车时长"
            val tvPayAmountLabel = findViewById<TextView>(R.id.tvPayAmountLabel)
            tvPayAmountLabel.text = "停车费用"
            val img = findViewById<ImageView>(R.id.iv_park_icon)
            img.setImageResource(R.mipmap.parking_temp_pay_history)

        } else if (history!!.type == 2)//月租车
        {
            val img = findViewById<ImageView>(R.id.iv_park_icon)
            img.setImageResource(R.mipmap.parking_vip_pay_history)
            // 月卡缴费
            val rlStopTime = findViewById<RelativeLayout>(R.id.rlStopTime)
            // Hides the stop-time row, which applies only to temporary parking.
            rlStopTime.setVisibility(View.GONE)
            val tvPayType = findViewById<TextView>(R.id.tvPayType)
            tvPayType.setText("月卡充值")
            val tvParkingStartTime = findViewById<TextView>(R.id.tvParkingStartTime)
            ViewUtil.setTextView(tvParkingStartTime, history!!.monthNum.toString())


            val tvEndTime = findViewById<TextView>(R.id.tvEndTime)
            tvEndTime.text = "￥${history!!.payAmount.toYuan()}"

            val tvPayAmount = findViewById<TextView>(R.id.tvPayAmount)
            // Passes both start and end so one view shows the validity range.
            ViewUtil.setTextDate(tvPayAmount, history!!.startTime, history!!.endTime)

            val tvStartTimeLabel = findViewById<TextView>(R.id.tvStartTimeLabel)
            tvStartTimeLabel.text = "充值月数"

            val tvEndTimeLabel = findViewById<TextView>(R.id.tvEndTimeLabel)
            tvEndTimeLabel.text = "充值金额"

            val tvPayAmountLabel = findViewById<TextView>(R.id.tvPayAmountLabel)
            tvPayAmountLabel.text = "有效时间"
        }


    }

    /**
     * Requests page 1 with 10 items for this order number. It throws if history is null, and it
     * sends nothing when orderSn is null.
     */
    private fun loadDetail() {
        // Observing with the activity as owner means results are delivered only while it is
        // active.
        if (history!!.orderSn != null) parkingVm.loadPayDetail(1, 10, history!!.orderSn!!).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val map = it.data
                    // TypeToken keeps the generic List<ParkingPayHistory> type that a plain class
                    // literal would lose.
                    val innerType: Type = object : TypeToken<List<ParkingPayHistory>?>() {}.type
                    // map!! throws on a success without data. The "list" entry is turned back into
                    // JSON so Gson can parse it again as typed records.
                    val json = Gson().toJson(map!!["list"])
                    val list: List<ParkingPayHistory>? = Gson().fromJson(json, innerType)
                    // An empty or missing list ends handling of this result.
                    if (list.isNullOrEmpty()) return@Observer
                }
                // Errors are received but not handled, so nothing changes on screen.
                ResourceState.Error -> {
                }
            }
        })
    }
}
