/*
 * Shows one order's details and offers only the actions its current status allows. setup reads an
 * order id, an auto-pay flag and a type string from the intent, and each onResume asks EcIndexVm
 * for the order; when startType equals "integral", fetches, status updates and navigation use the
 * points-mall variants instead. A successful fetch reaches bindData, which fills the views, picks
 * the visible buttons from orderStatus and the refund record, restarts the payment countdown and
 * may open the pay dialog once. Cancel and confirm-receipt go through updateOrder, and its success
 * triggers a new fetch, so the screen is rebuilt from returned data.
 */
package cn.welverex.lzm.ec.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.FastClickValue
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ConfigUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.CodeIntegralAdapter
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.isValid
import cn.welverex.lzm.ec.dialog.CallDialog
import cn.welverex.lzm.ec.dialog.CommonDialog
import cn.welverex.lzm.ec.dialog.OrderProgressDialog
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.ec_activity_order_detail.*

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * 订单详情
 */
open class BaseOrderDetailActivity : BaseActivity(),
        AdapterView.OnItemClickListener, View.OnClickListener {

    companion object {
        const val ORDER_ID_KEY = "orderId"
        const val IS_LUNCH_PAY_KEY = "isLunchPay"
        const val REDUNDANT_PARAMS = Integer.MIN_VALUE
    }

    /**
     * Renders the countdown's remaining milliseconds as minutes and seconds; InitTimerTask reads
     * it through the activity reference on every tick.
     */
    internal val format = SimpleDateFormat("mm分钟ss秒", Locale.CHINA)
    /**
     * Task and timer of the current payment countdown; initTimer replaces them on each bind, and
     * cancelTimer clears both.
     */
    private var payTimerTask: TimerTask? = null
    private var payTimer: Timer? = null
    // 订单详情
    internal var fullOrderDetail: FullOrderDetail? = null
    private lateinit var topBar: QMUITopBarWrapper
    private lateinit var mAdapter: CodeIntegralAdapter
    private var clipboardManager: ClipboardManager? = null
    /**
     * Read from the intent in setup, becoming -1 when no id extra is present; every fetch, update
     * and refund launch uses this stored value.
     */
    internal var orderId: Int = 0
    internal lateinit var ecIndexVm: EcIndexVm
    /**
     * Milliseconds already counted down, shared with InitTimerTask: initTimer resets it to 0 and
     * each tick adds 1000 on the UI thread.
     */
    internal var counter: Long = 0
    /**
     * When true, bindData opens the pay dialog after the first successful bind and then clears the
     * flag.
     */
    private var isLunchPay = false
    /**
     * Built only on first access, since the delegate is lazy.
     */
    internal val loadingDialog: LoadingDialog by lazy { LoadingDialog(this, "正在检查支付状态，请稍等...") }

    /**
     * Compared with "integral" throughout to choose points-mall endpoints, dialogs and screens;
     * any other value takes the regular path.
     */
    internal var startType: String = ""
    /**
     * True while the code list is collapsed to five entries, so the next tap on llCodeAddView
     * expands it; false means the next tap collapses it.
     */
    private var codeClickFlag = true//点击查看全部二维码标志 （收起&展开）
    /**
     * All codes of the first order line, kept so the collapse and expand toggle can switch between
     * the full list and its first five.
     */
    private val codeList = mutableListOf<String>()

    /**
     * Holds the state ViewUtil.isFastClick checks, so rapid taps on the pay button open only one
     * dialog.
     */
    private val fastClickValue = FastClickValue()


    override fun setup() {
        setContentView(R.layout.ec_activity_order_detail)
        setTitleBar()
        ecIndexVm = ViewModelProviders.of(this).get(EcIndexVm::class.java)
        // The null-safe fallbacks cover an activity started without an intent, giving -1 and false
        // like missing extras.
        orderId = intent?.getIntExtra(ORDER_ID_KEY, -1) ?: -1
        isLunchPay = intent?.getBooleanExtra(IS_LUNCH_PAY_KEY, false) ?: false
        // toString runs on the nullable result, so a missing extra becomes the text of null rather
        // than an empty string.
        startType = intent?.getStringExtra("type").toString()

        // new adapter
        mAdapter = CodeIntegralAdapter(this)

        // new recy
        val layoutManager = LinearLayoutManager(this)
        // A zero change duration stops refreshData from running a change animation on code items
        // each time the list is expanded or collapsed.
        recyCode.itemAnimator?.changeDuration = 0
        recyCode.layoutManager = layoutManager
        recyCode.adapter = mAdapter

        initListener()

        orderDetailsView.setOnItemClickListener(this)
        // Starts on the loading view; bindData later switches to content and a failed fetch
        // switches to the error view.
        slOrderDetail.setContentViewResId(R.id.rl_content)
                .setEmptyViewResId(R.id.rlNoData)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)
        // Cached for the order-number copy; the express-number copy asks the system for the
        // service again.
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume, not in setup, gives the first load and also refreshes the
        // screen after returning from refund, evaluation or payment screens.
        getOrder(orderId)
    }

    // 设置标题栏
    private fun setTitleBar() {
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // 标题栏资源
        val titleResId: Int = R.string.title_activity_order_detail
        val backgroundResId: Int = R.color.colorCutLine
        val leftImageResId: Int = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val rightTextColorResId: Int = cn.welverex.lzm.common.R.color.c1
        val rightText = ""

        // 标题
        val textView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(titleResId)
            visibility = View.VISIBLE
            // Title width is capped at half the screen and cut with an ellipsis on one line, so a
            // long title cannot push into the side buttons.
            maxWidth = getScreenWidth(this@BaseOrderDetailActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        topBarLayout.setCenterView(textView)

        // 返回按钮
        val leftBtn = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@BaseOrderDetailActivity, 40),
                    dp2px(this@BaseOrderDetailActivity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(leftImageResId)
            setOnClickListener { finish() }
            val padding = dp2px(this@BaseOrderDetailActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        topBarLayout.addLeftView(leftBtn, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字按钮
        val rightBtn = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@BaseOrderDetailActivity, rightTextColorResId))
            text = rightText
            // The right-side text button is created hidden with empty text; it only fills the slot
            // that QMUITopBarWrapper expects.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@BaseOrderDetailActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(this@BaseOrderDetailActivity, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rightBtn.gravity = Gravity.CENTER_VERTICAL
        rightBtn.setOnClickListener { }
        topBarLayout.addRightView(rightBtn, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // 标题栏背景与状态栏
        try {
            // Background and translucent status-bar colouring sit in a try block, so an exception
            // there is printed and the light status-bar mode below is still applied.
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, backgroundResId))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, backgroundResId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // 标题栏view组合
        topBar = QMUITopBarWrapper(leftBtn, textView, rightBtn, topBarLayout)
    }

    private fun initListener() {
        llEnter.setOnClickListener(this)
        tvCopy.setOnClickListener(this)
        btnPay.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnCall.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        tvExpressCopy.setOnClickListener(this)
        // 申请退款
        btnRefund.setOnClickListener(this)
        // 退款进度
        btnRefundSchedule.setOnClickListener(this)
        // 快递信息
        btnExpress.setOnClickListener(this)
        // 评价
        btnEvaluation.setOnClickListener(this)
        llCodeAddView.setOnClickListener(this)

        // Shop navigation: integral orders open the integral mall, order type 1 opens
        // FoodShopActivity, type 2 opens GoodsShopActivity, and any other type does nothing;
        // nothing happens before the first bind.
        orderDetailsView.setOnClickShopDetails {
            fullOrderDetail?.apply {
                if ("integral" == startType) {
                    ARouterUtil.navigation(this@BaseOrderDetailActivity,
                            "/member/IntegralMallActivity", "into_type", false)
                } else if (type == 1) {
                    FoodShopActivity.lunch(this@BaseOrderDetailActivity, shopId)
                } else {
                    if (type == 2) {
                        GoodsShopActivity.lunch(this@BaseOrderDetailActivity, shopId)
                    }
                }
            }
        }
    }

    /**
     * 支付
     *
     */
    private fun payOrder() {
        // Both branches show the same PayDialog with "ec" and differ only in the listener and
        // result classes; each listener receives the activity directly, as a WeakReference, and as
        // the result owner.
        if ("integral" == startType) {
            this.let {
                val owner = it
                PayDialog(
                    owner,
                    "ec"
                ).apply {
                    val clazz=this@BaseOrderDetailActivity
                    this.setItemSelectedListener(
                        PayWithDialogIntegralListener(
                            PayOrderIntegralResult(clazz ),
                            owner,
                            WeakReference(owner),
                            clazz
                        )
                    )
                }.show()
            }
        } else {
            this.let {
                val owner = it
                PayDialog(
                    owner,
                    "ec"
                ).apply {
                    val clazz=this@BaseOrderDetailActivity
                    this.setItemSelectedListener(
                        PayWithDialogListener(
                            PayOrderResult(clazz ),
                            owner,
                            WeakReference(owner),
                            clazz
                        )
                    )
                }.show()
            }
        }
    }

    /**
     * 刷新订单详情
     */
    internal fun refreshOrder() {
        // Reuses the stored orderId, so the result flows through onOrderDetail into bindData like
        // a normal resume fetch.
        getOrder(orderId)
    }

    /**
     * 支付成功后，修改页面显示
     */
    private fun updatePayStatus() {
        // Returns early for a finishing activity so views of a screen being torn down are not
        // changed.
        if (isFinishing) {
            return
        }
        tvOrderStatus.text = "商家已接单"
        tvStatus.text = "商品正在制作中..."
        btnPay.visibility = View.INVISIBLE//支付
        btnCall.visibility = View.VISIBLE//联系客服

        btnCancel.visibility = View.INVISIBLE//取消
        btnConfirm.visibility = View.INVISIBLE//确认收货
    }

    /**
     * 获取订单详情成功后，修改页面显示
     */
    open fun bindData(orderDetail: FullOrderDetail?, type: String) {
        // Stored before the null check, so a null argument clears the cached order while leaving
        // every view as it was.
        this.fullOrderDetail = orderDetail
        orderDetail?.run {
            // Captured once so each status branch below tests the same refund record, which
            // decides between the apply-refund and refund-progress buttons.
            val refund = this.refund
            slOrderDetail.state = StatusLayout.STATE_CONTENT
            // 核销类商品（21）不显示收货地址
            if (orderDetails != null && orderDetails.isNotEmpty()) {
                // Only the first order line is inspected: goodsType 21 hides the address block,
                // and every other value shows it.
                if (21 == orderDetails[0].goodsType) {
                    llLocationView.visibility = View.GONE
                } else {
                    llLocationView.visibility = View.VISIBLE//收货地址
                }

                // Codes also come only from the first line; a null or empty code hides the whole
                // code section.
                if (orderDetails[0].code.isNullOrEmpty()) {
                    llCodeView.visibility = View.GONE//核销码
                } else {
                    llCodeView.visibility = View.VISIBLE//核销码
                    codeList.clear()
                    //核销码以逗号分隔
                    codeList.addAll(orderDetails[0].code.split(","))

                    // With six or more codes the list starts collapsed to the first five and the
                    // expand row appears; five or fewer are shown whole and the row is hidden, so
                    // the toggle's subList never runs on a short list.
                    if (codeList.size > 5) {
                        codeClickFlag = true
                        tvAddTxt.text = "展开"
                        ivCodeIcon.setImageResource(R.mipmap.icon_detail_code_true)
                        llCodeAddView.visibility = View.VISIBLE//查看全部二维码显示
                        mAdapter.refreshData(codeList.subList(0, 5))
                    } else {
                        llCodeAddView.visibility = View.GONE//查看全部二维码显示
                        mAdapter.refreshData(codeList)
                    }
                }
            } else {
                llLocationView.visibility = View.VISIBLE//收货地址
            }

            // 订单编号
            tvOrderNo.text = this.orderSn
            // 收货人地址
            tvLocation.text = this.receiverAddress
            // 收货人姓名
            tvReceiverName.text = this.receiverName
            // 收货人电话
            tvReceiverPhone.text = this.receiverContact
            // 下单时间
            tvOrderTime.text = TimeUtil.formatDataAccurateMinute(this.orderTime)//下单时间

            // A payTime of 0 hides the pay-time row, but the text is still formatted and set.
            ViewUtil.showView(llPayTime, this.payTime != 0L)
            tvPayTime.text = TimeUtil.formatDataAccurateMinute(this.payTime)//付款时间
            tvRemark.text = this.customerRemark
            // 是否填写备注
            ViewUtil.showView(llRemark, !this.customerRemark.isNullOrEmpty())

            tvExpressSn.text = this.expressOrderSn
            tvExpressCompany.text = this.expressCompanyName
            ViewUtil.showView(llExpress, !this.expressOrderSn.isNullOrEmpty())


            // The line-item view receives the whole order plus startType and renders the goods
            // list itself; taps on it come back through onItemClick.
            orderDetailsView.setOrderDetail(this, startType)

            ViewUtil.showView(llPayWay, !this.payTypeText.isNullOrEmpty())
            tvPayWay.text = this.payTypeText

            // 设置按钮的准确状态
            btnConfirm.isEnabled = true

            //是否显示快递信息
            btnExpress.visibility = if (expressOrderSn.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE//快递信息
            }
            //是否填写餐具
            llTableware.visibility = if (tableware.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            tvTablewareRemark.text = this.tableware//餐具备注信息
            tvOrderStatus.text = this.statusNodeName//订单状态

            tvStatus.text = this.orderTip

            // The contact button is hidden only when refundStatus is 2; status 6 below hides it as
            // well.
            btnCall.visibility = if (this.refund?.refundStatus == 2) View.GONE else View.VISIBLE//联系客服
            btnEvaluation.visibility = View.GONE
            // Each status branch sets pay, cancel, confirm and refund buttons explicitly; a status
            // outside 1 to 6 keeps their previous visibility, as only the contact and evaluation
            // buttons are reset above.
            when (this.orderStatus) {
                1 -> {//待付款
                    if ("integral" == startType) {
                        if (orderDetails != null && orderDetails.isNotEmpty()) {
                            if (orderDetails[0].salePrice > 0) {
                                // Integral price is per-unit values times quantity: salePrice
                                // times goodsNum in yuan plus pointsPrice times goodsNum in
                                // points; with no sale price only points show, e.g. pointsPrice
                                // 100 and goodsNum 2 give "需付款： 200积分".
                                tvStatus.text = SpanUtils().append("需付款： ¥")
                                    .append(orderDetails[0].salePrice.times(orderDetails[0].goodsNum)
                                        .toYuan()).append("+")
                                    .append((orderDetails[0].pointsPrice * orderDetails[0].goodsNum).toString())
                                    .append("积分")
                                    .create()
                            } else {
                                tvStatus.text = "需付款： ${orderDetails[0].pointsPrice * orderDetails[0].goodsNum}积分"
                            }
                        }

                    } else {
                        // Regular orders show the order-level payAmount instead of computing from
                        // the lines.
                        tvStatus.text = "需付款： ¥${payAmount.toYuan()}"
                    }
                    tvStatus.visibility = View.VISIBLE

                    btnPay.visibility = View.VISIBLE//去支付
                    btnCancel.visibility = View.VISIBLE//取消

                    btnConfirm.visibility = View.GONE//确认收货
                    btnRefund.visibility = View.GONE//申请退款
                    btnRefundSchedule.visibility = View.GONE//退款进度
                }

                2 -> {//待接单

                    btnPay.visibility = View.GONE//去支付
                    btnCancel.visibility = View.VISIBLE//取消

                    btnConfirm.visibility = View.GONE//确认收货
                    btnRefund.visibility = View.GONE//申请退款
                    btnRefundSchedule.visibility = View.GONE//退款进度

                }

                3 -> {//制作中/待使用
                    btnPay.visibility = View.GONE//去支付
                    btnCancel.visibility = View.GONE//取消

                    btnConfirm.visibility = View.GONE//确认收货

                    // An integral order whose type is 1 offers neither refund button; otherwise a
                    // missing refund record shows apply-refund and an existing one shows progress.
                    if ("integral" == startType && 1 == orderDetail.type){
                        btnRefund.visibility = View.GONE
                        btnRefundSchedule.visibility = View.GONE//退款进度
                    }else{
                        btnRefund.visibility = if (refund == null) View.VISIBLE else View.GONE//申请退款
                        btnRefundSchedule.visibility = if (refund == null) View.GONE else View.VISIBLE//退款进度

                    }

                }

                4 -> {//待配送/待收货
                    btnPay.visibility = View.GONE//去支付
                    btnCancel.visibility = View.GONE//取消

                    btnConfirm.visibility = View.VISIBLE//确认收货

                    // Confirm-receipt stays visible unless a refund exists with refundStatus 1, in
                    // which case it is hidden.
                    if (refund != null) {
                        btnConfirm.visibility = if (refund.refundStatus != 1) View.VISIBLE else View.GONE
                    }

                    if ("integral" == startType && 1 == orderDetail.type){
                        btnRefund.visibility = View.GONE
                        btnRefundSchedule.visibility = View.GONE//退款进度
                    }else{
                        btnRefund.visibility = if (refund == null) View.VISIBLE else View.GONE//申请退款
                        btnRefundSchedule.visibility = if (refund == null) View.GONE else View.VISIBLE//退款进度

                    }
                }

                5 -> {//已完成
                    btnPay.visibility = View.GONE//去支付
                    btnConfirm.visibility = View.GONE//确认收货
                    btnCancel.visibility = View.GONE//取消
                    btnRefund.visibility = View.GONE
                    btnRefundSchedule.visibility = if (refund == null) View.GONE else View.VISIBLE//退款进度
                    // Evaluation appears only when evaluationStatus is 1; if the rule passes
                    // isValid the label names the reward, falling back to 0 when maxPoints is
                    // null.
                    btnEvaluation.visibility = if (this.evaluationStatus == 1) View.VISIBLE else View.GONE//评价
                    btnEvaluation.text = if (this.evaluationEventRule.isValid()) "评价得${this.evaluationEventRule?.maxPoints ?: 0}积分" else "评价"
                }

                6 -> {
                    btnPay.visibility = View.GONE//去支付
                    btnCall.visibility = View.GONE//联系客服

                    btnCancel.visibility = View.GONE//取消
                    btnConfirm.visibility = View.GONE//确认收货

                    // The merchant's reject remark replaces the order tip only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(merchantRejectRemark)) {
                        tvStatus.text = this.merchantRejectRemark
                    }
                    btnCall.visibility = View.GONE//联系客服
                    btnRefund.visibility = View.GONE
                    btnRefundSchedule.visibility = if (refund == null) View.GONE else View.VISIBLE//退款进度
                }
            }

            // Runs after fullOrderDetail is stored, because initTimer reads the status and timeout
            // from it.
            initTimer()
            if (isLunchPay) {
                // Cleared before paying so the refresh on the next onResume does not reopen the
                // dialog.
                isLunchPay = false
                payOrder()
            }
        }
    }

    /**
     * 关闭定时器
     */
    internal fun cancelTimer() {
        // Both the Timer and its task are cancelled and nulled; with nothing scheduled the calls
        // do nothing, so it can run on every bind and on destroy.
        payTimer?.cancel()
        payTimer = null
        payTimerTask?.cancel()
        payTimerTask = null
    }

    /**
     * 倒计时开始
     */
    private fun initTimer() {
        // Cancelling first keeps a single countdown running even though each resume rebinds and
        // restarts it.
        cancelTimer()
        fullOrderDetail?.apply {
            if (this.orderStatus == 1) {
                llTimeCount.visibility = View.VISIBLE//计时文本
                // payTimeout is treated as seconds; for example 900 gives a 900000 ms limit.
                val timeoutLimit = this.payTimeout * 1000
                counter = 0
                payTimer = Timer()
                val task = InitTimerTask(this@BaseOrderDetailActivity, timeoutLimit)
                payTimerTask = task
                // First tick runs at once, then one every 1000 ms on the Timer's background
                // thread.
                payTimer?.schedule(task, 0, 1000)
                return
            }
        }
        llTimeCount.visibility = View.GONE//计时文本
    }

    /**
     * 支付倒计时任务
     */
    private class InitTimerTask(activity: BaseOrderDetailActivity, limit: Long) : TimerTask() {
        /**
         * A weak reference lets the activity be collected even if the task is still scheduled; the
         * task then returns without work.
         */
        private val activityWeakReference: WeakReference<BaseOrderDetailActivity> = WeakReference(activity)
        private val isTimeOut: Boolean = limit == 0L
        /**
         * A zero limit marks the order as timed out and counts down from 1000 ms, so the status
         * ends as "已超时" rather than "已关闭订单".
         */
        private var counterLimit: Long = if (isTimeOut) 1000 else limit
        override fun run() {
            //结束倒计时
            val bindingActivity = activityWeakReference.get() ?: return
            // Skips a finishing activity so no UI work is posted while the screen closes.
            if (bindingActivity.isFinishing) {
                return
            }
            // Views and counter are touched only on the UI thread, so counter reads and writes
            // stay ordered with initTimer's reset.
            bindingActivity.runOnUiThread {
                // Ends only once counter passes the limit: with a 3000 limit, ticks at counter 0,
                // 1000, 2000 and 3000 show 3, 2, 1 and 0 seconds left, and the tick at 4000
                // cancels and sets the closed text.
                if (counterLimit < bindingActivity.counter) {
                    bindingActivity.cancelTimer()
                    bindingActivity.tvStatus.text = if (isTimeOut) "已超时" else "已关闭订单"
                    bindingActivity.llTimeCount.visibility = View.GONE//计时文本
                    return@runOnUiThread
                }
                val timesLeft = counterLimit - bindingActivity.counter
                // The remaining milliseconds are wrapped in a Date so the shared format prints
                // them as minutes and seconds.
                bindingActivity.tvTimeCount.text = bindingActivity.format.format(Date(timesLeft))
                bindingActivity.counter = bindingActivity.counter + 1000
            }
        }
    }

    /**
     * 获取订单详情
     */
    internal fun getOrder(orderId: Int) {
        // Each call observes the LiveData returned by the view model with this activity as owner;
        // only Success and Failure are handled and other states are ignored.
        if ("integral" == startType) {
            ecIndexVm.getDetailMall(orderId).observe(this, Observer<Resource<FullOrderDetail>> {
                it.run {
                    when (state) {
                        ResourceState.Success -> onOrderDetail(true, this.data, "")
                        ResourceState.Failure -> onOrderDetail(false, null, this.message)
                        else -> {
                        }
                    }
                }
            })
        }else{
            ecIndexVm.getDetail(orderId).observe(this, Observer<Resource<FullOrderDetail>> {
                it.run {
                    when (state) {
                        ResourceState.Success -> onOrderDetail(true, this.data, "")
                        ResourceState.Failure -> onOrderDetail(false, null, this.message)
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * 订单数据
     */
    private fun onOrderDetail(isSuccess: Boolean, orderDetail: FullOrderDetail?, msg: String?) {
        // A success without data returns at once, leaving the status layout as it was; a failure
        // shows the error view and the message is not displayed.
        if (isSuccess) {
            if(orderDetail == null){
                return
            }
            bindData(orderDetail,startType)
        } else {
            slOrderDetail.state = StatusLayout.STATE_ERROR

        }
    }

    /**
     * 显示订单流程说明
     */
    private fun showOrderProgressDialog() {
        // Any dialog already under the same tag is removed synchronously first, so only one
        // progress dialog is shown.
        val tag = OrderProgressDialog::class.java.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag) as? OrderProgressDialog
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
        OrderProgressDialog().show(supportFragmentManager, tag, orderId,startType)
    }

    /**
     * 复制快递订单编号
     */
    private fun copyExpressOrderNo() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the text currently shown in tvExpressSn, not a value read from fullOrderDetail.
        val clipData = ClipData.newPlainText("Label", tvExpressSn.text)
        clipboard.setPrimaryClip(clipData)
    }

    /**
     * 订单状态更新通知
     */

    private fun onOrderUpdated(isSuccess: Boolean, type: Int, msg: String?) {
        // Content state is restored on both outcomes; only success shows a toast and re-fetches,
        // so the buttons change only after the new data is bound.
        slOrderDetail.state = StatusLayout.STATE_CONTENT
        if (isSuccess) {
            when (type) {
                EcIndexVm.TYPE_CANCEL -> {
                    TipManager.statusToast(this, true, "取消成功")
                    getOrder(orderId)
                }

                EcIndexVm.TYPE_CONFIRM -> {
                    TipManager.statusToast(this, true, "收货成功")
                    getOrder(orderId)
                }
            }

        }
    }

    /**
     * 更新订单状态（取消/确认收货）
     */
    private fun updateOrder(orderId: Int, type: Int) {
        // Same observe-and-dispatch pattern as getOrder, with integral orders sent to
        // updateOrderBus; the type passed in is forwarded so onOrderUpdated can pick its toast.
        if ("integral" == startType) {
            ecIndexVm.updateOrderBus(orderId, type).observe(this, Observer<Resource<Map<String, Any>>> {
                it.run {
                    when (state) {
                        ResourceState.Success -> onOrderUpdated(true, type, "")
                        ResourceState.Failure -> onOrderUpdated(false, type, this.message)
                        else -> {
                        }
                    }
                }
            })
        } else {
            ecIndexVm.updateOrder(orderId, type).observe(this, Observer<Resource<Map<String, Any>>> {
                it.run {
                    when (state) {
                        ResourceState.Success -> onOrderUpdated(true, type, "")
                        ResourceState.Failure -> onOrderUpdated(false, type, this.message)
                        else -> {
                        }
                    }
                }
            })
        }

    }

    override fun onItemClick(
        parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {

        // The position indexes orderDetails directly; integral orders open the goods page through
        // the router with goods_Id, otherwise order type 1 opens FoodDetailActivity and others
        // GoodsDetailActivity.
        fullOrderDetail?.run order@{
            orderDetails[position].run {
                if ("integral" == startType) {
                    ARouterUtil.ARouter.build("/member/IntegralGoodsDetailActivity").apply {
                        this.withInt("goods_Id", this@run.goodsId)
                    }.navigation(this@BaseOrderDetailActivity)
                }else{
                    if (this@order.type == 1) {
                        FoodDetailActivity.lunch(this@BaseOrderDetailActivity, this.goodsId)
                    } else {
                        GoodsDetailActivity.lunch(this@BaseOrderDetailActivity, this.goodsId)
                    }
                }
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            //展开二维码
            R.id.llCodeAddView -> {
                // Toggles between the full list and its first five codes, updating label and icon
                // to match; the row is visible only when there are more than five codes.
                if (codeClickFlag) {
                    codeClickFlag = false
                    mAdapter.refreshData(codeList)
                    tvAddTxt.text = "收起"
                    ivCodeIcon.setImageResource(R.mipmap.icon_detail_code_false)
                } else {
                    codeClickFlag = true
                    mAdapter.refreshData(codeList.subList(0, 5))
                    tvAddTxt.text = "展开"
                    ivCodeIcon.setImageResource(R.mipmap.icon_detail_code_true)
                }
            }

            //流程说明
            R.id.llEnter -> showOrderProgressDialog()

            //订单号复制到粘贴板
            R.id.tvCopy -> {
                fullOrderDetail?.run {
                    val mClipData = ClipData.newPlainText("", this.orderSn)
                    // 将ClipData内容放到系统剪贴板里。
                    clipboardManager!!.setPrimaryClip(mClipData)
                    TipManager.showToast(this@BaseOrderDetailActivity, "订单号复制成功")
                }
            }

            //去支付
            R.id.btnPay -> {
                // Taps that isFastClick flags as too quick are dropped before the pay dialog
                // opens.
                if (ViewUtil.isFastClick(fastClickValue)){
                    return
                }
                payOrder()
            }

            //取消
            R.id.btnCancel -> {
                // The order is cancelled only from the confirm button of the dialog; success leads
                // to a toast and a re-fetch through onOrderUpdated.
                TipManager.showDialog(this,
                        resources.getString(R.string.dialog_tip_title),
                        "确定取消订单吗？",
                        DialogInterface.OnClickListener { _, _ ->
                            updateOrder(orderId, EcIndexVm.TYPE_CANCEL)
                        }, DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        }
                )
            }

            //联系客服 - 弹框选择
            R.id.btnCall -> {
                // As with the progress dialog, any CallDialog under this tag is removed before a
                // fresh one is shown.
                val tag = CallDialog::class.java.simpleName
                val fragment = supportFragmentManager.findFragmentByTag(tag) as? CallDialog
                if (null != fragment) {
                    supportFragmentManager.beginTransaction().remove(fragment)
                        .commitNowAllowingStateLoss()
                }
                val callDialogFragment = CallDialog().apply {
                    itemSelectedListener = { v ->
                        when (v) {
                            CallDialog.CUSTOM_SERVICE -> {
                                // The customer-service number comes from ConfigUtil, while the
                                // shop option below dials the contact of the currently bound
                                // order.
                                TipManager.callPhone(this@BaseOrderDetailActivity, ConfigUtil.getConfig(2, true))
                            }
                            CallDialog.SHOP_CONTRACT -> {
                                TipManager.callPhone(this@BaseOrderDetailActivity, fullOrderDetail!!.contact)
                            }
                        }
                    }
                }
                callDialogFragment.show(supportFragmentManager, tag)
            }


            //确认收货
            R.id.btnConfirm -> {
                TipManager.showDialog(this,
                        resources.getString(R.string.dialog_tip_title),
                        "确认收货吗？",
                        DialogInterface.OnClickListener { _, _ ->
                            updateOrder(orderId, EcIndexVm.TYPE_CONFIRM)
                        }, DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        }
                )
            }

            //复制快递单号
            R.id.tvExpressCopy -> {
                copyExpressOrderNo()
                TipManager.showToast(this@BaseOrderDetailActivity, "快递单号已复制")
            }

            // 申请退款
            R.id.btnRefund -> {
                CommonDialog.Builder(this)
                        .setTitle("申请退款提示")
                        .setContentDes("商家已接单，请您耐心等待。如仍需申请退款，建议您优先联系商家协商处理。")
                        .setConfirmDes("申请退款")
                        .setOnConfirmListener {
                            // Opens the refund form only after the user confirms the warning
                            // dialog, passing startType so the form can pick matching endpoints.
                            RefundApplyActivity.lunch(this, orderId,startType)
                        }.create().show()

            }

            // 退款进度
            R.id.btnRefundSchedule -> {
                // Runs only when a refund record exists, passing its id and the whole bound order
                // to the progress screen.
                fullOrderDetail?.refund?.run {
                    RefundProgressActivity.lunch(this@BaseOrderDetailActivity, this.refundId, fullOrderDetail,startType)
                }
            }

            // 查看快递
            R.id.btnExpress -> {
                fullOrderDetail?.run {
                    // Hands the express number to the router inside a JumpEntity; nothing happens
                    // before an order is bound.
                    RouterJumpUtil.onJump(
                        this@BaseOrderDetailActivity,
                        10000,
                        JumpEntity(expressOrderSn = this.expressOrderSn)
                    )
                }
            }

            // 评价
            R.id.btnEvaluation -> {
                fullOrderDetail?.run {
                    // Requires a bound order, though only orderId and startType are passed on.
                    EvaluationAty.lunch(this@BaseOrderDetailActivity, orderId, startType)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its Timer thread does not keep running after the screen is gone.
        cancelTimer()
    }

    private fun updateOrderTimer(orderId: Int, type: Int) {}
}
