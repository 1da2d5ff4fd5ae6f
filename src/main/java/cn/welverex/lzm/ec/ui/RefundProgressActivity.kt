/*
 * Shows the progress of one refund for an order. setup builds the top bar and reads the refund id,
 * order detail and start type from intent extras. It then shows a spinner and asks EcIndexVm for
 * the refund detail, choosing between two loaders by startType. A success result goes to
 * onRefundDetail, which hides the spinner, stores the entity and calls bindView to fill the status
 * texts, image grid, node timeline and refusal reason. A failure only hides the spinner. lunch
 * builds the route with the same extra keys that setup reads.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.image.ImgAdapter
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.LineDotEntity
import cn.welverex.lzm.ec.data.bean.RefundDetailEntity
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.ec_activity_refund_progress.*

@Route(path = "/ec/RefundProgressActivity")
class RefundProgressActivity : BaseActivity() {
    private lateinit var ecIndexVm: EcIndexVm
    // Null until a successful load arrives; bindView does nothing while it is null.
    private var mEntity: RefundDetailEntity? = null
    // Assigned in setup only when the ORDER_DETAILS extra is non-null, and read by bindView when
    // it passes the order to orderDetailsView.
    private lateinit var fullOrderDetail: FullOrderDetail
    // Comes from ORDER_REFUND_ID and falls back to 0 when the extra or the intent is absent.
    private var mRefundId = 0
    // Decides which loader runs: only the exact value "integral" selects loadRefundDetailBus.
    private var startType: String = ""


    override fun setup() {
        setContentView(R.layout.ec_activity_refund_progress)
        //标题栏：居中标题、返回按钮、隐藏的右侧文字
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.refund_progress)
            visibility = View.VISIBLE
            // Caps the title at half the screen width so a long title is cut with an ellipsis,
            // e.g. a 1080px-wide screen gives a 540px limit.
            maxWidth = getScreenWidth(this@RefundProgressActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this).apply {
            // A 40dp square with 10dp padding on every side leaves a 20dp area for the back icon.
            layoutParams = RelativeLayout.LayoutParams(
                dp2px(this@RefundProgressActivity, 40),
                dp2px(this@RefundProgressActivity, 40)
            ).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(this@RefundProgressActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // Created hidden with empty text and passed, together with the back button and title, to
        // QMUITopBarWrapper.
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@RefundProgressActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(this@RefundProgressActivity, 20),
                0,
                QMUIDisplayHelper.dp2px(this@RefundProgressActivity, 15),
                0
            )
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Colouring the bar and status bar is wrapped so that an exception is only printed and
        // setup carries on.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
        ecIndexVm = ViewModelProviders.of(this)[EcIndexVm::class.java]
        intent?.getParcelableExtra<FullOrderDetail>("ORDER_DETAILS")
            ?.apply {
                fullOrderDetail = this
            }
        mRefundId = intent?.getIntExtra("ORDER_REFUND_ID", 0) ?: 0
        // Calling toString on a null String? gives the text "null", so a missing extra never
        // equals "integral" and picks the default loader.
        startType = intent?.getStringExtra("startType").toString()
        //数据加载
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // The spinner shown just above stays up until onRefundDetail runs on success or failure.
        loadRefundDetail(mRefundId)
    }

    private fun bindView() {
        // The block is skipped when the load succeeded but carried null data.
        mEntity?.run {
            orderDetailsView.apply {
                //退换货
                setRefund()
                setOrderDetail(fullOrderDetail, startType)
            }
            // The grid is only ever hidden here, never made visible again, so its layout default
            // applies when URLs exist.
            if (imageUrl.isNullOrEmpty()) {
                rvImgs.visibility = View.GONE
            }
            tvDescribe.visibility = if (customerRemark.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvDescribe.text = mEntity?.customerRemark
            rvImgs.layoutManager = GridLayoutManager(this@RefundProgressActivity, 4)
            // The URLs come as one comma-separated string, e.g. "a.jpg,b.jpg" gives two cells in
            // the 4-column grid, while an empty value gives a single empty entry.
            rvImgs.adapter = imageUrl.orEmpty().split(",").let {
                ImgAdapter(this@RefundProgressActivity, it)
            }
            tvStatus.text = getRefundStatus(refundStatus)
            tvStatusDes.text = getRefundDes(refundStatus)
            // Each node becomes a timeline dot, marked as current only when isCurrentNode is
            // exactly 1.
            nodes?.let {
                val list = it.run {
                    val temp = mutableListOf<LineDotEntity>()
                    forEach {
                        temp.add(LineDotEntity(it.nodeName, it.isCurrentNode == 1))
                    }
                    temp
                }
                lineDotView.setList(list)
            }
            tvRefundCauseValue.text = customerReason
            // The refusal block is shown only for status 3 (merchant refused) and hidden for every
            // other code.
            containerRefuseReason.visibility =
                when (refundStatus) {//拒绝退款
                    REFUND_STATUS_BUSINESS_REFUSE_REFUND -> View.VISIBLE
                    else -> View.GONE
                }
            //商家拒绝退款原因
            if (!TextUtils.isEmpty(merchantReason)) {
                tvRefuseReasonValue.text = merchantReason
            }
        }
    }

    private fun loadRefundDetail(refundId: Int) {
        if ("integral" == startType) {
            // Both branches observe with the activity as lifecycle owner. Success passes the data
            // with an empty message, Failure passes only the message, and any other state is
            // ignored, so the spinner keeps showing.
            ecIndexVm.loadRefundDetailBus(refundId).observe(this, Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        onRefundDetail(true, resource.data, "")
                    }
                    ResourceState.Failure -> {
                        onRefundDetail(false, null, resource.message)
                    }
                    else -> {
                    }
                }
            })
        } else {
            ecIndexVm.loadRefundDetail(refundId).observe(this, Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        onRefundDetail(true, resource.data, "")
                    }
                    ResourceState.Failure -> {
                        onRefundDetail(false, null, resource.message)
                    }
                    else -> {
                    }
                }
            })
        }
    }

    // Hides the spinner in both outcomes. Only success replaces mEntity and rebinds, so a failure
    // leaves any earlier binding on screen.
    private fun onRefundDetail(
        isSuccess: Boolean,
        entity: RefundDetailEntity?,
        msg: String?
    ) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        if (isSuccess) {
            mEntity = entity
            bindView()
        }
    }

    /**
     * 退款描述
     */
    private fun getRefundDes(refundStatus: Int): String {
        // Status codes outside 1, 2 and 3 keep the empty string, so tvStatusDes ends up blank.
        var des = ""
        when (refundStatus) {
            REFUND_STATUS_BUSINESS_CHECKING -> des = "商家收到退款订单，处理中"
            REFUND_STATUS_BUSINESS_REFUSE_REFUND -> des = "可联系客服介入协商处理"
            REFUND_STATUS_BUSINESS_REFUNDED -> des = "退款2个工作日内原来返回"
            else -> {
            }
        }
        return des
    }

    /**
     * 退款状态
     */
    private fun getRefundStatus(refundStatus: Int): String {
        // Maps 1, 2 and 3 to checking, refunded and refused labels; any other code gives an empty
        // status text.
        var des = ""
        when (refundStatus) {
            REFUND_STATUS_BUSINESS_CHECKING -> des = "商家审核中"
            REFUND_STATUS_BUSINESS_REFUSE_REFUND -> des = "商家拒绝退款"
            REFUND_STATUS_BUSINESS_REFUNDED -> des = "商家已退款"
            else -> {
            }
        }
        return des
    }

    companion object {
        /**
         * The codes are not in workflow order: refunded is 2 and refused is 3.
         */
        private const val REFUND_STATUS_BUSINESS_CHECKING = 1
        private const val REFUND_STATUS_BUSINESS_REFUSE_REFUND = 3
        private const val REFUND_STATUS_BUSINESS_REFUNDED = 2

        /**
         * Navigates by the route path declared on this class and writes the ORDER_REFUND_ID,
         * ORDER_DETAILS and startType extras that setup reads back.
         */
        fun lunch(
            context: Context,
            refundId: Int,
            fullOrderDetail: FullOrderDetail?,
            startOrderType: String
        ) {
            ARouterUtil.getARouter().build("/ec/RefundProgressActivity")
                .withInt("ORDER_REFUND_ID", refundId)
                .withParcelable("ORDER_DETAILS", fullOrderDetail)
                .withString("startType", startOrderType)
                .navigation(context)
        }
    }
}
