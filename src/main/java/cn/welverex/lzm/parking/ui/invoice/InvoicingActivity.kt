/*
 * Collects the details for an electronic invoice covering one or more parking orders and submits
 * them through InvoicingMv. Setup builds the top bar, reads the last used header type from
 * SpAccessor, loads the orders and total from the launching intent, and fetches the saved invoice
 * headers, filling the form with the one whose fault is 1. The shared mEntity is built up step by
 * step: changeView resets it, setMoreContent copies the extra details into it, onCheckSubmit
 * validates and stores name, tax ID and email, and onSubmit sends it once the user confirms a tips
 * dialog. As the header dialog's listener, the activity also selects, deletes and adds headers and
 * keeps headerList in step with the server.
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
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceHeader
import cn.welverex.lzm.parking.bean.InvoiceSubmitEntity
import cn.welverex.lzm.parking.bean.MoreContentEntity
import cn.welverex.lzm.parking.dialog.InvoiceHeaderListener
import cn.welverex.lzm.parking.dialog.InvoiceTipsDialog
import cn.welverex.lzm.parking.dialog.SelectInvoiceHeaderDialog
import cn.welverex.lzm.parking.ui.vm.InvoicingMv
import cn.welverex.lzm.parking.util.RegexUtil
import cn.welverex.lzm.parking.view.FourSpaceEditTextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_invoicing.*
import cn.welverex.lzm.common.R as CommonR
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * des : 开具电子发票
 */
@Route(path = "/parking/InvoicingActivity")
class InvoicingActivity : BaseActivity(), View.OnClickListener,
    InvoiceHeaderListener {

    /**
     * Created in setup before the first getHeaderList call, which observes it; any earlier use
     * would fail because the property is lateinit.
     */
    private lateinit var invoicingMv: InvoicingMv

    /**
     * Request body that is filled in piece by piece and sent as a whole by onSubmit.
     */
    private var mEntity = InvoiceSubmitEntity()

    /**
     * Extra details edited on the more-content screen; changeView replaces it with a fresh empty
     * instance, so it is non-null after setup.
     */
    private var mMoreContentEntity: MoreContentEntity? = null

    private var mLoadingDialog: LoadingDialog? = null

    private var selectInvoiceHeaderDialog: SelectInvoiceHeaderDialog? = null

    /**
     * Single list instance that getHeaderList clears and refills; the same object is handed to the
     * callbacks and to the header dialog, and onDelete edits it in place.
     */
    private var headerList = mutableListOf<InvoiceHeader>()


    /**
     * Chooses which kind of header list getHeaderList requests; changeView keeps it equal to
     * mEntity.headerType.
     */
    private var headerType = HEAD_TYPE_COMPANY


    companion object {
        /*订单列表的key*/
        const val PARK_ORDER_SUBMIT_ENTITY: String = "park_order_submit_entity"

        /**
         * des:使用SP保存上一次选择的抬头类型，个人:企业
         */
        const val LAST_SELECT_HEADER_TYPE = "parking_last_select_header_type"

        /**
         * des:总金额
         */
        const val TOTAL_MONEY = "total_money"

        /**
         * des:更多内容请求码
         */
        const val REQUEST_CODE_MORE_CONTENT = 9

        /**
         * des : 新增发票抬头请求码
         */
        const val ADD_REQUEST_CODE = 0x15

        /**
         * des :发票抬头类型 - 企业
         */
        const val HEAD_TYPE_COMPANY = 1

        /**
         * des :发票抬头类型 - 个人
         */
        const val HEAD_TYPE_PERSON = 2
    }

    /**
     * The order matters: headerType must come from SpAccessor before the first fetch, and the text
     * watchers are attached before changeView clears the fields, so the submit button's enabled
     * state is worked out from the empty form.
     */
    override fun setup() {
        setContentView(R.layout.activity_invoicing)

        // 标题栏
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.invoicing_electronic)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width so the single line is cut off with an ellipsis
        // instead of pushing into the side views.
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
        rightText.text = ""
        // The right text view is added empty and hidden, with a click handler that does nothing.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // Failures in the colour or translucency calls are only printed, so the screen still
        // opens.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        // Falls back to the company type when nothing has been saved yet.
        this.headerType = SpAccessor.getInt(LAST_SELECT_HEADER_TYPE, HEAD_TYPE_COMPANY)
        initListener()
        initData()

        mLoadingDialog = LoadingDialog(this, getString(R.string.submitting))
        invoicingMv = ViewModelProviders.of(this)[InvoicingMv::class.java]
        onTextWatcher()
        // Resets the form and mEntity for the restored header type.
        changeView(this.headerType == HEAD_TYPE_COMPANY)

        // Fills the form from the first fetched header with fault equal to 1; if there is none,
        // the form stays empty.
        getHeaderList {
            var i = 0
            while (i < it.size) {
                if (it[i].fault == 1) {
                    fillInvoiceHeader(it[i])
                    break
                }
                i++
            }
        }
    }

    private fun initData() {
        if (intent != null) {
            // The order list is read straight from the intent extra and may be null if the caller
            // did not put it.
            mEntity.orders = intent.getParcelableArrayListExtra(PARK_ORDER_SUBMIT_ENTITY)
            // A missing extra gives 0, which toYuan still formats for display.
            val totalMoney = intent.getIntExtra(TOTAL_MONEY, 0)
            val tvMoney = findViewById<TextView>(R.id.tvMoney)
            tvMoney.text = toYuan(totalMoney)
        }
    }

    private fun initListener() {
        tvCompanySelector.setOnClickListener(this)
        tvPersonSelector.setOnClickListener(this)
        tvMoreContentKey.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)

        //选择发票抬头
        icInvoiceHeader.setOnClickListener(this)
    }

    // 监听编辑框
    private fun onTextWatcher() {
        etHeadNameValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each watched field recomputes the whole enabled state, so the button reflects
                // all three fields after any edit.
                tvSubmit.isEnabled = onSubmitEnable()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // The tax field reports changes through its own listener, not a TextWatcher.
        etTaxIDValue.setTextChangeListener(object : FourSpaceEditTextView.TextChangeListener {
            override fun textChange(text: String) {
                tvSubmit.isEnabled = onSubmitEnable()
            }
        })
        etEmailValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tvSubmit.isEnabled = onSubmitEnable()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Switching type wipes every field and the extra details, so anything typed under the other
     * type is lost; callers that want to fill the form must call this first.
     */
    private fun changeView(showCompany: Boolean) {
        headerType = if (showCompany) HEAD_TYPE_COMPANY else HEAD_TYPE_PERSON

        ivCompanySelector.isSelected = showCompany
        ivPersonSelector.isSelected = !showCompany

        // The group view is shown only for company headers.
        group.visibility = if (showCompany) View.VISIBLE else View.GONE

        etHeadNameValue.setText("")
        etTaxIDValue.setText("")
        tvMoreContentValue.text = ""
        etEmailValue.setText("")

        mEntity.headerType = if (showCompany) HEAD_TYPE_COMPANY else HEAD_TYPE_PERSON
        mEntity.invoiceHeader = ""
        mEntity.taxId = ""
        // A new empty entity, not null, so the later non-null uses in fillInvoiceHeader and
        // onActivityResult hold.
        mMoreContentEntity = MoreContentEntity()
        setMoreContent(mMoreContentEntity)
    }

    // 使能按钮
    private fun onSubmitEnable(): Boolean {
        // 判断抬头类型
        if (mEntity.headerType == HEAD_TYPE_COMPANY) {
            if (etHeadNameValue.text.toString().trim { it <= ' ' }.isEmpty()) {
                return false
            } else if (TextUtils.isEmpty(etTaxIDValue.inputText)) {
                return false
            } else if (etEmailValue.text.toString().trim { it <= ' ' }.isEmpty()) {
                return false
            }
        } else {
            if (etHeadNameValue.text.toString().trim { it <= ' ' }.isEmpty()) {
                return false
            } else if (etEmailValue.text.toString().trim { it <= ' ' }.isEmpty()) {
                return false
            }
        }
        return true
    }

    // 填充写详细信息实体
    private fun setMoreContent(moreContentEntity: MoreContentEntity?) {
        // Null leaves the previous address, phone and bank values in mEntity.
        if (moreContentEntity == null) return

        mEntity.address = moreContentEntity.address
        mEntity.phone = moreContentEntity.phoneNumber
        mEntity.bankName = moreContentEntity.bankName
        mEntity.bankAccount = moreContentEntity.bankAccount
    }


    // 检查提交发票
    private fun onCheckSubmit(): Boolean {
        if (mEntity.headerType == HEAD_TYPE_COMPANY) {
            // Company headers need a tax ID of at least 15 characters, counted without the
            // grouping spaces.
            if (etTaxIDValue.inputText.length < 15) {
                toast(this, "请确定税号是否输入正确")
                return false
            } else {
                // Stores the displayed text here; onSubmit later replaces it with inputText before
                // the request is sent.
                mEntity.taxId = etTaxIDValue.text.toString()
            }
        }

        // The email rule from RegexUtil applies to both header types.
        if (!RegexUtil.checkEmail(etEmailValue.text.toString())) {
            toast(this, resources.getString(R.string.input_email_error))
            return false
        }

        // The header name is stored untrimmed, even though the enable check trims it.
        mEntity.invoiceHeader = etHeadNameValue.text.toString()

        mEntity.email = etEmailValue.text.toString()

        return true
    }

    private fun onSubmit() {
        if (mEntity.headerType == HEAD_TYPE_COMPANY) {
            // Overwrites the tax ID with inputText just before sending, so the request uses the
            // view's input value.
            mEntity.taxId = etTaxIDValue.inputText
        }
        // Each call adds a new observer. Success closes the loading dialog, opens the success
        // screen and finishes this one; failure only closes the dialog, so the form stays as it
        // was for another try.
        invoicingMv.loadInvoicing(mEntity)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        mLoadingDialog?.close()
                        ARouterUtil.navigation("/parking/InvoiceSuccessActivity")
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

            R.id.icInvoiceHeader -> {
                selectHeaderInfo()
            }

            R.id.tvMoreContentKey -> {
                // Passes the current extra details under the class's simple name; the result comes
                // back in onActivityResult under the same key.
                ARouterUtil.getARouter().build("/parking/InvoiceMoreContentActivity")
                    .withSerializable(
                        MoreContentEntity::class.java.simpleName,
                        mMoreContentEntity
                    )
                    .navigation(this, REQUEST_CODE_MORE_CONTENT)
            }

            R.id.tvSubmit -> {
                // The confirmation dialog opens only when validation passes.
                if (!onCheckSubmit()) return

                val tag = InvoiceTipsDialog::class.java.simpleName
                // Any earlier tips dialog with the same tag is removed at once with commitNow, so
                // at most one copy is shown.
                val fragment = supportFragmentManager.findFragmentByTag(tag) as? InvoiceTipsDialog
                fragment?.let{
                    supportFragmentManager.beginTransaction()
                        .remove(it)
                        .commitNowAllowingStateLoss()
                }

                val dialog = InvoiceTipsDialog()
                dialog.mDialogSubmitListener = object : InvoiceTipsDialog.DialogSubmitListener {
                    override fun onSubmitListener() {
                        // The loading dialog is shown only after confirmation and closed by the
                        // submit observer.
                        mLoadingDialog?.show()
                        onSubmit()
                    }

                }
                dialog.show(supportFragmentManager, tag, mEntity)
            }

            else -> {

            }
        }
    }

    /**
     * des :选择开票抬头信息
     *
     */
    private fun selectHeaderInfo() {
        // Removes any earlier selector dialog, shows a new one with an empty list, then refreshes
        // it when the fetch succeeds; if the fetch fails, the dialog stays empty.
        val tag = SelectInvoiceHeaderDialog::class.java.simpleName
        val selectInvoiceHeaderDialog =
            supportFragmentManager.findFragmentByTag(tag) as? SelectInvoiceHeaderDialog
        selectInvoiceHeaderDialog?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitNowAllowingStateLoss()
        }
        val dialog = SelectInvoiceHeaderDialog()
        dialog.show(supportFragmentManager, tag, mutableListOf(), this)
        // The fetch uses the current headerType, so the dialog lists headers of the type on
        // screen.
        getHeaderList {
            dialog.refreshHeaders(it)
        }
    }

    /**
     * Only a success result reaches the callback; other states are ignored. The data is read as a
     * map and its "list" entry is copied into headerList, an absent entry giving an empty list.
     */
    private fun getHeaderList(block: (headerList: MutableList<InvoiceHeader>) -> Unit) {
        invoicingMv.getHeaderList(headerType)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        headerList.clear()
                        headerList.addAll(it.data!!["list"] ?: mutableListOf())
                        // A header is marked selected exactly when its fault is 1, which the code
                        // treats as the default header.
                        headerList.forEach { header ->
                            header.isSelected = header.fault == 1
                        }
                        block.invoke(headerList)
                    }
                }
            })
    }

    /**
     * changeView runs first because it clears the fields and the extra details; the values set
     * afterwards would otherwise be wiped. An unknown headerType skips the reset and leaves the
     * current type.
     */
    private fun fillInvoiceHeader(invoiceHeader: InvoiceHeader) {
        when (invoiceHeader.headerType) {
            HEAD_TYPE_COMPANY -> {
                ivCompanySelector.isSelected = true
                changeView(true)
            }

            HEAD_TYPE_PERSON -> {
                ivPersonSelector.isSelected = true
                changeView(false)
            }

            else -> {
            }
        }
        etHeadNameValue.setText(invoiceHeader.invoiceHeader)
        etTaxIDValue.setText(invoiceHeader.taxId)
        etEmailValue.setText(invoiceHeader.email)

        // Copies the header's address, bank and phone into the extra details and then into
        // mEntity.
        mMoreContentEntity?.apply {
            address = invoiceHeader.address
            bankAccount = invoiceHeader.bankAccount
            bankName = invoiceHeader.bankName
            phoneNumber = invoiceHeader.phone
            setMoreContent(this)
        }

        tvMoreContentValue.text = mMoreContentEntity!!.contentNum
    }

    /**
     * Saves the chosen header's type so the next launch starts with it, fills the form, and asks
     * the server to make this header the default without waiting for the result.
     */
    override fun onSelect(
        header: InvoiceHeader,
        position: Int,
        dialog: SelectInvoiceHeaderDialog
    ) {
        SpAccessor.put(LAST_SELECT_HEADER_TYPE, header.headerType)
        fillInvoiceHeader(header)

        /*设置为上次选择的*/
        setDefaultHeader(header.headerId)
    }

    /**
     * Before the server delete, the next header becomes the default, wrapping to the first when
     * the last is removed: with three headers, deleting position 1 makes position 2 the default,
     * and deleting position 2 makes position 0 the default.
     */
    override fun onDelete(
        header: InvoiceHeader,
        position: Int,
        dialog: SelectInvoiceHeaderDialog
    ) {
        if (position >= headerList.size) return
        var targetHeader: InvoiceHeader = if (position == headerList.size - 1) {
            headerList[0]
        } else {
            headerList[position + 1]
        }
        /*将选中的设置成默认*/
        setDefaultHeader(targetHeader.headerId)

        // Clears every default flag locally so only the target is marked, matching the request
        // just sent.
        headerList.forEach { other ->
            other.fault = 0
            other.isSelected = false
        }
        targetHeader.fault = 1
        targetHeader.isSelected = true

        // Removed locally before the server answers; the dialog is refreshed with the edited list
        // only when the delete succeeds.
        headerList.removeAt(position)

        invoicingMv.deleteHeader(header.headerId)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        dialog.refreshHeaders(headerList)
                    }

                    else -> {
                    }
                }
            })
    }

    /**
     * Fire-and-forget: the empty observer only starts the request, and failures are not reported.
     */
    private fun setDefaultHeader(headerId: Int) {
        // 结果无需处理
        invoicingMv.setDefaultHeader(headerId)
            .observe(this, Observer { })
    }

    /**
     * Opens the add screen; its return is handled in onActivityResult.
     */
    override fun addInvoiceHeader() {
        ARouterUtil.getARouter()
            .build("/parking/AddInvoiceHeaderActivity")
            .navigation(this, ADD_REQUEST_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled more-content screen leaves the current details unchanged; a result without
        // the entity resets them to an empty one.
        if (requestCode == REQUEST_CODE_MORE_CONTENT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mMoreContentEntity =
                    data.getSerializableExtra(MoreContentEntity::class.java.simpleName) as MoreContentEntity?
                if (mMoreContentEntity == null) {
                    mMoreContentEntity = MoreContentEntity()
                }
                tvMoreContentValue.text = mMoreContentEntity!!.contentNum
                // 添加到实体类
                setMoreContent(mMoreContentEntity)
            }
        }else if (requestCode == ADD_REQUEST_CODE) {
            selectHeaderInfo()
        }
    }
}
