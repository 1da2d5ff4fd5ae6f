/*
 * Confirms the exchange of a points-mall item. It reads the item, price, quantity and address mode
 * from intent extras and keeps the chosen receiver in mAddressInfo. That address can come from the
 * address service or from a picker screen that returns through onActivityResult. The tvExchange
 * button submits a points exchange through MemberVm and switches to a success panel, whose
 * redemption code is kept in mCode for copying. The tvPay button creates a shop order through
 * EcIndexVm, opens its detail screen and finishes with RESULT_OK.
 */
package cn.welverex.lzm.member.ui.mall

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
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
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getGson
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.ui.FoodAddRemarkActivity
import cn.welverex.lzm.ec.ui.OrderDetailActivity
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IntegralOrderSuccessEntity
import cn.welverex.lzm.member.ui.dialog.VipErrorTipsDialog
import cn.welverex.lzm.member.ui.vm.MemberVm

import coil.load
import coil.transform.RoundedCornersTransformation

import com.blankj.utilcode.util.SpanUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper.dpToPx
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_goods_exchange.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/GoodsExchangeActivity")
class GoodsExchangeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Receiver sent by both submissions; null means no usable address yet. It is set only from a
     * complete fetched address or from a picker result, and bindAddressInfo derives the button
     * states from it.
     */
    private var mAddressInfo: AddressInfo? = null
    private lateinit var memberVm: MemberVm
    /**
     * Quantity from the "num" extra; it multiplies the unit prices for the total and is sent
     * unchanged in both order requests.
     */
    private var num: Int = 0
    private var goodsId: Int = 0
    /**
     * Unit cash price, formatted through toYuan. A value above zero selects the cash-plus-points
     * layout and is passed on as isPriceSet after payment.
     */
    private var salePrice: Int = 0
    private val ecIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }
    /**
     * Order details from "order_list_key". Their spec texts are shown joined, and the list is sent
     * as-is to createOrder.
     */
    private var mList: List<OrderDetail> = mutableListOf()
    private lateinit var addressService: AddressService
    /**
     * Redemption code, filled only by a successful exchange; the copy button copies it as it
     * stands, so before success it copies an empty string.
     */
    private var mCode: String = ""
    /**
     * setContentView must run before toolBar is touched. memberVm and addressService are assigned
     * before initViews because initViews may call getAddressInfo at once and attach the submit
     * listener.
     */
    override fun setup() {
        setContentView(R.layout.activity_goods_exchange)
        // 标题栏:居中标题、左侧返回按钮、隐藏的右侧文字
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_goods_exchange)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A colour lookup or status-bar failure is only logged, so the screen still opens with the
        // default bar.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        // The routed object is cast directly, so a missing or differently typed service throws
        // here.
        addressService = ARouterUtil.navigation("/ts/AddressServiceImpl") as AddressService

        initViews()
    }


    fun initViews() {
        // -1 marks a missing goodsType. The whole goods display and the remark and pay listeners
        // are then skipped, but the address, exchange and copy listeners are still attached.
        val goodsType = intent.getIntExtra("goodsType", -1)
        val bannerImg = intent.getStringExtra("bannerImg")
        val goodsName = intent.getStringExtra("goodsName")
        val pointsPrice = intent.getIntExtra("pointsPrice", 0)
        val addressType = intent.getIntExtra("addressType", 0)
        goodsId = intent.getIntExtra("goodsId", 0)
        intent.getIntExtra("stock", 0)//库存
        num = intent.getIntExtra("num", 0)
        salePrice = intent.getIntExtra("salePrice", 0)

        mList = intent?.getParcelableArrayListExtra("order_list_key") ?: mutableListOf()
        if (mList.size > 0) {
            tvSpecifications.visibility = View.VISIBLE
            var sepc = ""
            // Specs are joined with no separator, so "Red" and "L" show as "RedL".
            for (detail in mList) {
                sepc += detail.goodsSpecsDesc
            }
            tvSpecifications.text = sepc
        } else {
            tvSpecifications.visibility = View.GONE
        }


        if (-1 != goodsType) {
            ivMark.setSvgImage(R.drawable.connector_svg_signed)
            // Only goods type 11 shows the receiver block.
            containerReceiverInfo.visibility = if (goodsType == 11) View.VISIBLE else View.GONE
            val radius = dpToPx(4).toFloat()
            // bannerImg must be present whenever goodsType is given; only the first
            // comma-separated URL is shown.
            val split = bannerImg!!.split(",")
            val url = split[0]
            ivGoods.load(url) {
                transformations(RoundedCornersTransformation(radius, radius, radius, radius))
            }
            tvGoodsName.text = goodsName
            // The smaller span covers the last two characters, the "积分" suffix. For pointsPrice
            // 500 the text is "500积分" and the span covers indices 3 to 5.
            var sb = SpannableString(pointsPrice.toString() + "积分")
            sb.setSpan(
                AbsoluteSizeSpan(dpToPx(10)),
                sb.length - 2,
                sb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            tvIntegral.text = sb
            tvStock.text = "x $num"

            // Totals multiply both prices by num. With salePrice 1250, pointsPrice 300 and num 2,
            // the total shows toYuan of 2500 plus 600 points, and the unit line shows toYuan of
            // 1250 plus 300 points.
            if (salePrice > 0) {
                tvPriceNum.text = SpanUtils()
                    .append("￥").setBold().setFontSize(dpToPx(9), false).append(salePrice.toYuan())
                    .setBold().setFontSize(dpToPx(14), false)
                    .append("+").setFontSize(dpToPx(9), false)
                    .append("$pointsPrice").setBold().setFontSize(dpToPx(14), false)
                    .append("积分").setFontSize(dpToPx(9), false).create()
                tvPreferentialPrice.text = SpanUtils()
                    .append("￥").setBold().setFontSize(dpToPx(12), false)
                    .append((salePrice * num).toYuan()).setBold().setFontSize(dpToPx(16), false)
                    .append("+").setFontSize(dpToPx(12), false)
                    .append("${(pointsPrice * num)}").setBold().setFontSize(dpToPx(16), false)
                    .append("积分").setFontSize(dpToPx(12), false).create()


            } else {
                tvPriceNum.text = SpanUtils()
                    .append("$pointsPrice").setBold().setFontSize(dpToPx(14), false)
                    .append("积分").setFontSize(dpToPx(9), false).create()
                tvPreferentialPrice.text = SpanUtils()
                    .append("${(pointsPrice * num)}").setBold().setFontSize(dpToPx(16), false)
                    .append("积分").setFontSize(dpToPx(12), false).create()
            }
            // Here the exchange and pay buttons start enabled only for goods type 21. Once an
            // address is bound, bindAddressInfo enables both whatever the type.
            tvExchange.isEnabled = goodsType == 21
            setPayBtnStyle(goodsType == 21)//设置付款按钮style
            tvExchange.text = if (goodsType == 21) "确认兑换" else ""
            // Mode 1 fetches the saved address asynchronously and buttons update when it arrives.
            // Mode 2 keeps both buttons disabled until an address is picked. Any other mode leaves
            // the type-based state above.
            if (addressType == 1) {
                getAddressInfo()
            } else if (addressType == 2) {
                tvNoAddress.visibility = View.VISIBLE
                tvExchange.text = "请选择收货地址"
                tvExchange.isEnabled = false
                setPayBtnStyle(false)//设置付款按钮style
            }

            llRemark.setOnClickListener(this)
            tvPay.setOnClickListener(this)
        }

        // Mode 1 opens the editor with the current address as JSON, which is "null" when none is
        // set, under request 273. Any other mode opens the address manager under request 1002.
        containerReceiverInfo.setOnClickListener {
            //处理跳转
            if (addressType == 1) {
                val postcard = ARouterUtil.getARouter().build("/ts/EditAddressActivity")
                postcard.withString("address", Gson().toJson(mAddressInfo))
                postcard.navigation(this, 273)
            } else {
                val postcard = ARouterUtil.getARouter().build("/express/AddressManageActivity")
                postcard.navigation(this, 1002)
            }
        }
        // The exchange request sends the quantity num shown and charged on this screen. The
        // receiver fields may be null if no address was chosen.
        tvExchange.setOnClickListener {
            // Each tap starts a new request and adds a new observer on it. A Success result goes
            // to onIntegralOrderSubmit, which shows the result panel only when data is present.
            memberVm.loadIntegralOrderSubmit(
                goodsId,
                num,
                mAddressInfo?.userName,
                mAddressInfo?.userTel,
                mAddressInfo?.address
            ).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        onIntegralOrderSubmit(
                            true,
                            it.data,
                            it.code,
                            it.message
                        )
                    }
                    ResourceState.Failure -> {
                        // Only code 60105 gives feedback, the VIP dialog; other failures leave the
                        // screen unchanged.
                        if (it.code == 60105) {
                            VipErrorTipsDialog(this).show()
                        }
                    }
                }
            })
        }
        tvCopy.setOnClickListener {
            copyCode(mCode)
        }
    }

    /**
     * Touches only tvPay; callers set tvExchange separately.
     */
    private fun setPayBtnStyle(enable: Boolean) {
        tvPay.isEnabled = enable
        if (enable) {
            tvPay.setBackgroundResource(R.drawable.ec_bg_food_shop_cart_pay)
        } else {
            tvPay.setBackgroundResource(R.drawable.shape_pay_btn_bg_false)
        }
    }

    /**
     * 显示收货人信息
     */
    private fun bindAddressInfo() {
        // Everything here follows from whether mAddressInfo is null, so it can be called after any
        // change to the address.
        tvNoAddress.visibility = if (mAddressInfo == null) View.VISIBLE else View.GONE
        if (mAddressInfo != null) {
            tvReceiverNamePhone.text =
                mAddressInfo?.userName + "  " + mAddressInfo?.userTel
            tvAddress.text = mAddressInfo?.address

        }

        tvExchange.text = if (mAddressInfo != null) "确认兑换" else "请选择收获地址"
        tvExchange.isEnabled = mAddressInfo != null
        setPayBtnStyle(mAddressInfo != null)//设置付款按钮style
    }


    /**
     * 获取收货地址信息
     */
    private fun getAddressInfo() {
        // A missing or incomplete address, meaning an empty name, phone or address, leaves
        // mAddressInfo unchanged, so an address picked earlier stays in place. Results other than
        // Success and Failure are ignored.
        addressService.getAddressInfo().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                if (null == it.data) {
                    bindAddressInfo()
                } else if (it.data?.userName.isNullOrEmpty()
                    || it.data?.userTel.isNullOrEmpty()
                    || it.data?.address.isNullOrEmpty()
                ) {
                    bindAddressInfo()
                } else {
                    mAddressInfo = it.data
                    bindAddressInfo()
                }

            } else if (it.state == ResourceState.Failure) {
                bindAddressInfo()
            }
        })
    }

    /**
     * Results other than RESULT_OK are ignored and keep the current remark and address.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    if (null != data) {
                        // The note becomes tvRemarkA's text, which the pay path later sends as
                        // customerRemark.
                        findViewById<TextView>(R.id.tvRemarkA).text = data.getStringExtra("note")
                    }
                }
                273 -> {
                    if (null != data) {
                        // The Gson round trip stores a new AddressInfo built from the returned
                        // extra rather than the extra object itself.
                        var json = Gson().toJson(data.getSerializableExtra("address") as AddressInfo)
                        mAddressInfo = Gson().fromJson(json, AddressInfo::class.java)
                        bindAddressInfo()
                    }
                }
                1002 -> {
                    if (null != data) {
                        // The picker returns JSON. Only name, phone and address are copied, into a
                        // new AddressInfo if none exists, and any other fields of an existing one
                        // are kept.
                        val json = data.getStringExtra("ExpressRecipientBeanJSON")
                        val info = getGson().fromJson<ExpressRecipientBean>(
                            json,
                            ExpressRecipientBean::class.java
                        )
                        if (null == mAddressInfo) {
                            mAddressInfo = AddressInfo()
                        }
                        mAddressInfo!!.userName = info.name
                        mAddressInfo!!.userTel = info.phone
                        mAddressInfo!!.address = info.address

                        bindAddressInfo()

                    }
                }
            }
        }
    }


    /**
     * A successful result with data swaps the exchange panel for the success panel. Goods type 11
     * shows the receiver details and type 21 shows the code group.
     */
    fun onIntegralOrderSubmit(
        success: Boolean,
        integralOrderSuccessEntity: IntegralOrderSuccessEntity?,
        code: Int,
        msg: String?
    ) {
        if (success && integralOrderSuccessEntity != null) {
            //兑换成功
            llExchange.visibility = View.GONE
            llExchangeSuccess.visibility = View.VISIBLE

            containerReceiverInfo2.visibility =
                if (integralOrderSuccessEntity.goodsType == 11) View.VISIBLE else View.GONE
            tvName.text = integralOrderSuccessEntity.receiverName
            tvPhone.text = integralOrderSuccessEntity.receiverContact
            tvAddress2.text = integralOrderSuccessEntity.receiverAddress

            iv.load(integralOrderSuccessEntity.coverImg)
            tvGoodsName2.text = integralOrderSuccessEntity.goodsName
            tvBettingNum.text =
                TimeUtil.formatDataAccurateSecond(integralOrderSuccessEntity.orderTime)


            groupCode.visibility = if (integralOrderSuccessEntity.goodsType == 21) {
                View.VISIBLE
            } else {
                View.GONE
            }
            tvTime.text = integralOrderSuccessEntity.code
            // Stored for the copy button, which reads mCode when tapped.
            mCode = integralOrderSuccessEntity.code
        } else if (code == 60105) {
            VipErrorTipsDialog(this).show()
        }
    }

    private fun copyCode(code: String) {
        // 复制
        val clip =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager  // 获取系统剪贴板
        // Copies the code as plain text under the label "Label", then shows a toast.
        clip.setPrimaryClip(ClipData.newPlainText("Label", code)) // 设置普通文本到剪贴板域中
        // 提示用户复制成功
        toast("兑换码复制成功")
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvPay -> {
                tvPay.run {
                    // Disabled first so repeated taps cannot submit twice; onOrderCreated
                    // re-enables it after either outcome.
                    isEnabled = false
                    createOrder(
                        goodsId,
                        num,
                        mAddressInfo?.userName,
                        mAddressInfo?.userTel,
                        mAddressInfo?.address,
                        tvRemarkA.text.toString(),
                        mList
                    )
                }

            }
            // Opens the remark editor with the current text and a hint, under request 1000, which
            // onActivityResult handles.
            R.id.llRemark -> {
                //订单备注
                FoodAddRemarkActivity.lunch(
                    this,
                    1000,
                    tvRemarkA.text.toString(),
                    getString(cn.welverex.lzm.ec.R.string.please_input_taste_preference_etc)
                )
            }
        }

    }


    /**
     * 提交订单
     */
    private fun createOrder(
        goodsId: Int,
        goodsNum: Int,
        receiverName: String?,
        receiverContact: String?,
        receiverAddress: String?,
        customerRemark: String?,
        orderDetails: List<OrderDetail>?
    ) {
        // A null detail list is sent as an empty list.
        ecIndexVm.createShop(
            goodsId,
            goodsNum,
            receiverName,
            receiverContact,
            receiverAddress,
            customerRemark,
            orderDetails ?: emptyList()
        )
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        // The order id arrives as a Double because Gson reads untyped JSON numbers
                        // that way; 12345.0 becomes 12345.
                        val orderId = it.data!!["orderId"] as Double
                        onOrderCreated(true, orderId.toInt(), "")
                    }
                    ResourceState.Failure -> {
                        if (it.code == 60105) {
                            VipErrorTipsDialog(this).show()
                        }
                        // Failure still calls onOrderCreated so tvPay is re-enabled, whatever the
                        // error code.
                        onOrderCreated(false, -1, it.message)
                    }
                }
            })
    }

    /**
     * 订单已创建(提交成功或失败都会回调)
     */
    private fun onOrderCreated(isSuccess: Boolean, orderId: Int, msg: String?) {
        // Re-enabled first so a failed order can be retried.
        tvPay.isEnabled = true
        if (!isSuccess) {
            return
        }

        // salePrice above zero tells the detail screen that the order carries a cash price.
        val isPriceSet = salePrice > 0
        OrderDetailActivity.lunch(this, orderId, isPriceSet, "integral")
        // RESULT_OK tells the launching screen the order went through before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
