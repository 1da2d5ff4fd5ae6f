/*
 * Screen for entering a new invoice header, company or personal, and sending it through the
 * InvoicingMv view model. setup builds the top bar, wires the click and text listeners, reads the
 * order list from the launching intent and starts in company mode. Each edit to the name or tax ID
 * field decides again whether submit is enabled. A submit validates the input, shows the loading
 * dialog and then posts an InvoiceHeader built from mEntity. Extra details come back from the
 * more-content screen through onActivityResult and are copied into mEntity, and each
 * company/person switch resets both mEntity and mMoreContentEntity.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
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

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceHeader
import cn.welverex.lzm.parking.bean.InvoiceSubmitEntity
import cn.welverex.lzm.parking.bean.MoreContentEntity
import cn.welverex.lzm.parking.ui.vm.InvoicingMv
import cn.welverex.lzm.parking.view.FourSpaceEditTextView

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_add_invoice_header.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/parking/AddInvoiceHeaderActivity")
class AddInvoiceHeaderActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in setup. onSubmit reads it, so a submit cannot be handled before setup has run.
     */
    private lateinit var invoicingMv: InvoicingMv
    private var mLoadingDialog: LoadingDialog? = null


    /**
     * Extra details last returned by the more-content screen. Each type switch replaces them with
     * an empty entity, and they are passed back to that screen when it opens again.
     */
    private var mMoreContentEntity: MoreContentEntity? = null
    /**
     * Collects everything sent on submit: the orders from the intent, the header type, the name,
     * the tax ID and the extra details.
     */
    private var mEntity = InvoiceSubmitEntity()

    companion object {
        const val PARK_ORDER_SUBMIT_ENTITY = "park_order_submit_entity"
        const val TOTAL_MONEY = "total_money"
        // onActivityResult matches this code to recognise the more-content screen's reply.
        const val REQUEST_CODE_MORE_CONTENT = 0x09

        // Values stored in mEntity.headerType. The company type requires a tax ID and the person
        // type does not.
        const val HEAD_TYPE_COMPANY = 1
        const val HEAD_TYPE_PERSON = 2

    }

    override fun setup() {
        setContentView(R.layout.activity_add_invoice_header)

        // Title bar: centered title, back button on the left, hidden text action on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.activity_add_invoice_header_title)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so a long title is cut to one line with an
        // ellipsis.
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
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        topBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If colouring the bar or status bar throws, the stack trace is logged and setup carries
        // on.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, topBar)

        initListener()
        initData()
        mLoadingDialog = LoadingDialog(this@AddInvoiceHeaderActivity, getString(R.string.submitting))
        invoicingMv = ViewModelProviders.of(this).get(InvoicingMv::class.java)
        // The watchers are added before changeView(true), so clearing the name there runs
        // onSubmitEnable. The name is empty, so both branches return false and submit starts
        // disabled.
        onTextWatcher()
        changeView(true)
    }

    private fun initData() {
        if (intent != null) {
            // When the extra is absent this gives null, so orders may be null.
            mEntity.orders = intent.getParcelableArrayListExtra(PARK_ORDER_SUBMIT_ENTITY)
        }

    }

    private fun initListener() {
        tvCompanySelector.setOnClickListener(this)
        tvPersonSelector.setOnClickListener(this)
        tvMoreContentKey.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    private fun onTextWatcher() {
        etHeadNameValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                tvSubmit.isEnabled = onSubmitEnable()
            }
        })

        etTaxIDValue.setTextChangeListener(object : FourSpaceEditTextView.TextChangeListener {
            override fun textChange(text: String) {
                tvSubmit.isEnabled = onSubmitEnable()
            }
        })
    }

    /**
     * true selects company and false selects person, and group is visible only for company. A
     * switch always clears the name, the tax ID and the extra-detail text and resets mEntity, so
     * input made under the other type never carries over.
     */
    private fun changeView(flag: Boolean) {
        ivCompanySelector.isSelected = flag
        ivPersonSelector.isSelected = !flag
        group.visibility = if (flag) View.VISIBLE else View.GONE
        etHeadNameValue.setText("")
        etTaxIDValue.setText("")
        tvMoreContentValue.text = ""


        mEntity.headerType = if (flag) HEAD_TYPE_COMPANY else HEAD_TYPE_PERSON
        mEntity.invoiceHeader = ""
        mEntity.taxId = ""

        // Copying a fresh empty entity into mEntity clears its address, phone and bank fields from
        // any earlier choice.
        mMoreContentEntity = MoreContentEntity()
        setMoreContent(mMoreContentEntity)
    }



    private fun setMoreContent(entity: MoreContentEntity?) {
        // A null entity leaves mEntity unchanged.
        if (null == entity) return
        mEntity.address = entity.address
        mEntity.phone = entity.phoneNumber
        mEntity.bankName = entity.bankName
        mEntity.bankAccount = entity.bankAccount
    }

    /**
     * Company needs a name that is not blank after trimming, plus a non-empty tax ID. Person needs
     * only the name. Example: a name of two spaces trims to empty, so submit stays disabled in
     * both modes.
     */
    private fun onSubmitEnable(): Boolean {

        if (mEntity.headerType == HEAD_TYPE_COMPANY) {
            return if (etHeadNameValue.text.toString().trim { it <= ' ' }.isEmpty() || TextUtils.isEmpty(etTaxIDValue.inputText)) {
                false
            } else {
                true
            }
        } else {
            return if (etHeadNameValue.text.toString().trim { it <= ' ' }.isEmpty()) {
                false
            } else {
                true
            }
        }
    }

    private fun onCheckSubmit(): Boolean {

        // 发票抬头类型：1企业，2个人
        if (mEntity.headerType == HEAD_TYPE_COMPANY) {
            // Only the length is checked. A 14-character inputText shows the toast and blocks the
            // submit, while 15 or more passes.
            if (etTaxIDValue.inputText.length < 15) {
                toast("请确定税号是否输入正确")
                return false
            }
            // taxId is taken from text here. onSubmit then replaces it with inputText before the
            // request is built.
            mEntity.taxId = etTaxIDValue.text.toString()
        }

        // The name is stored untrimmed. onSubmitEnable only checked that its trimmed form is not
        // empty.
        mEntity.invoiceHeader = etHeadNameValue.text.toString()

        return true
    }

    private fun onSubmit() {
        if (mEntity.headerType == HEAD_TYPE_COMPANY) {
            mEntity.taxId = etTaxIDValue.inputText
        }
        // The values are passed to InvoiceHeader by position, so their order must match its
        // constructor.
        invoicingMv.addHeader(InvoiceHeader(mEntity.headerType, mEntity.invoiceHeader, mEntity.taxId, mEntity.email, mEntity.address, mEntity.phone, mEntity.bankName, mEntity.bankAccount)).observe(this, Observer {
            // The loading dialog shown at submit closes on Success or Failure. After a failure the
            // screen stays open with its input kept.
            when (it.state) {
                ResourceState.Success -> {
                    mLoadingDialog?.close()
                    toast("添加成功")
                    // RESULT_OK tells the caller that a header was added.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                ResourceState.Failure -> {
                    mLoadingDialog?.close()
                }
                else -> {

                }
            }
        })

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCompanySelector -> {
                changeView(true)
            }
            R.id.tvPersonSelector -> {
                changeView(false)
            }
            R.id.tvMoreContentKey -> {
                val postcard = ARouterUtil.getARouter().build("/parking/InvoiceMoreContentActivity")
                // The current details are passed under the class's simple name as key, which is
                // the same key onActivityResult reads back.
                postcard.withSerializable(MoreContentEntity::class.java.simpleName, mMoreContentEntity)
                postcard.navigation(this, REQUEST_CODE_MORE_CONTENT)
            }
            R.id.tvSubmit -> {
                // A failed check returns before the dialog is shown, so there is nothing to close.
                if (!onCheckSubmit()) {
                    return
                }
                // The dialog holds off a second tap until the header is added or refused.
                mLoadingDialog?.show()
                onSubmit()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return, or one without data, keeps the previous details.
        if (requestCode == REQUEST_CODE_MORE_CONTENT && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra falls back to an empty entity, so the !! below cannot fail.
            // contentNum is then shown as the summary text.
            mMoreContentEntity = data.getSerializableExtra(MoreContentEntity::class.java.simpleName) as MoreContentEntity?
                    ?: MoreContentEntity()
            tvMoreContentValue.text = mMoreContentEntity!!.contentNum
            setMoreContent(mMoreContentEntity)
        }
    }

}
