/*
 * Shows one delivery order, picked by an intent extra, and reloads it through EcIndexVm on every
 * resume. loadData passes results to onOrderDetail, which checks permission with checkPermit,
 * stores the order, fills the layout's views and then calls initTimer. The stored order field is
 * read later by onClick and by the timer task, so clicks before a permitted load do nothing. For
 * unpaid orders a Timer ticks each second to show the pay time left, and cancelTimer stops it
 * before each restart and on destroy.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.DialogInterface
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
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.ConfigUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.ec_aty_take_out_order.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * 外卖订单详情页
 */
@Route(path = "/ec/TakeOutOrderDetailAty")
class TakeOutOrderDetailAty : MultipleStatusBaseAty(), View.OnClickListener {

    /**
     * Falls back to -1 when the intent or the extra is missing, and that value is sent to
     * getDeliveryDetail and takeFood unchanged.
     */
    private val orderId: Int by lazy {
        intent?.getIntExtra("orderId", -1) ?: -1
    }

    val ecIndexVm: EcIndexVm by lazy {
        ViewModelProviders.of(this).get(EcIndexVm::class.java)
    }
    /**
     * Stays null until a successful, permitted detail arrives; copy, call, delivery and timer code
     * all skip work while it is null.
     */
    var order: FullOrderDetail? = null
    private var payTimer: Timer? = null
    private var payTimerTask: TimerTask? = null
    /**
     * Counts the timer ticks already shown; each tick moves the estimated current time forward by
     * 1000 ms from the server time.
     */
    var counter: Long = 0

    override fun getLayoutRes(): Int = R.layout.ec_aty_take_out_order

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the order after returning from verification or
        // dialer screens, and each reload restarts the pay timer.
        getRootView().reLoadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticking task so it no longer posts view updates after the activity is gone.
        cancelTimer()
    }

    override fun loadData() {
        // Success goes to onOrderDetail. Failure code 20631 with a non-empty message shows a
        // one-button dialog that finishes the page when dismissed. Any other failure shows the
        // error state, and other states are ignored.
        ecIndexVm.getDeliveryDetail(orderId).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> onOrderDetail(true, resource.data)
                ResourceState.Failure -> {

                    // The dialog text is fixed; the server message only has to be non-empty.
                    if (resource.code == 20631 && !resource.message.isNullOrEmpty()) {
                        TipManager.showDialogOne(this, "提示", "该订单无需配送", "确定", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).setOnDismissListener { finish() }
                    } else {
                        onOrderDetail(false, null)
                    }

                }
                else -> {}
            }
        })
    }

    /**
     * Builds the custom top bar (title, back button, hidden right text), sets status bar styling,
     * and wires the four clickable views to onClick.
     */
    override fun initView() {
        //标题栏
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.title_activity_order_detail)
            visibility = View.VISIBLE
            // Limits the title to half the screen width, on one line ending in an ellipsis.
            maxWidth = getScreenWidth(this@TakeOutOrderDetailAty) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@TakeOutOrderDetailAty, 40),
                    dp2px(this@TakeOutOrderDetailAty, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(this@TakeOutOrderDetailAty, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@TakeOutOrderDetailAty, cn.welverex.lzm.common.R.color.c1))
            text = ""
            // The right text starts empty and hidden, and its click listener does nothing.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@TakeOutOrderDetailAty, 20), 0,
                    QMUIDisplayHelper.dp2px(this@TakeOutOrderDetailAty, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failing colour lookup is only logged, so the page still opens.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)

        tvDelivery.setOnClickListener(this)
        ivReceiverCall.setOnClickListener(this)
        tvCopy.setOnClickListener(this)
        tvExpressCopy.setOnClickListener(this)
    }

    /**
     * The null check runs first, so a success flag with no data still shows the error state. When
     * checkPermit fails, the order is not stored and content is not shown; its dialog decides
     * whether the page finishes.
     */
    fun onOrderDetail(success: Boolean, orderDetail: FullOrderDetail?) {
        if (orderDetail == null) {
            getRootView().showError()
            return
        }
        if (!success) {
            getRootView().showError()
            return
        }
        if (!checkPermit(orderDetail.isHasPermit, orderDetail.jumpType, orderDetail.message)) {
            return
        }



        order = orderDetail

        getRootView().showContent()

        //订单号
        tvOrderNo.text = orderDetail.orderSn
        //配送地址
        tvLocation.text = orderDetail.receiverAddress
        //顾客姓名
        tvReceiverName.text = orderDetail.receiverName
        //顾客电话
        tvReceiverPhone.text = orderDetail.receiverContact
        //下单时间
        tvOrderTime.text = TimeUtil.formatDataAccurateMinute(orderDetail.orderTime)
        //支付时间
        ViewUtil.showView(llPayTime, orderDetail.payTime != 0L)
        // The text is set even when payTime is 0, but the row is hidden then.
        tvPayTime.text = TimeUtil.formatDataAccurateMinute(orderDetail.payTime)
        //顾客备注
        tvRemark.text = orderDetail.customerRemark
        ViewUtil.showView(llRemark, !TextUtils.isEmpty(orderDetail.customerRemark))
        //快递单号
        tvExpressSn.text = orderDetail.expressOrderSn
        tvExpressCompany.text = orderDetail.expressCompanyName
        ViewUtil.showView(llExpress, !TextUtils.isEmpty(orderDetail.expressOrderSn))

        //商品列表
        orderDetailsView.setOrderDetail(orderDetail, "")

        //支付方式
        ViewUtil.showView(llPayWay, !orderDetail.payTypeText.isNullOrEmpty())
        tvPayWay.text = orderDetail.payTypeText

        //餐具
        llTableware.visibility = if (!orderDetail.tableware.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvTablewareRemark.text = orderDetail.tableware

        //状态
        tvOrderStatus.text = orderDetail.statusNodeName
        tvStatus.text = orderDetail.orderTip

        // The delivery button is shown only when canTakeFood is exactly 1.
        if (orderDetail.canTakeFood == 1) {
            tvDelivery.visibility = View.VISIBLE
        } else {
            tvDelivery.visibility = View.GONE
        }

        // Status 1 replaces the order tip with the amount due. Status 6 replaces it with the
        // merchant's reject remark when one exists.
        when (orderDetail.orderStatus) {
            //待付款
            1 -> {
                tvStatus.text = "需付款： ¥" + toYuan(orderDetail.payAmount)
                tvStatus.visibility = View.VISIBLE
            }
            6 -> {
                if (!TextUtils.isEmpty(orderDetail.merchantRejectRemark)) {
                    tvStatus.text = orderDetail.merchantRejectRemark
                }
            }
        }
        // Runs last so the timer reads the order stored above and replaces any earlier timer.
        initTimer()
    }

    /**
     * Shows a pay countdown only for status 1. payTimeout is taken as seconds and changed to ms.
     * Left time is the timeout minus (serverTime + counter·1000 − orderTime). Example: payTimeout
     * 900 gives 900000 ms; if serverTime − orderTime is 120000 ms, the first tick leaves 780000
     * ms, shown as 剩余13分钟00秒.
     */
    private fun initTimer() {
        cancelTimer()
        if (order?.orderStatus == 1) {
            tvTimeLeft.visibility = View.VISIBLE
            val payTimeOut = order!!.payTimeout * 1000L
            counter = 0
            payTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    // TimerTask runs on a background thread, so view updates are posted to the UI
                    // thread.
                    runOnUiThread {
                        order?.run {
                            // Skips updates once the activity has started finishing.
                            if (isFinishing) return@runOnUiThread
                            val elapsedTime = serverTime + counter * 1000L - orderTime
                            var left = payTimeOut - elapsedTime
                            // Text and counter change only while time is left, so the last shown
                            // value stays once it runs out.
                            if (left > 0) {
                                tvTimeLeft.text = "剩余" + format.format(Date(left))
                                counter++
                            }
                        }
                    }
                }
            }
            payTimerTask = task
            // No start delay and a 1000 ms period, so the first value appears at once.
            payTimer?.schedule(task, 0, 1000)
        } else
            tvTimeLeft.visibility = View.GONE

    }

    /**
     * Cancels both task and timer and clears them, so calling it again, or before any timer
     * exists, does nothing.
     */
    private fun cancelTimer() {
        payTimerTask?.cancel()
        payTimerTask = null
        payTimer?.cancel()
        payTimer = null
    }

    /**
     * Returns true unless isHasPermit is exactly false and there is either a positive jump type or
     * a non-empty message; null permit, or false with no jump and no message, passes. A positive
     * jump type offers a route to verification. Otherwise the dialog offers to call the number
     * from ConfigUtil.getConfig(2, true).
     */
    fun checkPermit(isHasPermit: Boolean?, jump: Int?, message: String?, finishOnDismiss: Boolean = true): Boolean {

        var check = true
        val jumpType = jump ?: 0
        if (isHasPermit == false) {
            if (jumpType > 0) {
                check = false
                TipManager.showDialog(this, "提示", message, "去认证", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    RouterJumpUtil.onJump(this, jumpType, JumpEntity(jumpType))
                }, "取消", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                }).setOnDismissListener {
                    // Dismiss also fires after the positive button closes the dialog, so with
                    // finishOnDismiss the page finishes even after jumping.
                    if (finishOnDismiss)
                        finish()
                }
            } else if (!message.isNullOrEmpty()) {
                check = false
                TipManager.showDialog(this, "提示", message, "联系管理员", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val config = ConfigUtil.getConfig(2, true)
                    TipManager.callPhone(this, config)
                }, "取消", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                }).setOnDismissListener {
                    if (finishOnDismiss)
                        finish()
                }
            }
        }
        return check
    }


    /**
     * Copy, call and delivery actions use the stored order. The express copy reads the shown text
     * instead.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCopy -> {
                order?.let {
                    AppUtils.copyClip(this, data = it.orderSn ?: "", name = "订单号")
                }
            }
            R.id.tvExpressCopy -> {
                AppUtils.copyClip(this, "Label", tvExpressSn.text.toString(), "快递单号")
            }
            R.id.ivReceiverCall -> {
                order?.let {
                    TipManager.callPhone(this, it.receiverContact)
                }
            }
            // Asks for confirmation, then calls takeFood.
            R.id.tvDelivery -> {
                order?.run {
                    // Inside order?.run, this is the order, so the activity must be named
                    // explicitly.
                    TipManager.showDialog(this@TakeOutOrderDetailAty, "提示", "点击即视为开始配送达用户，确认吗？", DialogInterface.OnClickListener { dialog, which ->
                        ecIndexVm.takeFood(orderId).observe(this@TakeOutOrderDetailAty, Observer { resourceResult ->
                            if (ResourceState.Success == resourceResult.state) {
                                // On success, a failed permission check passes false so the page
                                // stays open and stops here. An exception in the check is only
                                // logged and the success path goes on to the toast and reload.
                                try {
                                    val data = resourceResult.data
                                    if (data != null)
                                        if (!checkPermit(data.hasPermit, data.jumpType, data.message, false)) {
                                            return@Observer
                                        }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                toast("已确认收到，赶紧送往客户吧")
                                loadData()
                            } else if (ResourceState.Failure == resourceResult.state) {
                                // Only code 20631 with a non-empty message gets feedback; other
                                // failures show nothing.
                                if (resourceResult.code == 20631 && !resourceResult.message.isNullOrEmpty()) {
                                    TipManager.showDialogOne(this@TakeOutOrderDetailAty, "提示", "该订单无需配送", "确定", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).setOnDismissListener { finish() }
                                }
                            }
                        })
                    }, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                }
            }
        }
    }

    /**
     * Formats the remaining milliseconds as minutes and seconds. It is only used inside
     * runOnUiThread, so it is never shared across threads.
     */
    val format = SimpleDateFormat("mm分钟ss秒", Locale.CHINA)
}
