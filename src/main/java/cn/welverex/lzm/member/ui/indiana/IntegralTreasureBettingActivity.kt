/*
 * Runs a screen for placing a points bet on a treasure goods item. It reads the goods details from
 * the launching intent and lets the user pick a bet count, bounded by balance divided by unit
 * points. It also collects a recipient address before submitting. The address comes from
 * AddressService when addressType is 1, from JSON cached in SpAccessor when addressType is 2, or
 * from the address screens through onActivityResult. Every change to num or mAddressInfo must be
 * followed by resetNum, called directly or through bindAddressInfo, so the stepper and submit
 * button match the new state. Submission goes through MemberVm, and on success the screen opens
 * the success page and finishes.
 */
package cn.welverex.lzm.member.ui.indiana

import android.app.Activity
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
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import cn.welverex.lzm.connector.common.dialog.InputDialog
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TreasureGoodsDetailsBean
import cn.welverex.lzm.member.ui.dialog.VipErrorTipsDialog
import cn.welverex.lzm.member.ui.vm.MemberVm

import coil.load
import coil.transform.RoundedCornersTransformation

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.member_activity_integral_treasure_betting.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/IntegralTreasureBettingActivity")
class IntegralTreasureBettingActivity : BaseActivity() {

    private val gson by lazy { Gson() }

    /**
     * Starts at 1 and is changed by the stepper buttons and the input dialog; resetNum disables
     * the buttons at 1 and at getMaxNum, which keeps the stepper inside that range.
     */
    private var num = 1 // 购买数量
    /**
     * Recipient sent with the bet; null means none chosen, which blocks submission unless
     * goodsType is 21.
     */
    private var mAddressInfo: AddressInfo? = null
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var addressService: AddressService
    private lateinit var memberVm: MemberVm

    companion object {
        const val GOODS_DETAIL = "goods_detail"
        /**
         * Key under which the last submitted address is kept as Gson JSON, read back only for
         * addressType 2 goods.
         */
        private const val ADDRESS_KEY = "integral_treasure_betting_address_key"

        /**
         * Starts this screen for a result, with the details serialized under GOODS_DETAIL; code
         * comes back to the caller's onActivityResult.
         */
        fun lunch(context: Activity, details: TreasureGoodsDetailsBean, code: Int) {
            ARouterUtil.aRouter
                .build("/member/IntegralTreasureBettingActivity")
                .withSerializable(GOODS_DETAIL, details)
                .navigation(context, code)
        }
    }

    /**
     * Builds the top bar in code, then creates the view model, resolves AddressService by route
     * path and creates the loading dialog; initViews runs last because its listeners use all
     * three.
     */
    override fun setup() {
        setContentView(R.layout.member_activity_integral_treasure_betting)

        // 标题栏：居中标题、返回按钮、隐藏的右侧文字
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.member_treasure_betting)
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
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup or translucent call throws, the stack trace is printed and setup
        // continues with the bar's existing background.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)

        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        addressService = ARouterUtil.navigation("/ts/AddressServiceImpl") as AddressService
        loadingDialog = LoadingDialog(this, "正在提交中")
        initViews()
    }

    /**
     * Assigned at the start of initViews; resetNum and getMaxNum read it, so neither may run
     * before that assignment.
     */
    private lateinit var details: TreasureGoodsDetailsBean
    fun initViews() {
        // The literal key matches GOODS_DETAIL, which lunch uses to store the bean.
        details = intent.getSerializableExtra("goods_detail") as TreasureGoodsDetailsBean

        ivMark.setSvgImage(R.drawable.connector_svg_signed)

        // The receiver section is shown only for goodsType 11, so only those goods can open the
        // address screens.
        containerReceiverInfo.visibility = if (details.goodsType == 11) View.VISIBLE else View.GONE

        val imageRadius = QMUIDisplayHelper.dpToPx(4).toFloat()
        // coverImg holds comma-separated URLs and only the first is shown, e.g. "a.jpg,b.jpg"
        // loads "a.jpg".
        ivGoods.load(details.coverImg!!.split(",")[0]) {
            transformations(RoundedCornersTransformation(imageRadius, imageRadius, imageRadius, imageRadius))
        }
        tvBalance.text = "${details.integralBalance}分"

        /** 设置购买数量 */
        resetNum()

        // Decrement relies on the button being disabled at 1, so num does not go below 1 through
        // this path.
        tvSubNum.onClick {
            num--
            resetNum()
        }

        tvAddNum.onClick {
            num++
            resetNum()
        }

        tvNum.setOnClickListener {
            val dialog = InputDialog(this, this.num, getMaxNum())
            dialog.setOnInputContentListener {
                // Larger input is capped, e.g. balance 500 and unitPoint 100 give a max of 5, so
                // an entry of 8 becomes 5.
                this.num = if (it > getMaxNum()) getMaxNum() else it
                resetNum()
            }
            dialog.show()
        }

        tvGoodsName.text = details.goodsName

        tvStock.text = "奖池总注数：${details.totalBetNum}"

        // 填充默认地址
        if (details.addressType == 1) {
            // Loads asynchronously; the address and submit button are updated inside the observer,
            // not here.
            getAddressInfo()
        } else if (details.addressType == 2) {
            // An empty string means no address was cached, so the no-address hint is shown.
            val query = SpAccessor.getString(ADDRESS_KEY, "")
            if (query.isEmpty()) {
                tvNoAddress.visibility = View.VISIBLE
            } else {
                val info = gson.fromJson(query, AddressInfo::class.java)
                // Gson can return null here, for example for the JSON literal null, so that case
                // also shows the hint.
                if (info == null) {
                    tvNoAddress.visibility = View.VISIBLE
                } else {
                    mAddressInfo = info
                    bindAddressInfo()
                }
            }
        }

        // 设置收货地址
        containerReceiverInfo.setOnClickListener {
            // Non-type-1 goods open the address manager (request 1002); type 1 opens the editor
            // with the current address as JSON (request 273); both results are handled in
            // onActivityResult.
            if (details.addressType != 1) {
                ARouterUtil.aRouter
                    .build("/express/AddressManageActivity")
                    .navigation(this, 1002)
            } else {
                ARouterUtil.aRouter
                    .build("/ts/EditAddressActivity")
                    .withString("address", gson.toJson(mAddressInfo))
                    .navigation(this, 273)
            }
        }

        tvExchange.setOnClickListener {
            EventCollectUtil.onEventCount(this, "indiana_bet_submit_click")

            // Closed in the Success and Failure branches; any other state leaves the dialog
            // showing.
            loadingDialog.show()

            // A null goodsId is sent as 0, and the address fields are null when no address has
            // been chosen.
            memberVm.loadTreasureGoodsBetting(
                details.goodsId ?: 0,
                num,
                mAddressInfo?.userName,
                mAddressInfo?.userTel,
                mAddressInfo?.address
            ).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        loadingDialog.close()
                        // If a success carries no data, the dialog closes but the screen stays
                        // open.
                        it.data?.let { result ->
                            // 保存数据到本地，默认地址再次使用
                            if (details.addressType == 2 && mAddressInfo != null) {
                                // Only type 2 goods cache the address, so the next bet on such
                                // goods starts prefilled from SpAccessor.
                                SpAccessor.put(ADDRESS_KEY, gson.toJson(mAddressInfo))
                            }
                            IntegralTreasureBettingSuccessActivity.lunch(this, result, 2)
                            finish()
                        }
                    }
                    ResourceState.Failure -> {
                        loadingDialog.close()
                        // Code 60105 shows the VIP error dialog; other failures only close the
                        // loading dialog.
                        if (it.code == 60105) {
                            val dialog = VipErrorTipsDialog(this)
                            dialog.show()
                        }
                    }
                    else -> {
                    }
                }
            })
        }

    }

    /**
     * Derives all stepper and submit state from num, getMaxNum and mAddressInfo, so it must run
     * after each change to any of them.
     */
    private fun resetNum() {
        val maxNum = getMaxNum()

        tvNum.text = "$num"

        tvAddNum.isEnabled = num < maxNum

        tvSubNum.isEnabled = num > 1

        tvSubNum.setTextColor(resources.getColor(if (num > 1) R.color.colorOriginal else R.color.c6))
        tvAddNum.setTextColor(resources.getColor(if (num < maxNum) R.color.colorOriginal else R.color.c6))

        // goodsType 21 needs no address; every other type needs mAddressInfo before submitting.
        tvExchange.isEnabled = !(details.goodsType != 21 && mAddressInfo == null)
        // Label shows the total cost, e.g. unitPoint 50 and num 3 give 150; a null unitPoint shows
        // 0.
        tvExchange.text = if (details.goodsType != 21 && mAddressInfo == null) "请选择收货地址" else "确认消耗${(details.unitPoint
            ?: 0) * num}积分"
    }

    // 根据商品总积分，账户余额做判断，可以购买最大份数
    private fun getMaxNum(): Int {
        // Integer division rounds down, e.g. balance 250 and unitPoint 100 allow 2 bets; a missing
        // value counts as 1.
        val balance = details.integralBalance ?: 1
        val unitPoint = details.unitPoint ?: 1
        return balance / unitPoint
    }

    /**
     * Shows the no-address hint only while mAddressInfo is null, otherwise fills name, phone and
     * address, then refreshes the submit state.
     */
    private fun bindAddressInfo() {
        tvNoAddress.visibility = if (mAddressInfo == null) View.VISIBLE else View.GONE
        if (mAddressInfo != null) {
            tvReceiverNamePhone.text = "${mAddressInfo?.userName}  ${mAddressInfo?.userTel}"
            tvAddress.text = mAddressInfo?.address
        }
        resetNum()
    }

    private fun getAddressInfo() {
        addressService.getAddressInfo().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                if (it.data == null) return@Observer
                // Only a complete address, with name, phone and address all non-empty, replaces
                // mAddressInfo; otherwise the previous value, possibly null, is kept.
                if (!it.data?.userName.isNullOrEmpty() && !it.data?.userTel.isNullOrEmpty() && !it.data?.address.isNullOrEmpty()) {
                    mAddressInfo = it.data
                }
                bindAddressInfo()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results leave the current address unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            1002 -> {
                if (data == null) return

                val bean =
                    gson.fromJson(data.getStringExtra("ExpressRecipientBeanJSON"), ExpressRecipientBean::class.java)
                (mAddressInfo ?: AddressInfo().also { mAddressInfo = it }).apply {
                    userName = bean.name
                    userTel = bean.phone
                    address = bean.address
                }
                bindAddressInfo()
            }

            273 -> {
                if (data == null) return

                val info: AddressInfo = data.getSerializableExtra("address") as AddressInfo
                // Round trip through Gson builds a separate AddressInfo from the JSON fields of
                // the returned one.
                mAddressInfo = gson.fromJson(gson.toJson(info), AddressInfo::class.java)

                bindAddressInfo()
            }
        }

    }

}
