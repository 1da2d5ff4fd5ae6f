/*
 * Shows the detail screen for one express order, opened by router path with the order id passed as
 * an int extra. loadData runs on start and on pull-to-refresh, and calls getOrderDetail, which
 * observes a result from ExpressVm. On success the order is stored in orderDetail, then
 * bindCommonData fills the fields and the route list, and showView picks the status text and icon
 * and which sections are visible. The cancel button leads to updateOrder with type 1. The confirm
 * button leads to payOrder when the order is pay-now, or to updateOrder with type 3 otherwise.
 * Each action button is disabled on tap and re-enabled when its request fails or finishes, and the
 * order is fetched again afterwards.
 */
package cn.welverex.lzm.express.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ConfigUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.adapter.CommonAdapter
import cn.welverex.lzm.express.adapter.ViewHolder
import cn.welverex.lzm.express.entity.ActionsBean
import cn.welverex.lzm.express.entity.ExpressOrderDetail
import cn.welverex.lzm.express.event.ExpressEventMessage
import cn.welverex.lzm.express.ui.mv.ExpressVm
import cn.welverex.lzm.express.ui.widget.NoScrollListview
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus

/**
 * This path must match the one built in lunch, or navigation will not reach this screen.
 */
@Route(path = "/express/ExpressOrderActivity")
class ExpressOrderActivity : MultipleStatusBaseAty(), OnRefreshListener, View.OnClickListener {
    companion object {
        /**
         * The extras key is shared by lunch, which writes it, and the orderId property, which
         * reads it.
         */
        private const val ORDER_ID_KEY = "orderId"

        /**
         * Indexed by status minus one in showView, so its order must line up with orderStatusIcon.
         */
        private val orderStatus = arrayOf("待取件", "已发出", "已签收", "已取消")

        /**
         * Parallel to orderStatus: entry i is the icon for the status whose label is
         * orderStatus[i].
         */
        private val orderStatusIcon = intArrayOf(
            R.mipmap.express_track_unprocessed_icon,
            R.mipmap.express_track_undelivered_icon,
            R.mipmap.express_track_success_icon,
            R.mipmap.express_track_cancel_icon
        )

        /**
         * Has five entries for four statuses. showView reads the entry at the status value itself
         * (1 to 4), and reads entry 0 only for status 1 when no pay amount is set. For example,
         * status 2 shows orderStatusDesc[2].
         */
        private val orderStatusDesc = arrayOf("快递员正在赶往路上，预计2小时内到达", "快递员已经核实您的运费", "您的快递已发出，有疑问请联系客服", "您的快递已签收，欢迎下次光临", "如果您有什么不满意的地方，欢迎投诉建议")

        /**
         * Does nothing when activity is null; otherwise builds the route to this screen with the
         * order id as an extra.
         */
        fun lunch(activity: FragmentActivity?, orderId: Int) {
            activity ?: return
            ARouterUtil.aRouter.build("/express/ExpressOrderActivity").apply {
                withInt(ORDER_ID_KEY, orderId)
            }.navigation(activity)
        }
    }

    /**
     * Lazy, so the ViewModel is only requested after the activity exists;
     * ViewModelProviders.of(this) scopes it to this activity.
     */
    private val expressVm by lazy {
        ViewModelProviders.of(this@ExpressOrderActivity).get(ExpressVm::class.java)
    }

    /**
     * Falls back to -1 when the extra is missing, and that -1 is then passed to every ViewModel
     * call unchanged.
     */
    private val orderId: Int by lazy {
        intent.getIntExtra(ORDER_ID_KEY, -1)
    }

    /**
     * Stays null until the first successful fetch; bindCommonData, showView and the confirm click
     * all read it.
     */
    var orderDetail: ExpressOrderDetail? = null
    /**
     * Created in initView, filled in bindCommonData, and read back inside its own convert to learn
     * the item count.
     */
    private var routerAdapter: CommonAdapter<ActionsBean>? = null

    override fun getLayoutRes() = R.layout.express_activity_base_order
    /**
     * Called by the base class and again by onRefresh, so each call starts a fresh detail request.
     */
    override fun loadData() {
        getOrderDetail(orderId)
    }

    /**
     * Builds the top bar in code (title, back button and right text), then wires the click
     * listeners, the refresh layout and the route adapter.
     */
    override fun initView() {
        val layout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val bgColorRes = getBgColorRes()

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_express_order_detail)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line ending in an ellipsis, so it cannot
        // run into the side views.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        layout.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        layout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = getString(R.string.menu_express_detail_right)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts a phone call to the value ConfigUtil returns for key 3.
                TipManager.callPhone(this@ExpressOrderActivity, ConfigUtil.getConfig(3, true))
            }
        })
        layout.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while applying the background color is only printed, and the bar keeps its
        // default color.
        try {
            layout.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColorRes))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Padding by the status bar height keeps the bar content below the status bar once it is
        // made translucent; light mode then switches to dark status bar icons.
        layout.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, layout)

        findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCopy).setOnClickListener(this)
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener(this)
        // A pull on the refresh layout calls onRefresh, which reloads the order; getOrderDetail
        // ends the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(LzmRefreshHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)

        // Starts with an empty list; bindCommonData replaces its items whenever the order has
        // actions.
        routerAdapter = object : CommonAdapter<ActionsBean>(this, ArrayList(), R.layout.express_item_order_router) {
            override fun convert(holder: ViewHolder, actionsBean: ActionsBean) {
                holder.setText(R.id.tv_router_date, actionsBean.occurTime)
                holder.setText(R.id.tv_router_desc, actionsBean.actionDesc)
                // Divider visibility draws a connected timeline. A single item hides both lines,
                // the first item hides its top line and the last hides its bottom line. With three
                // items, position 0 shows only the bottom line, position 1 shows both, and
                // position 2 shows only the top line.
                if (routerAdapter!!.count <= 1) {
                    holder.getView<View>(R.id.vi_router_divider_top).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.vi_router_divider_bottom).visibility = View.INVISIBLE
                } else {
                    val position = holder.position
                    if (position == 0) {
                        holder.getView<View>(R.id.vi_router_divider_top).visibility = View.INVISIBLE
                        holder.getView<View>(R.id.vi_router_divider_bottom).visibility = View.VISIBLE
                    } else if (position == routerAdapter!!.count - 1) {
                        holder.getView<View>(R.id.vi_router_divider_top).visibility = View.VISIBLE
                        holder.getView<View>(R.id.vi_router_divider_bottom).visibility = View.INVISIBLE
                    } else {
                        holder.getView<View>(R.id.vi_router_divider_top).visibility = View.VISIBLE
                        holder.getView<View>(R.id.vi_router_divider_bottom).visibility = View.VISIBLE
                    }
                }
            }
        }
        findViewById<NoScrollListview>(R.id.lvRoute).adapter = routerAdapter
    }

    /**
     * Type 3 (confirm shipment) and type 1 (cancel) are the only values onClick sends. On success,
     * type 3 shows a toast and reloads the detail. Type 1 re-enables the cancel button, notifies
     * the list screen, shows a toast and refreshes. Loading states are ignored.
     */
    private fun updateOrder(orderId: Int, type: Int) {
        expressVm.updateOrder(orderId, type).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    if (type == 3) {
                        this@ExpressOrderActivity.toast("确认寄件成功")
                        getOrderDetail(orderId)
                    } else if (type == 1) {
                        findViewById<TextView>(R.id.btnCancel).isEnabled = true
                        // Subscribers see only this exact string, so it has to match what the list
                        // screen checks for.
                        EventBus.getDefault().post(ExpressEventMessage("app/express/ExpressListActivitycancel"))
                        toast(getString(R.string.express_order_cancel))
                        onRefresh(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                    }
                }
                ResourceState.Failure -> {
                    // Buttons are re-enabled only when the content view is showing; the confirm
                    // button is touched only for type 3, since only that path disables it.
                    if (rootView.contentViewShowed) {
                        findViewById<TextView>(R.id.btnCancel).isEnabled = true
                        if (type == 3) {
                            findViewById<TextView>(R.id.btnConfirm).isEnabled = true
                        }
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * Copies every field of orderDetail onto the views and returns early while no order has
     * loaded.
     */
    private fun bindCommonData() {
        orderDetail ?: return

        orderDetail!!.let {
            findViewById<TextView>(R.id.tvCompanyName).text = it.expressCompanyName
            findViewById<ImageView>(R.id.ivCompanyLogo).apply {
                Coil.imageLoader(context).enqueue(
                    ImageRequest.Builder(context).data(it.expressCompanyLogo).target(this).build()
                )
            }
            findViewById<TextView>(R.id.tvOrderNo).text = it.expressOrderSn
            findViewById<TextView>(R.id.tvUserInfo).text = String.format("%s  %s", it.senderName, it.senderContact)
            findViewById<TextView>(R.id.tvAddr).text = it.senderAddress
            findViewById<TextView>(R.id.tvRecipientUserInfo).text = String.format("%s  %s", it.receiverName, it.receiverContact)
            findViewById<TextView>(R.id.tvRecipientAddr).text = it.receiverAddress
            findViewById<TextView>(R.id.tvOrderTime).text = TimeUtil.formatDate(it.orderTime, "yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id.tvExpressType).text = it.itemType
            findViewById<TextView>(R.id.tvRemark).text = it.remark
            findViewById<TextView>(R.id.tvPayTime).text = TimeUtil.formatDate(it.payTime, "yyyy-MM-dd HH:mm:ss")
            // Prices arrive in cents and are divided by 100.0, so an anticipatedPrice of 1250
            // shows as 12.50.
            findViewById<TextView>(R.id.tvEvaluate).text = String.format("运费预估：%.2f元", it.anticipatedPrice / 100.0)
            // While payAmount is null the estimate and its tip show and the cost stays hidden; the
            // confirm button needs both a payAmount and a payStatus of 1.
            if (it.payAmount != null) {
                findViewById<TextView>(R.id.tvCost).text = String.format("运费：%.2f元", it.payAmount!!.toInt() / 100.0)
                findViewById<TextView>(R.id.tvPayAmount).text = String.format("%.2f元", it.payAmount!!.toInt() / 100.0)
            }
            ViewUtil.showView(findViewById<TextView>(R.id.tvEvaluate), it.payAmount == null)
            ViewUtil.showView(findViewById<TextView>(R.id.tvEvaluateTip), it.payAmount == null)
            ViewUtil.showView(findViewById<TextView>(R.id.btnConfirm), it.payAmount != null && it.payStatus == 1)
            // isPayNow switches the button label, the time caption and the payment type text
            // together.
            findViewById<TextView>(R.id.btnConfirm).text = if (it.isPayNow) "支付订单" else "确认寄件"
            findViewById<TextView>(R.id.tv_pay_time_tip).text = if (it.isPayNow) "付款时间" else "寄件时间"
            findViewById<TextView>(R.id.tv_express_pay_type).text = if (it.isPayNow) "寄付现结" else "企业月结"
            ViewUtil.showView(findViewById<TextView>(R.id.tvCost), it.payAmount != null)
            // The route items are replaced only when actions is non-null; a null actions keeps the
            // old items and just hides the list. showView runs after this and sets the list
            // visibility again by status, so its rule wins.
            it.actions?.let {
                routerAdapter!!.getmDatas().clear()
                routerAdapter!!.getmDatas().addAll(orderDetail!!.actions!!)
                routerAdapter!!.notifyDataSetChanged()
            }
            ViewUtil.showView(findViewById<NoScrollListview>(R.id.lvRoute), it.actions != null)
        }
    }

    /**
     * Clamps the status into 1 to 4; any other value, such as 0 or 7, becomes 4 and shows the last
     * label, icon and description.
     */
    private fun showView() {
        var index = orderDetail!!.status
        if (index < 1 || index > 4) {
            index = 4
        }
        findViewById<TextView>(R.id.tvStatus).text = orderStatus[index - 1]
        findViewById<ImageView>(R.id.ivStatus).setImageResource(orderStatusIcon[index - 1])
        findViewById<TextView>(R.id.tvStatusDesc).text = orderStatusDesc[index]
        // For status 1 with no pay amount yet, description entry 0 replaces entry 1.
        if (index == 1) {
            if (orderDetail!!.payAmount == null) {
                findViewById<TextView>(R.id.tvStatusDesc).text = orderStatusDesc[0]
            }
        }
        // The order number, route, pay time and pay amount show only for statuses 2 and 3, and the
        // bottom buttons only for status 1.
        ViewUtil.showView(findViewById<LinearLayout>(R.id.llOrderNo), index == 2 || index == 3)
        //待取件
        ViewUtil.showView(findViewById<LinearLayout>(R.id.viBottom), index == 1)
        ViewUtil.showView(findViewById<NoScrollListview>(R.id.lvRoute), index == 2 || index == 3)
        ViewUtil.showView(findViewById<LinearLayout>(R.id.viPayTime), index == 2 || index == 3)
        ViewUtil.showView(findViewById<LinearLayout>(R.id.viPayAmount), index == 2 || index == 3)
    }

    /**
     * Each call adds a new observer tied to this activity's lifecycle. On success it shows the
     * content, ends the refresh, stores the order and then binds the data before showView, because
     * that order decides the route list's final visibility. On failure it shows the error view and
     * ends the refresh only if content was showing.
     */
    internal fun getOrderDetail(orderId: Int) {
        expressVm.getOrderDetail(orderId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    rootView.showContent()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    orderDetail = it.data
                    bindCommonData()
                    showView()
                }
                ResourceState.Failure -> {
                    rootView.showError()
                    if (rootView.contentViewShowed) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
                else -> {
                }
            }
        })
    }

    private fun copyOrderNo() {
        // Copies whatever tvOrderNo currently shows, so the clipboard gets empty text if no order
        // has loaded.
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", findViewById<TextView>(R.id.tvOrderNo).text)
        clipboardManager.setPrimaryClip(clipData)
    }

    private fun payOrder(orderId: Int) {
        // Requests payment parameters for the order and hands the "sign" value to payOnline with
        // PayType.A_LI; a missing sign is sent as an empty string.
        expressVm.payOrder(orderId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val signData = it.data?.get("sign")?.asString ?: ""
                    val params = PayParameters().apply {
                        sign = signData
                    }
                    // The confirm button is re-enabled whatever the result. On success it is
                    // relabeled and disabled again, and EventPointModelUtil.loadIntegralAdd is
                    // called with 3024.
                    payOnline(this@ExpressOrderActivity, PayType.A_LI, params) { success, result, msg, code ->
                        findViewById<TextView>(R.id.btnConfirm).isEnabled = true
                        if (success && orderDetail != null) {
                            findViewById<TextView>(R.id.btnConfirm).text = "已支付"
                            findViewById<TextView>(R.id.btnConfirm).isEnabled = false
                            EventPointModelUtil.loadIntegralAdd(3024)
                        }
                        if (findViewById<TextView>(R.id.btnConfirm) != null) {
                            // reload the order a moment later so the payment result shows
                            findViewById<TextView>(R.id.btnConfirm).postDelayed(
                                Runnable {
                                    // The delayed reload is skipped once the activity is
                                    // finishing, so no request starts for a closing screen.
                                    if (!this@ExpressOrderActivity.isFinishing) {
                                        getOrderDetail(orderId)
                                    }
                                },
                                2000
                            )
                        }
                    }
                }
                ResourceState.Failure -> {
                    // A failed parameter request only re-enables the button, so the user can tap
                    // it again.
                    findViewById<TextView>(R.id.btnConfirm).isEnabled = true
                }
                else -> {
                }
            }
        })
    }

    /**
     * Ignores the layout argument and reloads the order.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The cancel button is disabled only after the dialog is confirmed, which blocks a
            // second cancel until updateOrder reports back.
            R.id.btnCancel -> TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title), "确定取消订单吗？", DialogInterface.OnClickListener { dialog, which ->
                findViewById<TextView>(R.id.btnCancel).isEnabled = false
                updateOrder(orderId, 1)
            })
            R.id.tvCopy -> {
                copyOrderNo()
                toast("单号已复制")
            }
            R.id.btnConfirm -> {
                // Disabled before the request to block repeat taps; payOrder or updateOrder
                // re-enables it on failure, and payOrder also does so on a payment result.
                findViewById<TextView>(R.id.btnConfirm).isEnabled = false
                if (orderDetail!!.isPayNow) {
                    payOrder(orderId)
                } else {
                    updateOrder(orderId, 3)
                }
            }
        }
    }
}
