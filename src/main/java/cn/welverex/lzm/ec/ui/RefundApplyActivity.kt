/*
 * A refund request screen. It reads an order id and a start type from its launch extras and loads
 * that order's detail to show the amount. The user picks a reason from a string-array dialog,
 * writes an optional note and may attach images. When startType equals "integral", both the detail
 * load and the refund submit go to the mall variants of the EcIndexVm calls; any other value uses
 * the regular ones. On submit, the loading dialog opens and submitImage either commits directly or
 * uploads the images first. onRefundSubmit then closes the dialog and finishes the screen on
 * success.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.CustomGridView
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.CommonReasonEntity
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.OrderRefundSubmitEntity
import cn.welverex.lzm.ec.dialog.CommonReasonDialog
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.blankj.utilcode.util.SpanUtils
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.ec_activity_refund_apply.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * This route path must match the one built in lunch, or navigation will not find this activity.
 */
@Route(path = "/ec/RefundApplyActivity")
class RefundApplyActivity : RefundUploadBitmapActivity(), View.OnClickListener {

    companion object {
        /**
         * Passes the extras "orderId" and "startType", which setup reads back under the same keys.
         */
        fun lunch(context: Context, orderId: Int, startOrderType: String) {
            ARouterUtil.getARouter().build("/ec/RefundApplyActivity")
                .withInt("orderId", orderId)
                .withString("startType", startOrderType)
                .navigation(context)
        }
    }

    /**
     * Stays 0 when the launch intent has no "orderId" extra, and that 0 is then sent to the detail
     * and submit calls.
     */
    private var mOrderId = 0
    /**
     * Compared against "integral" to choose between the mall and regular calls for loading,
     * pricing and submitting.
     */
    private var startType: String = ""
    private lateinit var ecIndexVm: EcIndexVm
    /**
     * Holds the index of the chosen reason. At -1 no dialog entry is marked as selected, because
     * indices start at 0.
     */
    private var mPosition: Int = -1

    /**
     * Created in setup, shown when the user taps submit, and closed on every finished submit or
     * failed compression.
     */
    var mLoadingDialog: LoadingDialog? = null


    /**
     * Builds the top bar by hand, then reads the extras, wires the listeners and starts the order
     * load last. startType must be set before getOrder, because both getOrder and onOrderDetail
     * branch on it.
     */
    override fun setup() {
        setContentView(R.layout.ec_activity_refund_apply)

        // 标题栏：居中标题、左侧返回按钮、隐藏的右侧文字按钮
        val topBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.apply_refund)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line with a trailing ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right-hand text is empty, hidden and has a no-op click. It is created only so
        // QMUITopBarWrapper gets all four views.
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If coloring the bar or making the status bar translucent throws, the error is printed
        // and setup continues.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        ecIndexVm = ViewModelProviders.of(this).get(EcIndexVm::class.java)

        mOrderId = intent?.getIntExtra("orderId", 0) ?: 0
        // A missing extra gives null, and Kotlin's toString on null yields "null". That value
        // takes the non-integral branch everywhere.
        startType = intent?.getStringExtra("startType").toString()

        initListener()

        // setSpan uses a fixed end of 4, so the tip string resource needs at least four characters
        // or setSpan throws.
        var tipText = SpannableString(getString(R.string.ec_refund_tip_text))
        tipText.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_ff7400)),
            0,
            4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )//设置前四个字符的文字颜色
        tvRefundCauseValue.hint = tipText
        mLoadingDialog = LoadingDialog(this, getString(R.string.uploading))

        // Stays visible until onOrderDetail hides it on a success or failure result.
        progressBar.show()
        orderDetailsView.setRefund()
        var gvImages = findViewById<CustomGridView>(R.id.gvImages)
        setFeedbackAddAdapter(gvImages, 6)

        getOrder(mOrderId)
    }

    /**
     * Wires the reason picker, the submit button and a live character counter for the description
     * field.
     */
    private fun initListener() {
        tvRefundCauseValue.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        etRefundDes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // For example, 37 typed characters show "37/100", and a null Editable shows
                // "0/100". The 100 is only displayed here and not enforced.
                tvRefundDesCounter.text = "${p0?.length ?: 0}/100"
            }
        })
    }

    /**
     * Both branches observe the returned LiveData with this activity as lifecycle owner. Only
     * Success and Failure are handled; any other state leaves the progress bar showing.
     */
    private fun getOrder(orderId: Int) {
        if ("integral" == startType) {  //商城

            ecIndexVm.getDetailMall(orderId)
                .observe(this, Observer<Resource<FullOrderDetail?>> { resource ->
                    when (resource.state) {
                        ResourceState.Success -> onOrderDetail(true, resource.data, "")

                        ResourceState.Failure -> onOrderDetail(false, null, resource.message)

                    }
                })
        } else {
            ecIndexVm.getDetail(orderId).observe(this, Observer<Resource<FullOrderDetail?>> { resource ->
                when (resource.state) {
                    ResourceState.Success -> onOrderDetail(true, resource.data, "")

                    ResourceState.Failure -> onOrderDetail(false, null, resource.message)

                }
            })
        }

    }

    /**
     * Hides the progress bar for either outcome. On failure nothing else changes on screen.
     */
    private fun onOrderDetail(
        isSuccess: Boolean,
        orderDetail: FullOrderDetail?,
        msg: String?
    ) {
        progressBar.hide()
        if (isSuccess && orderDetail != null) {
            orderDetailsView.setOrderDetail(orderDetail, startType)
            if ("integral" == startType) {
                Logger.d("==================list" + orderDetail.orderDetails.size)
                // For mall orders the price comes only from the first order line, and nothing is
                // set when the list is empty.
                if (orderDetail.orderDetails != null && orderDetail.orderDetails.size > 0) {
                    if (orderDetail.orderDetails[0].salePrice > 0) {
                        // Example: salePrice 500, goodsNum 2 and pointsPrice 30 give toYuan of
                        // 1000, then "+", then "60积分".
                        tvPrice.text = SpanUtils().append(
                            (orderDetail.orderDetails[0].salePrice * orderDetail.orderDetails[0].goodsNum).toYuan()
                        ).append("+").append(
                            (orderDetail.orderDetails[0].pointsPrice * orderDetail.orderDetails[0].goodsNum).toString()
                        ).append("积分").create()
                    } else {
                        // When salePrice is zero or negative, only the points total is shown, e.g.
                        // pointsPrice 30 × goodsNum 2 gives "60积分".
                        tvPrice.text = (orderDetail.orderDetails[0].pointsPrice * orderDetail.orderDetails[0].goodsNum).toString() + "积分"
                    }
                }

            } else {
                // Regular orders show the order's payAmount through toYuan, not a per-line sum.
                tvPrice.text = orderDetail.payAmount.toYuan()
            }

        }
    }

    /**
     * Builds the refund request from the current reason text and note. uploadedImg is "" when no
     * images were attached, otherwise a comma-separated URL list. A successful response must carry
     * a "refundId" to count as submitted.
     */
    fun commitReason(uploadedImg: String) {
        val entity = OrderRefundSubmitEntity()
        entity.orderId = mOrderId
        entity.customerReason = tvRefundCauseValue.text.toString()
        entity.customerRemark = etRefundDes.text.toString()
        entity.imageUrl = uploadedImg

        if ("integral" == startType) { //商城
            ecIndexVm.loadRefundSubmitBus(entity)
                .observe(this, Observer<Resource<Map<String, Any>?>> { resource ->
                    when (resource.state) {
                        ResourceState.Success -> {
                            // A success state with no body is reported as a failed submit with the
                            // generic retry message.
                            if (resource.data == null) {
                                onRefundSubmit(false, 0, "服务器开小差了，请稍后重试")
                                return@Observer
                            }

                            try {
                                // Wraps the response map in a JSONObject. getInt throws
                                // JSONException when "refundId" is missing or not numeric, which
                                // leads to the failure toast below.
                                val jsonObject = JSONObject(resource.data!!)
                                onRefundSubmit(
                                    true, jsonObject.getInt("refundId"), "退款已申请"
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                onRefundSubmit(false, 0, "服务器开小差了，请稍后重试")
                            }

                        }

                        // On a failure state only the loading dialog is closed, with no toast.
                        ResourceState.Failure -> mLoadingDialog?.close()

                    }
                })
        } else {
            ecIndexVm.loadRefundSubmit(entity)
                .observe(this, Observer<Resource<Map<String, Any>?>> { resource ->
                    when (resource.state) {
                        ResourceState.Success -> {
                            if (resource.data == null) {
                                onRefundSubmit(false, 0, "服务器开小差了，请稍后重试")
                                return@Observer
                            }

                            try {
                                val jsonObject = JSONObject(resource.data!!)
                                onRefundSubmit(
                                    true, jsonObject.getInt("refundId"), "退款已申请"
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                onRefundSubmit(false, 0, "服务器开小差了，请稍后重试")
                            }

                        }

                        // Same failure handling as the mall branch: the dialog closes silently.
                        ResourceState.Failure -> mLoadingDialog?.close()

                    }
                })
        }

    }


    /**
     * Always closes the loading dialog first. On success it shows a success toast and finishes the
     * screen. On failure it shows an error toast and keeps the form open, so the user can submit
     * again.
     */
    private fun onRefundSubmit(isSuccess: Boolean, refundId: Int, msg: String) {
        mLoadingDialog?.close()
        if (isSuccess) {
            TipManager.statusToast(this, true, msg)
            this.finish()
        } else {
            TipManager.statusToast(this, false, msg)
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvRefundCauseValue -> {
                // Rebuilds the reason list each time, marking the entry whose index equals
                // mPosition as selected.
                val commonReasonList: MutableList<CommonReasonEntity> = ArrayList()
                val commonReasonArray: Array<String> =
                    resources.getStringArray(R.array.refund_reason_array)

                for (i in commonReasonArray.indices) {
                    commonReasonList.add(CommonReasonEntity(commonReasonArray[i], i == mPosition))
                }

                // Any dialog already shown under this tag is removed synchronously before a new
                // one is created. That keeps at most one instance, and removal still works after
                // state is saved.
                val tag = CommonReasonDialog::class.java.simpleName
                var newFragment =
                    (supportFragmentManager.findFragmentByTag(tag)) as? CommonReasonDialog
                if (newFragment != null) {
                    supportFragmentManager.beginTransaction().remove(newFragment)
                        .commitNowAllowingStateLoss()
                }

                newFragment = CommonReasonDialog()
                newFragment.mSelectListener = object : CommonReasonDialog.SelectListener {
                    // Stores the chosen index so the next opening marks it, and shows the text as
                    // the reason.
                    override fun onSelectListener(position: Int, text: String?) {
                        mPosition = position
                        tvRefundCauseValue.text = text
                    }
                }

                newFragment.show(
                    supportFragmentManager,
                    tag,
                    getString(R.string.refund_reason),
                    commonReasonList
                )
            }
            R.id.tvSubmit -> {

                // Only the reason is required; the description and images may be empty.
                if (TextUtils.isEmpty(tvRefundCauseValue.text.toString())) {
                    toast("请选择退款原因")
                    return
                }
                // The dialog shown here is closed in onRefundSubmit or on the compressFailed upload
                // path.
                mLoadingDialog?.show()
                submitImage()
            }
        }
    }

    private fun submitImage() {
        // Collects each attached item's compressPath. With a null adapter or item list this is
        // null and is treated like no images.
        val localImg = mAddAdapter?.items?.map { it.compressPath }

        if (localImg.isNullOrEmpty()) {
            // With no images the request is committed at once with an empty image string, on the
            // main thread.
            GlobalScope.launch(Dispatchers.Main) {

                val isSuccess = true

                if (!isSuccess) {
                    mLoadingDialog?.close()
                } else {
                    commitReason("")
                }
            }
        } else {

            // Every image goes under the same upload folder path.
            var files = localImg.map { FileInfo(it, "ec/transaction/orders/refund", true) }

            // The callback's results are handled inside coroutines on Dispatchers.Main.
            // commitReason observes LiveData and reads views, which must happen on the main
            // thread.
            OssUploader.upload(
                this,
                files
            ) { compressFailed, isSuccess, state, current, max, successCount, failureCount, currentIndex, resUrls ->
                if (compressFailed) {
                    GlobalScope.launch(Dispatchers.Main) {

                        val isSuccess = false

                        if (!isSuccess) {
                            mLoadingDialog?.close()
                        } else {
                            commitReason("")
                        }
                    }

                    // After a compression failure a tip dialog explains it. The form stays filled
                    // so the user can retry.
                    TipManager.showDialog(
                        this,
                        getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                        getString(cn.welverex.lzm.connector.R.string.compress_failed)
                    )
                } else if (isSuccess) {
                    // Uploaded URLs are joined with commas, e.g. two URLs u1 and u2 become
                    // "u1,u2", and this string is stored as the request's imageUrl.
                    var imgStr = resUrls.joinToString(",")

                    GlobalScope.launch(Dispatchers.Main) {

                        val isSuccess = true


                        if (!isSuccess) {
                            mLoadingDialog?.close()
                        } else {
                            commitReason(imgStr)
                        }
                    }
                }
            }
        }

    }
}
