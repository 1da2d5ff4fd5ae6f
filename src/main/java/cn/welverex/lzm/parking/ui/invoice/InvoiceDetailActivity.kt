/*
 * Shows one invoice's details and lets the user resend it by email. The invoice id arrives as an
 * intent extra, put there by lunch through an ARouter route. setup builds the top bar, gets the
 * InvoicingMv view model and observes the detail request. A Success result fills the info rows and
 * is stored in invoiceDetail. The resend button opens ResendInvoiceDialog, which reports back
 * through onResend. onResend then observes the email request and closes the dialogs based on its
 * state.
 */
package cn.welverex.lzm.parking.ui.invoice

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceDetail
import cn.welverex.lzm.parking.dialog.ResendInvoiceDialog
import cn.welverex.lzm.parking.dialog.ResendInvoiceListener
import cn.welverex.lzm.parking.ui.vm.InvoicingMv
import cn.welverex.lzm.parking.view.InvoiceInfoItemView

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Extra key that lunch writes and setup reads, so both sides must use this same constant.
 */
private const val INVOICE_ID = "invoiceId"

/**
 * This path must match the string passed to build in lunch, or navigation will not reach this
 * activity.
 */
@Route(path = "/parking/InvoiceDetailActivity")
class InvoiceDetailActivity : BaseActivity(), ResendInvoiceListener {

    private lateinit var invoicingMv: InvoicingMv

    /**
     * Stays null until the detail request reports Success. While it is null, both the resend click
     * and onResend do nothing.
     */
    private var invoiceDetail: InvoiceDetail? = null
    /**
     * Built lazily, so it is only created the first time onResend shows it.
     */
    private val loadingDialog: LoadingDialog by lazy {LoadingDialog(this, "正在发送邮件，请稍后")}

    override fun setup() {
        setContentView(R.layout.activity_invoice_detail)

        // title bar: centered title, back button, hidden right text
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.invoice_detail_title)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, for example 540 px on a 1080 px screen, and
            // cuts off any overflow with an ellipsis on one line.
            maxWidth = getScreenWidth(this@InvoiceDetailActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        topbar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this).apply {
            // The button is 40 dp square and has 10 dp padding on each side, which leaves a 20 dp
            // area for the back icon.
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        topbar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topbar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color lookup or the translucent call throws, the stack trace is printed and setup
        // carries on with the light status bar mode below.
        try {
            topbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topbar)

        // The view model must be obtained before the detail observer below and before any resend
        // call that uses it.
        invoicingMv = ViewModelProviders.of(this).get(InvoicingMv::class.java)

        findViewById<TextView>(R.id.tvResend)
            .setOnClickListener {
                invoiceDetail?.apply {
                    val tag = ResendInvoiceDialog::class.java.simpleName
                    // drop a previously shown dialog before showing a new one
                    val oldDialog = supportFragmentManager.findFragmentByTag(tag) as? ResendInvoiceDialog
                    if (oldDialog != null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.remove(oldDialog)
                        transaction.commitNowAllowingStateLoss()
                    }
                    // The third show argument is the current InvoiceDetail, because inside the
                    // outer apply "this" refers to that receiver.
                    ResendInvoiceDialog().apply {
                        resendListener = this@InvoiceDetailActivity
                    }.show(supportFragmentManager, tag, this)
                }
            }

        // A missing extra falls back to 0, and that id is still sent to invoiceDetail.
        val invoiceId = intent.getIntExtra(INVOICE_ID, 0)
        // The observer is tied to this activity's lifecycle. Only Success is handled, so any other
        // state leaves invoiceDetail null and the screen unfilled.
        invoicingMv.invoiceDetail(invoiceId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    invoiceDetail = it.data
                    invoiceDetail?.apply {
                        findViewById<InvoiceInfoItemView>(R.id.iivNumber)
                            .setContent(this.orderSn)

                        findViewById<InvoiceInfoItemView>(R.id.iivHeader)
                            .setContent(this.invoiceHeader)

                        findViewById<InvoiceInfoItemView>(R.id.iivTax)
                            .setContent(this.taxId)

                        findViewById<InvoiceInfoItemView>(R.id.iivTotal)
                            .setContent(this.amount.toYuan())

                        findViewById<InvoiceInfoItemView>(R.id.iivTime)
                            .setContent(TimeUtil.formatDate(this.createdAt))

                        findViewById<InvoiceInfoItemView>(R.id.iivReceiveInfo)
                            .setContent(this.email)

                        // A status of 1 selects the first label, and any other value selects the
                        // second.
                        findViewById<TextView>(R.id.tvInvoiceStatus).text = if(status == 1) "已开票" else "已红冲"
                        // The resend button can only be clicked when status is 1.
                        findViewById<TextView>(R.id.tvResend).isEnabled = status == 1
                    }
                }
            }
        })

    }

    /**
     * Called by the dialog with the email address the user entered. The request is keyed by the
     * stored invoice's orderSn.
     */
    override fun onResend(email: String, dialog: ResendInvoiceDialog) {
        invoiceDetail?.apply {
            loadingDialog.show()
            // Each call adds a new observer on whatever LiveData resendEmail returns, tied to this
            // activity's lifecycle.
            invoicingMv.resendEmail(this.orderSn, email).observe(this@InvoiceDetailActivity, Observer {
                when(it.state) {
                    ResourceState.Success -> {
                        // The loading dialog and the resend dialog are both closed on Success.
                        // A failure closes only the loading dialog.
                        loadingDialog.close()
                        dialog.dismissAllowingStateLoss()
                        toast("发送成功")
                    }
                    ResourceState.Failure -> {
                        // The resend dialog stays open, so the user can edit the address and try
                        // again.
                        loadingDialog.close()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Starts this activity through ARouter and puts invoiceId under INVOICE_ID for setup to
         * read.
         */
        fun lunch(context: Context, invoiceId: Int) {
            ARouterUtil.aRouter.build("/parking/InvoiceDetailActivity")
                .withInt(INVOICE_ID, invoiceId)
                .navigation(context)
        }
    }

}
