/*
 * Runs the food checkout screen. The companion launcher first asks EcIndexVm for an order preview,
 * and only a successful preview opens this activity through ARouter, carrying the preview and the
 * cart list as extras. The activity reads both extras lazily, builds its top bar and adapts the
 * remark and tableware rows to the order type. It then binds the preview to clContent, which
 * reports the discount and pay amounts back through a listener. Paying requires an address; on
 * success the cart items are cleared from the local store, the order detail screen opens, and the
 * activity finishes with RESULT_OK.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfoErrorEntity
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.OrderPreview
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.FoodTablewareDialog
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.ec_activity_food_order.*

import cn.welverex.lzm.common.R as CommonR

/**
 * 食品下单页面
 *
 */
@Route(path = "/ec/GoodsOrderActivity")
class GoodsOrderActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private const val ORDER_KEY = "OrderDetails"
        private const val ORDER_LIST_KEY = "order_list_key"
        /**
         * Used as the request code when this screen opens the remark editor, and matched in
         * onActivityResult to read the edited note.
         */
        private const val REMARK_REQUEST_CODE = 2
        const val ORDER_REQUEST_CODE = 2

        /**
         * Navigation happens inside the preview observer, once for each Success the LiveData
         * emits. code becomes the request code of the navigation, so the caller gets RESULT_OK
         * back after an order is created. Other states do nothing.
         */
        fun lunch(activity: BaseActivity, list: ArrayList<OrderDetail>, resting: Int = 0, code: Int = ORDER_REQUEST_CODE) {
            val vmIndex = ViewModelProviders.of(activity).get(EcIndexVm::class.java)
            vmIndex.preview(list).observe(activity, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val act = activity ?: return@Observer
                        ARouterUtil.getARouter().build("/ec/GoodsOrderActivity")
                                .withSerializable(ORDER_KEY, it.data)
                                .withParcelableArrayList(ORDER_LIST_KEY, list)

                                .navigation(act, code)
                    }

                    ResourceState.Failure -> {
                        // Only failure code 20401 is handled. Its message is parsed as JSON
                        // describing the missing item, and every other failure is dropped
                        // silently.
                        if (it.code == 20401) {
                            //商品不存在
                            val goodsInfoError: GoodsInfoErrorEntity? = try {
                                // A message that is not valid JSON throws, which the catch turns
                                // into null, so nothing is removed and no toast is shown.
                                Gson().fromJson(it.message ?: "", object : TypeToken<GoodsInfoErrorEntity>() {}.type)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            goodsInfoError?.let { w ->
                                ShopCartItemDb.removeShopCartItem(w.goodsId, w.skuId)
                                ShopCartItemDb.deleteSpecificationsEntity(w.goodsId, w.goodsName ?: "")
                                toast(activity, "${w.goodsName}${w.goodsSpecsDesc}不存在")

                            }
                        }
                    }

                    else -> {

                    }
                }

            })
        }


    }

    /**
     * Created on first access, which happens only when an order is submitted.
     */
    private val ecIndexVm: EcIndexVm by lazy {
        ViewModelProviders.of(this).get(EcIndexVm::class.java)
    }

    /**
     * 下单
     */
    private val preview: OrderPreview? by lazy {
        // The safe cast yields null when the extra is absent or of another type, and each method
        // that needs the preview then returns early.
        intent.getSerializableExtra(ORDER_KEY) as? OrderPreview
    }


    /**
     * 对应的购物车商品列表，通过order_list_key存储在intent中
     */
    private val mList by lazy {
        // Falls back to an empty list, so onOrderCreated then clears nothing.
        intent?.getParcelableArrayListExtra<OrderDetail>(ORDER_LIST_KEY) ?: arrayListOf()
    }

    /**
     * Builds the custom top bar, then applies the order-type layout, registers click handlers and
     * binds the preview, in that order.
     */
    override fun setup() {
        setContentView(R.layout.ec_activity_food_order)

        titleBar.apply {
            val toolbarTitle = this@GoodsOrderActivity.getString(R.string.title_activity_balance)
            val context: Context = this@GoodsOrderActivity
            val titleView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = toolbarTitle
                visibility = View.VISIBLE
                // Limits the title to half the screen width on one line, ending in an ellipsis
                // when it is longer.
                maxWidth = getScreenWidth(context) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(titleView)
            val backButton = QMUIAlphaImageButton(context).apply {
                layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(CommonR.mipmap.navigation_back_black)
                setOnClickListener { finish() }
                val padding = dp2px(context, 10)
                setPadding(padding, padding, padding, padding)
            }
            addLeftView(backButton, CommonR.id.left_back_icon)
            // The right text view is empty, hidden and has an empty click handler, yet it still
            // takes the top_bar_right_text id.
            val rightTextView = QMUIAlphaTextView(context).apply {
                setTextColor(ContextCompat.getColor(context, CommonR.color.c1))
                text = ""
                visibility = View.GONE
                setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            }
            val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            rightTextView.gravity = Gravity.CENTER_VERTICAL
            rightTextView.setOnClickListener { }
            addRightView(rightTextView, CommonR.id.top_bar_right_text, rightParams)
            // If coloring the bar or the status bar throws, the error is only logged and setup
            // continues.
            try {
                setBackgroundColor(ContextCompat.getColor(context, R.color.c9))
                QMUIStatusBarHelper.translucent(this@GoodsOrderActivity, ContextCompat.getColor(context, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(this@GoodsOrderActivity)
            QMUITopBarWrapper(backButton, titleView, rightTextView, this)
        }

        showShopStatus()

        initListener()

        onOrderPreview()
        EventCollectUtil.onEventCount(this, "product_make_order")
    }

    private var etHint: String = ""

    private fun showShopStatus() {
        val detail = preview ?: return
        // orderType 2 hides the tableware row and uses the general-requirement hint. Any other
        // type shows tableware with the taste hint. For example, orderType 2 with resting 1 shows
        // tvOutBusiness, while resting 0 or any other orderType hides it.
        val outState = (detail.orderType == 2)
        if (outState) {
            llTableware.visibility = View.GONE
            etHint = this.getString(R.string.please_note_if_you_have_any_requirement)
            // Keeps the start, top and end padding and makes the bottom padding equal to the top
            // padding.
            llRemark.setPadding(llRemark.paddingStart, llRemark.paddingTop, llRemark.paddingEnd, llRemark.paddingTop)
        } else {
            etHint = this.getString(R.string.taste_preference_etc)
            llTableware.visibility = View.VISIBLE
        }
        tvRemark.hint = etHint
        tvOutBusiness.visibility = if (outState && detail.resting == 1) View.VISIBLE else View.GONE
    }

    private fun initListener() {
        llRemark.setOnClickListener(this)
        llTableware.setOnClickListener(this)
        tvPay.setOnClickListener(this)
    }


    /**
     * 获取商品信息成功
     */
    private fun onOrderPreview() {
        val detail = preview ?: return
        // Pay is enabled only after a preview exists to bind.
        tvPay.isEnabled = true
        // The listener is assigned before bind so that any amounts reported during binding already
        // reach the price labels.
        clContent.orderPriceListener = orderPriceListener
        clContent.bind(detail)
    }


    /**
     * Receives the discount text first and the payable text second, both already formatted.
     */
    private val orderPriceListener = { orderDiscountAmountText: String, orderPayAmountText: String ->
        tvPreferentialPrice2.text = orderDiscountAmountText
        tvPayPrice.text = orderPayAmountText
    }


    /**
     * 创建订单
     */
    private fun createOrder(note: String, tableware: String, userName: String, userTel: String, address: String,
                            couponId: Int, details: List<OrderDetail>) {
        ecIndexVm.create(note, tableware, userName, userTel, address, couponId, details)
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            // The orderId is read from the response map as a Double and truncated
                            // to Int, so 1234.0 becomes 1234.
                            val orderId = (it.data!!["orderId"] as Double).toInt()
                            onOrderCreated(true, orderId, "")
                        }

                        // On failure, -1 and the message are passed along, but onOrderCreated only
                        // re-enables the pay button in that case.
                        ResourceState.Failure -> onOrderCreated(false, -1, it.message)
                        else -> {
                        }
                    }

                })
    }

    private fun onOrderCreated(isSuccess: Boolean, orderId: Int, msg: String?) {
        // Re-enables pay for both outcomes, undoing the disable in onClick so that a failed
        // attempt can be retried.
        tvPay.isEnabled = true
        if (!isSuccess) {
            return
        }
        // Items flagged isBuyNow are left in the local cart store; every other item is removed by
        // goodsId and skuId.
        mList.forEach { cartItem ->
            if (cartItem.isBuyNow) {
                return@forEach
            }
            ShopCartItemDb.removeShopCartItem(cartItem.goodsId, cartItem.skuId)
            ShopCartItemDb.deleteSpecificationsEntity(cartItem.shopId, cartItem.goodsId)
        }

        // Opens the order detail first, then sets RESULT_OK for the caller that used the request
        // code from lunch, then closes this screen.
        OrderDetailActivity.lunch(this, orderId, true, "order")
        this.setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent is ignored, so a cancelled remark edit keeps the current text.
        data ?: return
        when (requestCode) {
            REMARK_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    tvRemark.text = data.getStringExtra("note")
                }
            }
        }
    }

    /**
     * 餐具
     */
    private val tablewareSelectListener = { name: String ->
        tvTableware.text = name
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.llRemark -> {
                // The hint chosen for the remark editor follows the same orderType 2 rule as
                // showShopStatus.
                val detail = preview ?: return
                val outState = (detail.orderType == 2)
                FoodAddRemarkActivity.lunch(
                        this,
                        REMARK_REQUEST_CODE,
                        tvRemark.text.toString(),
                        if (outState) this@GoodsOrderActivity.getString(R.string.please_note_if_you_have_any_requirement)
                        else this@GoodsOrderActivity.getString(R.string.please_input_taste_preference_etc))
            }
            R.id.llTableware -> {
                // The dialog tag is its class simple name. Any dialog already under that tag is
                // removed synchronously, allowing state loss, before a fresh one is shown, so at
                // most one is attached.
                FoodTablewareDialog::class.java.simpleName.let {
                    val dialog = supportFragmentManager.findFragmentByTag(it) as? FoodTablewareDialog
                    if (dialog != null) {
                        val ft = supportFragmentManager.beginTransaction()
                        ft.remove(dialog)
                        ft.commitNowAllowingStateLoss()
                    }
                    FoodTablewareDialog().apply {
                        this.listener = tablewareSelectListener
                        this.show(supportFragmentManager, it)
                    }
                }
            }
            R.id.tvPay -> {

                // Without an address, a tip dialog is shown and the method returns before the pay
                // button is disabled.
                viewAddress.addressInfo ?: run {
                    TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), "请选择收货地址")
                    return
                }

                // Disabled until onOrderCreated runs, which blocks duplicate submissions while the
                // request is in flight.
                tvPay.isEnabled = false
                val note = tvRemark.text.toString()//备注
                val tableware = tvTableware.text.toString()//餐具数量
                // Read again after the check above, so the let block runs whenever an address is
                // present; missing name, phone or address fields are sent as empty strings.
                val addressInfo = viewAddress.addressInfo
                addressInfo?.let {
                    val userName = it.userName ?: ""
                    val userTel = it.userTel ?: ""
                    val address = it.address ?: ""

                    val couponId = clContent.couponId//优惠卷id
                    // Order lines come from the preview's orderDetails rather than mList, and
                    // become an empty list when the preview is null.
                    createOrder(note, tableware, userName, userTel, address, couponId, preview?.orderDetails
                            ?: arrayListOf())
                }

            }
            else -> {
            }
        }
    }

}
