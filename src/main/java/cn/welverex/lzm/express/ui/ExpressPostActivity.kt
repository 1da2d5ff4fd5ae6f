/*
 * Collects what is needed to post a courier parcel and submits it as an order through ExpressVm:
 * sender address, recipient, express company, item type, weight, remark and payment mode. Values
 * arrive from picker screens through onActivityResult, from the address service LiveData, from
 * EventBus address events and from two ExpressDialog pickers. Each change that affects price calls
 * evaluate, which updates anticipatedPrice and the cost label. Recipient and company are restored
 * from SpAccessor during setup and written back in onDestroy. placeOrder checks the fields in a
 * fixed order, builds a MakeOrderRequest from the stored beans and the last estimate, and closes
 * the screen once the order succeeds.
 */
package cn.welverex.lzm.express.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.dialog.ExpressDialog
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.connector.widget.SelectView1
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.express.entity.ExpressType
import cn.welverex.lzm.express.entity.ExpressWeightBean
import cn.welverex.lzm.express.entity.MakeOrderRequest
import cn.welverex.lzm.express.event.ExpressEventMessage
import cn.welverex.lzm.express.ui.mv.ExpressVm

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.express_activity_post.*

import org.greenrobot.eventbus.Subscribe

/**
 * ARouter registers this path, so other modules can open the screen by path without a compile-time
 * reference to the class.
 */
@Route(path = "/express/ExpressPostActivity")
class ExpressPostActivity : BaseActivity(), View.OnClickListener {

    /**
     * Request codes for the recipient and company pickers, matched again in onActivityResult; the
     * sender address editor uses the literal 273 in both places instead.
     */
    companion object {
        private const val REQ_CODE_RECIPIENT = 1002
        private const val REQ_CODE_COMPANY = 1001
    }

    /**
     * Assigned in setup before initListener, before the dialogs and before the first paySelect,
     * since weightDialog reads expressVm.weightList and evaluate calls into it.
     */
    private lateinit var expressVm: ExpressVm
    private var recipientBean: ExpressRecipientBean? = null//收件人信息
    private var companyBean: ExpressCompanyBean? = null//寄件公司
    /**
     * Written from three sources (the address service LiveData, EventBus address events and the
     * sender editor result); whichever arrives last is kept.
     */
    private var addressInfo: AddressInfo? = null//寄件地址
    private var weightBean: ExpressWeightBean? = null//重量
    /**
     * Stays false until getExpressAuth gets a successful response, so tapping monthly payment
     * before that shows the not-opened dialog.
     */
    private var hasAuthorized: Boolean = false//是否已授权企业月结
    private var weightDialog: ExpressDialog<ExpressWeightBean>? = null
    private var expressTypeDialog: ExpressDialog<ExpressType>? = null
    /**
     * Estimated freight in hundredths of the displayed yuan amount, e.g. 1250 is shown as 12.50.
     * It is 0 before any estimate, set to -1 when the express type options come back empty, and
     * sent unchanged in the order request.
     */
    private var anticipatedPrice: Int = 0

    /**
     * Builds the custom top bar first, then wires the view model, listeners, dialogs, default
     * payment mode and remark counter, and finally starts loading data.
     */
    override fun setup() {
        setContentView(R.layout.express_activity_post)
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.title_activity_express_post)
            visibility = View.VISIBLE
            // Caps the title at half the screen width with an end ellipsis, so a long title cannot
            // run into the back button or the right-hand view.
            maxWidth = this@ExpressPostActivity.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    this@ExpressPostActivity.dp2px(40),
                    this@ExpressPostActivity.dp2px(40)
            ).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = this@ExpressPostActivity.dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // Added hidden with empty text and a click handler that does nothing; it still fills the
        // top_bar_right_text slot that is passed to QMUITopBarWrapper.
        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@ExpressPostActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@ExpressPostActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(this@ExpressPostActivity, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {

            }
        }
        val rightParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // The color lookup and translucent status bar are guarded; a failure only prints the stack
        // trace, and setup continues with the light status bar mode.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(
                    this,
                    ContextCompat.getColor(this, R.color.c9)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)


        expressVm = ViewModelProviders.of(this).get(ExpressVm::class.java)
        initListener()
        // Created with no items. Options are filled by getExpressType once a company is known. A
        // pick only writes itemType into tvObjectType, which placeOrder reads later; it does not
        // trigger a new estimate.
        expressTypeDialog = ExpressDialog<ExpressType>(this).apply {
            setListener(object : ExpressDialog.ItemClickListener<ExpressType> {
                override fun onItemClick(item: ExpressType) {
                    val tvObjectType = this@ExpressPostActivity.findViewById<TextView>(R.id.tvObjectType)
                    tvObjectType.setText(item.itemType)
                }
            })
        }

        // Filled from expressVm.weightList straight away, and its default item is copied into
        // weightBean, so a weight is already set before the user opens the picker.
        weightDialog = ExpressDialog<ExpressWeightBean>(this).apply {
            setListener(object : ExpressDialog.ItemClickListener<ExpressWeightBean> {
                override fun onItemClick(item: ExpressWeightBean) {
                    onWeightItemSelected(item)
                }
            })
            setTitle("选择物品重量")
            setItems(expressVm.weightList)
            setDefaultItem()
            weightBean = getSelectItem()
        }

        // selectNow=true skips the authorization check, so this always selects immediate payment.
        // Its estimate runs with recipient and company still null, because loadLocalData runs
        // later.
        paySelect(true)
        val viServiceAgreement = findViewById<SelectView1>(R.id.viServiceAgreement)
        // The agreement starts checked, which leaves btnConfirm usable until the user unchecks it
        // through rlServiceAgreement.
        viServiceAgreement.isSelected = true

        findViewById<EditText>(R.id.edtRemark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The remark is right-aligned while it fits on one line and left-aligned once it
            // wraps. The counter shows the current length over 30, e.g. "hello" gives 5/30. Longer
            // text is not blocked while typing; placeOrder rejects it.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.edtRemark).getLineCount() > 1) {
                    findViewById<EditText>(R.id.edtRemark).setGravity(Gravity.LEFT)
                } else {
                    findViewById<EditText>(R.id.edtRemark).setGravity(Gravity.RIGHT)
                }
                if (s == null) {
                    findViewById<TextView>(R.id.tv_backup_tip).setText(String.format("%s/30", 0))
                    return
                }
                findViewById<TextView>(R.id.tv_backup_tip).setText(String.format("%s/30", findViewById<EditText>(R.id.edtRemark).text.toString().length))
            }
        })

        // Sender address, authorization state and locally saved recipient/company are loaded
        // separately; each LiveData result updates its own views when it arrives.
        getAddressInfo()
        getExpressAuth()
        loadLocalData()

        // One tinted drawable is placed in both payment check icons; paySelect decides which one
        // is visible.
        paySelectDrawable.apply {
            findViewById<ImageView>(R.id.iv_express_pay_month)
                    .setImageDrawable(this)
            findViewById<ImageView>(R.id.iv_express_pay_now)
                    .setImageDrawable(this)
        }
    }

    /**
     * Lazily tinted with c1 the first time setup reads it.
     */
    private val paySelectDrawable: Drawable by lazy {
        R.drawable.express_svg_send_pay_select.toDrawable(this, R.color.c1)
    }

    /**
     * 监听地址变更事件
     */
    @Subscribe
    fun onMessageEvent(message: ExpressEventMessage?) {
        // Only the address action is handled, and only an AddressInfo with a non-empty userName
        // replaces the sender; null messages and any other action or payload are ignored.
        if (message == null) {
            return
        }
        when (message.action) {
            "app/address//info" -> {
                message.obj?.let {
                    if (it is AddressInfo && !TextUtils.isEmpty(it.userName)) {
                        this@ExpressPostActivity.addressInfo = it
                        bindUserInfoData()
                    }
                }
            }
        }
    }


    /**
     * Routes every listed view to onClick. Each id has to exist in express_activity_post for
     * findViewById to return a view here.
     */
    private fun initListener() {
        arrayOf(
                R.id.llObjectType,
                R.id.clExpressRecipient,
                R.id.llExpressCompany,
                R.id.llWeight,
                R.id.clExpressSender,
                R.id.tvServiceAgreement,
                R.id.expressPayNow,
                R.id.expressPayMonth,
                R.id.tipPayIntroduce,
                R.id.rlServiceAgreement,
                R.id.btnConfirm
        ).forEach {
            findViewById<View>(it).setOnClickListener(this@ExpressPostActivity)
        }
    }

    private fun onWeightItemSelected(item: ExpressWeightBean) {
        // A weight of 0 marks the custom-entry option: instead of storing it, a numeric input
        // dialog asks for the real value.
        if (item.weight == 0) {
            val edtView = EditText(this).apply {
                setHint(R.string.dialog_express_weight_hint)
                setSingleLine(true)
                inputType = InputType.TYPE_CLASS_NUMBER
                val padding = resources.getDimension(R.dimen.public_distance_16).toInt()
                setPadding(padding, padding, padding, padding)
            }
            val dialog = TipManager.getAlertDialog(this)
                    .setTitle(R.string.dialog_title_express_weight)
                    .setView(edtView)
                    .setPositiveButton(R.string.dialog_confirm, DialogInterface.OnClickListener { di, i ->
                        val value = edtView.text.toString()
                        // Empty input counts as 0. Any value of 0 or less only shows a toast and
                        // leaves weightBean as it was; e.g. entering 5 stores a copy of the item
                        // with weight 5 and shows "5 KG".
                        val intValue = if (TextUtils.isEmpty(value)) 0 else Integer.valueOf(value)
                        if (intValue <= 0) {
                            toast("寄件重量需大于0")
                            return@OnClickListener
                        } else {
                            weightBean = ExpressWeightBean.copy(item).apply {
                                weight = intValue
                            }
                            tvWeight.text = String.format("%d KG", intValue)
                            evaluate(recipientBean, weightBean, companyBean, if (expressPayNow.isSelected) 1 else 2)
                        }
                    })
                    .create()
            // Runs on confirm and on cancel alike, moving the picker's selection back to
            // weightBean, so a rejected or cancelled entry leaves the previous weight selected.
            dialog.setOnDismissListener {
                weightDialog?.setSelectItem(weightBean)
            }
            dialog.show()
            return
        }
        //选择预设重量
        weightBean = item
        // Preset weights are shown using the item's own toString and then re-estimated with the
        // current payment mode.
        tvWeight.text = item.toString()
        evaluate(recipientBean, weightBean, companyBean, if (expressPayNow.isSelected) 1 else 2)
    }

    /**
     * 预估运费
     * @param orderType 1立即支付，2企业月结
     */
    private fun evaluate(recipientBean: ExpressRecipientBean?,
                         weightConst: ExpressWeightBean?,
                         companyBean: ExpressCompanyBean?,
                         orderType: Int
    ) {
        // Each call registers a new observer on the LiveData returned by expressVm.evaluate; a
        // null return means no estimate happens. Only Success is handled, so other states leave
        // the label unchanged.
        expressVm.evaluate(recipientBean, weightConst, companyBean, orderType)?.observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // A successful response without data shows "--" but keeps the previous
                    // anticipatedPrice, which placeOrder will still send.
                    if (it.data == null) {
                        tvCost.text = "运费预估：--元"
                    } else {
                        // Reads the integer anticipatedPrice from the response JSON and formats it
                        // divided by 100 with two decimals.
                        anticipatedPrice = it.data!!.get("anticipatedPrice").asInt
                        tvCost.text = String.format("运费预估：%.2f元", anticipatedPrice.toFloat() / 100)
                    }
                }
            }
        })
    }

    /**
     * 获取授权认证状态
     */
    private fun getExpressAuth() {
        // Fields that are JSON null are treated as missing, so hasAuthorized falls back to false
        // and the company name to "". The name replaces the monthly-pay tip only when authorized
        // and non-empty.
        expressVm.expressAuth.observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val hasAuthorized = it.data?.get("hasAuthorized")?.takeIf { it.isJsonNull.not() }
                    val companyName = it.data?.get("companyName")?.takeIf { it.isJsonNull.not() }
                    this.hasAuthorized = hasAuthorized?.asBoolean ?: false
                    val companyNameStr = companyName?.asString.orEmpty()
                    if (this.hasAuthorized && companyNameStr.isNotEmpty()) {
                        tipExpressPayMonthTip.text = companyNameStr
                    }
                }
            }
        })
    }

    /**
     * Only non-null beans are written, so a recipient or company that has become null leaves the
     * previously stored value in place for the next launch.
     */
    private fun saveLocalData() {
        if (recipientBean != null) {
            SpAccessor.put("express_20030", Gson().toJson(recipientBean))
        }
        if (companyBean != null) {
            SpAccessor.put("express_20031", Gson().toJson(companyBean))
        }
    }

    /**
     * Reads the "address" extra returned by the sender editor (request 273) and refreshes the
     * sender lines.
     */
    private fun onSelectUsrAddress(data: Intent?) {
        addressInfo = data?.getSerializableExtra("address") as AddressInfo
        bindUserInfoData()
    }

    /**
     * With no address only the name line is cleared and tvUserAddr keeps its text; otherwise the
     * name and phone are joined with two spaces.
     */
    private fun bindUserInfoData() {
        if (addressInfo == null) {
            tvUserInfo.text = ""
            return
        }
        tvUserInfo.text = String.format("%s  %s", addressInfo?.userName, addressInfo?.userTel)
        tvUserAddr.text = addressInfo?.address
    }

    private fun onSelectRecipient(data: Intent?) {
        // The safe cast turns a missing or wrongly typed extra into null, and bindRecipientData
        // then shows the empty-recipient tip.
        recipientBean = data?.getSerializableExtra("ExpressRecipientBean") as? ExpressRecipientBean
        bindRecipientData()
    }

    /**
     * Shows the tip when there is no recipient. Otherwise it fills name, phone and address and
     * re-estimates, using weightDialog's selected item rather than the weightBean field.
     */
    private fun bindRecipientData() {
        if (recipientBean == null) {
            ViewUtil.showView(tvRecipientTip, true)
            return
        }
        ViewUtil.showView(tvRecipientTip, false)
        tvRecipientUserInfo.text = String.format("%s  %s", recipientBean?.name, recipientBean?.phone)
        tvRecipientAddr.text = recipientBean?.address
        evaluate(recipientBean, weightDialog?.getSelectItem(), companyBean, if (expressPayNow.isSelected) 1 else 2)
    }

    private fun onSelectCompany(data: Intent?) {
        val newCompany = data?.getSerializableExtra("ExpressCompanyBean") as? ExpressCompanyBean
        // Express types are reloaded when there was no company or the new one is not equal to the
        // old one; resetItems drops the previous company's options first.
        if (companyBean == null || companyBean != newCompany) {
            expressTypeDialog?.resetItems()
            getExpressType()
        }
        // The company and label are updated and the price is re-estimated even when the company
        // did not change.
        companyBean = newCompany
        tvCompany.text = companyBean!!.expressCompanyName
        evaluate(recipientBean, weightBean, companyBean, if (expressPayNow.isSelected) 1 else 2)
    }

    private fun getExpressType() {
        // On Success with data but no options, the estimate is marked unavailable
        // (anticipatedPrice -1, "--") and the dialog keeps whatever items it had.
        expressVm.expressType.observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    if (it.data == null || it.data!!.options == null) {
                        anticipatedPrice = -1
                        tvCost.text = "运费预估：--元"
                        return@Observer
                    }
                    // Fills the type picker and applies its default selection. tvObjectType only
                    // changes when the user picks an item.
                    expressTypeDialog?.run {
                        setItems(it.data!!.options)
                        setDefaultItem()
                    }
                }
            }
        })
    }


    private fun loadLocalData() {
        // The company is restored first, so the estimate triggered from bindRecipientData below
        // already includes it. A stored company also starts loading its express types.
        var companyStr = SpAccessor.getString("express_20031", "")
        if (TextUtils.isEmpty(companyStr).not()) {
            companyBean = Gson().fromJson(companyStr, ExpressCompanyBean::class.java)
            if (companyBean != null) {
                tvCompany.text = companyBean!!.expressCompanyName
                expressTypeDialog?.resetItems()
                getExpressType()
            }
        }
        val recipientStr = SpAccessor.getString("express_20030", "")
        if (TextUtils.isEmpty(recipientStr).not()) {
            recipientBean = Gson().fromJson(recipientStr, ExpressRecipientBean::class.java)
        }
        // Called even when nothing was stored, so the empty-recipient tip appears on a first
        // launch.
        bindRecipientData()
    }

    /**
     * When the dialog has no items it requests them and shows the dialog anyway; the list is
     * filled once the response arrives.
     */
    private fun clickExpressType() {
        expressTypeDialog?.run {
            if (isEmpty()) {
                getExpressType()
            }
            show(this@ExpressPostActivity.findViewById<ConstraintLayout>(R.id.contentView))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llObjectType -> {
                clickExpressType()
            }
            R.id.clExpressRecipient -> {
                AddressManageActivity.lunchForResult(this, REQ_CODE_RECIPIENT)
            }
            R.id.llExpressCompany -> {
                ExpressCompanyActivity.launchForResult(this, REQ_CODE_COMPANY)
            }
            R.id.llWeight -> {
                weightDialog?.show(findViewById<ConstraintLayout>(R.id.contentView))
            }
            // Passes the current sender as JSON to the editor and expects its result under request
            // code 273.
            R.id.clExpressSender -> {
                ARouterUtil.getARouter().build("/ts/EditAddressActivity")
                        .apply {
                            withString("address", Gson().toJson(addressInfo))
                        }.navigation(this@ExpressPostActivity, 273)
            }
            R.id.tvServiceAgreement -> {
                val url = "http://pages.example/clause/${getString(R.string.url_project_name)}-courier-express-clause.html"
                ARouterUtil.getARouter().build("/web/WebViewActivity")
                        .apply {
                            withSerializable("web_param",
                                    WebParam(url = url, isCacheModel = true, title = "代寄件用户服务协议"))
                        }
                        .navigation(this@ExpressPostActivity)
            }

            // Both payment tabs go through paySelect; the monthly tab may be refused there.
            R.id.expressPayNow -> {
                paySelect(true)
            }
            R.id.expressPayMonth -> {
                paySelect(false)
            }
            R.id.tipPayIntroduce -> {
                val url = "${UrlManager.getBaseUrl()}/as/express.html"
                ARouterUtil.getARouter().build("/web/WebViewActivity")
                        .apply {
                            withSerializable("web_param",
                                    WebParam(url = url, isCacheModel = true, title = "付款方式介绍"))
                        }
                        .navigation(this@ExpressPostActivity)
            }
            // Toggles the agreement check and keeps btnConfirm enabled only while it is checked.
            R.id.rlServiceAgreement -> {
                viServiceAgreement.isSelected = viServiceAgreement.isSelected.not()
                btnConfirm.isEnabled = viServiceAgreement.isSelected
            }
            R.id.btnConfirm -> {
                placeOrder()
            }

        }
    }


    /**
     * 立即支付、企业月结 标签切换
     */
    private fun paySelect(selectNow: Boolean) {
        // Switching to monthly payment without authorization only shows an explanation and
        // returns, leaving the current tab and estimate as they were.
        if (selectNow.not() && hasAuthorized.not()) {
            TipManager.showDialog(this, "您的企业暂未开通企业月结",
                    "知道了", R.layout.express_dialog_pay_type_tip)
            return
        }
        // Selection flags and check icons are set as mutually exclusive pairs, then the estimate
        // is rerun with orderType 1 for immediate payment or 2 for monthly.
        expressPayNow.isSelected = selectNow
        ViewUtil.showView(iv_express_pay_now, selectNow)
        expressPayMonth.isSelected = selectNow.not()
        ViewUtil.showView(iv_express_pay_month, selectNow.not())
        evaluate(recipientBean, weightBean, companyBean, if (expressPayNow.isSelected) 1 else 2)
    }

    /**
     * 1、寄件地址
     * 2、收件人
     * 3、选择快递公司
     * 4、物品类型
     * 5、物品重量
     * 6、运费预估
     * 7、付款方式（立即支付 |  企业月结）
     * 8、我同意遵循《代寄件用户服务协议》
     * 9、同意按钮
     */
    private fun placeOrder() {
        //寄件地址
        if (addressInfo == null) {
            // Checks stop at the first missing field, in the order sender, recipient, company,
            // item type, weight, each with its own tip dialog.
            TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title),
                    "请选择寄件地址")
            return
        }
        //收件人
        if (recipientBean == null) {
            TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title),
                    "请填写收件地址")
            return
        }
        if (companyBean == null) {
            TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title),
                    "请选择快递公司")
            return
        }
        if (TextUtils.isEmpty(tvObjectType.text)) {
            TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title),
                    "请选择物品类型")
            return
        }
        if (weightBean == null) {
            TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title),
                    "请选择重量")
            return
        }


        var remark = edtRemark.text.toString()
        // The remark limit is enforced only here; the counter in setup just displays the length.
        if (TextUtils.isEmpty(remark).not() && remark.length > 30) {
            toast("备注字数限制30以内")
            return
        }

        val request = MakeOrderRequest().apply {
            senderName = addressInfo!!.userName
            senderAddress = addressInfo!!.address
            senderContact = addressInfo!!.userTel

            expressCompanyCode = companyBean!!.expressCompanyCode
            expressCompanyName = companyBean!!.expressCompanyName
            expressCompanyLogo = companyBean!!.expressCompanyLogo

            receiverName = recipientBean!!.name
            receiverContact = recipientBean!!.phone
            receiverProvince = recipientBean!!.receiverProvince
            receiverCity = recipientBean!!.receiverCity
            receiverArea = recipientBean!!.receiverArea
            receiverAddress = recipientBean!!.address
            itemType = tvObjectType.text.toString()
            this.remark = remark
            anticipatedWeight = weightBean!!.weight
            // Sends whatever the last estimate left: 0 if no estimate ever succeeded, or -1 after
            // an empty express type response.
            anticipatedPrice = this@ExpressPostActivity.anticipatedPrice
            orderType = if (expressPayNow.isSelected) 1 else 2//1:立即支付, 2:企业月结;
        }
        // Disabled until the order LiveData emits, so repeated taps cannot submit the same request
        // twice. Any emitted state re-enables it.
        btnConfirm.isEnabled = false
        expressVm.makeOrder(request).observe(this, Observer {
            btnConfirm.isEnabled = true
            when (it.state) {
                // On success it opens the order list with argument 0 and closes this screen.
                ResourceState.Success -> {
                    toast("下单成功，请等待快递员上门取件")
                    ExpressListActivity.lunch(this, 0)
                    finish()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picker results are ignored, so the current selections stay as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQ_CODE_COMPANY -> {
                //选择快递公司
                onSelectCompany(data)
            }
            REQ_CODE_RECIPIENT -> {
                //选择收件人
                onSelectRecipient(data)
            }
            // Result from the sender editor opened through ARouter in onClick.
            273 -> {
                onSelectUsrAddress(data)
            }
        }
    }

    private fun getAddressInfo() {
        // When the ARouter lookup does not yield an AddressService, nothing is loaded. A Success
        // with null data clears the sender name through bindUserInfoData.
        addressService?.addressInfo?.observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    this@ExpressPostActivity.addressInfo = it.data
                    bindUserInfoData()
                }
            }
        })
    }

    /**
     * Resolved on first use; the safe cast gives null when the path does not map to an
     * AddressService.
     */
    private val addressService by lazy {
        ARouterUtil.navigation("/ts/AddressServiceImpl") as? AddressService
    }

    override fun onDestroy() {
        // Releases both dialogs and saves the current recipient and company before the base class
        // tears down.
        weightDialog?.onDestory()
        expressTypeDialog?.onDestory()
        saveLocalData()
        super.onDestroy()
    }

}
