/*
 * Shows one points-mall goods item: it reads a goods id and a source from the launching intent,
 * asks MemberVm for the item's detail and, on success, fills the banner, price, stock, evaluation
 * and HTML detail views and sets up the exchange button. The top bar starts invisible and fades in
 * as the page scrolls, while floating close and share icons show only at the very top. Pressing
 * exchange opens IntegralDialog, and each of its callbacks requests an order preview. When the
 * server allows buying, that preview routes to the exchange page with the goods fields.
 * mGoodsDetailEntity is the shared state: the detail result sets it, and the share, binding and
 * purchase paths read it.
 */
package cn.welverex.lzm.member.ui.mall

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
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.initData
import cn.welverex.lzm.common.util.setTextPrice
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.dialog.IntegralDialog
import cn.welverex.lzm.ec.ui.EvaluationListAty
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IntegralGoodsDetailEntity
import cn.welverex.lzm.member.data.bean.IntegralGoodsFromEnum
import cn.welverex.lzm.member.data.bean.cancelCount
import cn.welverex.lzm.member.data.bean.isStart
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_integral_goods_detail.*

import java.util.ArrayList
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * ARouter opens this screen by this path string.
 */
@Route(path = "/member/IntegralGoodsDetailActivity")
class IntegralGoodsDetailActivity : BaseActivity() {
    /**
     * Intent extra keys read in initViews; GOODS_ID carries an Int and GOODS_FROM a String.
     */
    companion object {
        const val GOODS_ID = "goods_Id"
        const val GOODS_FROM = "goods_from"
    }

    /**
     * Created in setup before loadGoodsDetail, which needs it for the detail request.
     */
    internal lateinit var memberVm: MemberVm
    /**
     * Built at the end of initViews; onBindInfo writes the goods name through it, so binding has
     * to come after initViews.
     */
    private lateinit var topbarWrapper: QMUITopBarWrapper

    private var detailImg: String? = null
    /**
     * Null until the first successful detail response; onShare and the exchange click check it,
     * while onBindInfo and buyNow's observer dereference it with !!.
     */
    internal var mGoodsDetailEntity: IntegralGoodsDetailEntity? = null
    /**
     * Stays 0 when the intent has no GOODS_ID extra; sent with the detail request, the exchange
     * event and the evaluation list.
     */
    internal var mGoodsId = 0
    /**
     * Starts as the name of IntegralGoodsFromEnum.other and is replaced only by a non-empty
     * GOODS_FROM extra; it goes out with the exchange event.
     */
    internal var mFrom = IntegralGoodsFromEnum.other.name

    /**
     * The layout must be set before initViews touches its views, and initViews must read mGoodsId
     * from the intent before loadGoodsDetail sends it.
     */
    override fun setup() {
        setContentView(R.layout.activity_integral_goods_detail)
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        initViews()
        loadGoodsDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancelCount is called on the entity only when a detail was loaded; if no request
        // succeeded nothing is called.
        mGoodsDetailEntity?.also {
            it.cancelCount()
        }

        // htmlWebView.destroy runs on every destroy, whether or not HTML was loaded.
        htmlWebView.destroy()
    }


    /**
     * Builds the top bar in code: a bold 18sp title capped at half the screen width and cut to one
     * ellipsized line, a 40dp back button with 10dp padding, and a hidden right text that
     * topbarWrapper later swaps for a share icon.
     */
    fun initViews() {
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_goods_detail)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // Colouring the bar and making the status bar translucent sit in a try block, so an
        // exception only prints a stack trace and setup goes on.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbarWrapper = QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        mGoodsId = intent.getIntExtra(GOODS_ID, 0)
        // An empty GOODS_FROM string is ignored, so mFrom keeps its default.
        intent.getStringExtra(GOODS_FROM)?.also { it ->
            if (it.isNotEmpty()) {
                mFrom = it
            }
        }

        // The bar starts fully transparent and becomes visible only through the scroll listener
        // below.
        toolBar.alpha = 0f
        // Alpha is scrollY over the status bar height plus the bar height, and the 1f factor makes
        // this a float division; with a 24 px status bar and a 120 px bar, scrollY 72 gives 0.5
        // and scrollY 144 gives 1.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            toolBar.alpha = 1f * scrollY / (QMUIDisplayHelper.getStatusBarHeight(this) + toolBar.height)
            // Close and share icons show only at scrollY exactly 0; any scroll hides them while
            // the bar with its own share icon fades in.
            ivClose.visibility = if (scrollY == 0) View.VISIBLE else View.INVISIBLE
            ivShare.visibility = if (scrollY == 0) View.VISIBLE else View.INVISIBLE
        })
        /*触发分享*/
        topbarWrapper.replaceRightText2Image(this, R.drawable.ec_svg_share.toDrawable(this, R.color.c12), View.OnClickListener {
            onShare()
        })
        ivClose.setOnClickListener {
            finish()
        }

        ivShare.setOnClickListener {
            onShare()
        }

        // Uses mGoodsId from the intent with the "integral" type, so it works before the detail
        // arrives.
        userEvaluation.onClick {
            EvaluationListAty.lunch(this, mGoodsId, "integral")
        }
    }

    /**
     * Does nothing before the detail is loaded. The share image is the first comma-separated
     * bannerImg entry, or an empty string when bannerImg is null; for example "a.jpg,b.jpg" gives
     * "a.jpg".
     */
    private fun onShare() {
        mGoodsDetailEntity?.also {
            var imgUrls = emptyList<String>()
            it.bannerImg?.also { img ->
                imgUrls = img.split(",")
            }
            val imgUrl = if (imgUrls.isNotEmpty()) imgUrls[0] else ""
            ShareDialog.Builder(this)
                    .setTitle(it.goodsName)
                    .setImgUrl(imgUrl)
                    .setId(it.goodsId)
                    .setShareType(9)
                    .create()
                    .show()
        }
    }

    /**
     * Only Success passes data on; Error and Loading leave the screen unchanged.
     */
    private fun loadGoodsDetail() {
        memberVm.loadIntegralGoodsDetailV2(mGoodsId)
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> onIntegralGoodsDetail(true, it.data, it.message)
                        ResourceState.Error -> {
                        }
                        ResourceState.Loading -> {
                        }
                    }
                })
    }

    /**
     * Needs mGoodsDetailEntity set; it is called only from onIntegralGoodsDetail right after the
     * assignment.
     */
    private fun onBindInfo() {
        // Empties the replies of traEvalContent before handing evalInfo to userEvaluation; a null
        // evalInfo is passed on as null.
        userEvaluation.setData(this, mGoodsDetailEntity!!.evalInfo?.apply {
            traEvalContent?.replies = emptyList()
        })
        topbarWrapper.centerTextView.text = mGoodsDetailEntity!!.goodsName
        tvGoodsName.text = mGoodsDetailEntity!!.goodsName

        // With a cash part, the text reads symbol, toYuan(salePrice), plus sign, pointsPrice and
        // the points suffix. Symbols are 9dp and numbers 16dp.
        if (mGoodsDetailEntity!!.salePrice > 0) {
            tvIntegral.text = SpanUtils()
                    .append("￥")
                    .setBold()
                    .setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                    .append(toYuan(mGoodsDetailEntity!!.salePrice))
                    .setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                    .append("+")
                    .setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                    .append(mGoodsDetailEntity!!.pointsPrice.toString())
                    .setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                    .append("积分")
                    .setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                    .create()
        } else {
            // Points only: the size span covers the last two characters, the suffix; pointsPrice
            // 300 gives "300积分", length 5, so the span runs from index 3 to 5 at 10dp.
            val pointPriceStr = "${mGoodsDetailEntity!!.pointsPrice}积分"
            val span = SpannableString(pointPriceStr)
            val span2 = AbsoluteSizeSpan(QMUIDisplayHelper.dpToPx(10))
            span.setSpan(span2, span.length - 2, span.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tvIntegral.text = span
        }

        tvAvailableIntegral.text = "可用积分 ${mGoodsDetailEntity!!.points}"

        // marketPrice may be null here and goes to setTextPrice with the "市场价 " prefix.
        tvPrice.setTextPrice(mGoodsDetailEntity?.marketPrice, true, "市场价 ")

        // The banner gets every comma-separated entry, or none if bannerImg is null.
        ivGoodsIvBanner.initData(mGoodsDetailEntity!!.bannerImg?.split(",") ?: emptyList(), true)

        htmlWebView.loadHtml(mGoodsDetailEntity?.goodsDetail)

        // The listener reads mGoodsDetailEntity at click time, not at binding time.
        tvExchange.setOnClickListener {
            if (mGoodsDetailEntity == null) return@setOnClickListener

            // Logs the exchange event with goods id and source before the dialog opens.
            EventCollectUtil.onEventValueFrom(this, "points_goods_exchange", mGoodsId, mFrom)

            var imgUrls = emptyList<String>()
            // Unlike onShare, an empty bannerImg is skipped as well as a null one; both give an
            // empty cover image.
            if (!TextUtils.isEmpty(mGoodsDetailEntity!!.bannerImg)) {
                imgUrls = mGoodsDetailEntity!!.bannerImg!!.split(",")
            }
            val imgUrl = if (imgUrls.isNotEmpty()) imgUrls[0] else ""

            val goodsInfo = GoodsInfo().apply {
                this.goodsId = mGoodsDetailEntity!!.goodsId
                this.goodsName = mGoodsDetailEntity!!.goodsName
                this.salePrice = mGoodsDetailEntity!!.salePrice
                this.stock = mGoodsDetailEntity!!.stock
                // hasMultiSpecs is true only when skuFlag equals 2.
                this.hasMultiSpecs = (mGoodsDetailEntity!!.skuFlag == 2)
                this.coverImg = imgUrl
            }

            // Any IntegralDialog already attached under the same tag is removed synchronously
            // first, so the new one never sits beside it; commitNowAllowingStateLoss still commits
            // after state has been saved.
            val fm = supportFragmentManager
            val tag = IntegralDialog::class.java.simpleName
            (supportFragmentManager.findFragmentByTag(tag) as? IntegralDialog)?.also { dialog ->
                fm.beginTransaction().also { ft ->
                    ft.remove(dialog)
                    ft.commitNowAllowingStateLoss()
                }
            }

            IntegralDialog().also {
                it.buyNow = true
                // 立即购买
                it.myDismissListener = { shoppingCartItem: ShopCartItem ->
                    buyNow(shoppingCartItem)
                }
                // This path previews with skuId 0 and the chosen num, whereas buyNow passes the
                // item's skuId and an order list.
                it.myDismissInfoListener = { item, num ->
                    // 预览订单，可购买时跳转兑换页
                    memberVm.loadIntegralOrderPreview(item.goodsId, num, 0)
                            .observe(this, Observer {
                                when (it.state) {
                                    ResourceState.Success -> {
                                        // When canBuyFlag is false the server tips are toasted and
                                        // no navigation happens.
                                        val result = it.data!!
                                        if (!result.canBuyFlag) {
                                            toast(result.tips)
                                            return@Observer
                                        }
                                        // Detail fields come from the loaded entity, while
                                        // pointsPrice and salePrice come from the dialog's item;
                                        // no order list is attached here.
                                        ARouterUtil.getARouter().build("/member/GoodsExchangeActivity")
                                                .withInt("goodsType", mGoodsDetailEntity!!.goodsType)
                                                .withString("bannerImg", mGoodsDetailEntity!!.bannerImg)
                                                .withString("goodsName", mGoodsDetailEntity!!.goodsName)
                                                .withInt("pointsPrice", item.pointsPrice)
                                                .withInt("addressType", mGoodsDetailEntity!!.addressType)
                                                .withInt("goodsId", mGoodsDetailEntity!!.goodsId)
                                                .withInt("stock", mGoodsDetailEntity!!.stock)
                                                .withInt("salePrice", item.salePrice)
                                                .withInt("num", num)
                                                .navigation(this)
                                    }
                                    ResourceState.Error -> {
                                    }
                                    ResourceState.Loading -> {
                                    }
                                }
                            })
                }
                it.show(fm,
                        tag,
                        goodsInfo,
                        true)
            }
        }

        // Runs after the click listener is set, so the button state below is the last thing
        // binding changes.
        mGoodsDetailEntity?.apply {
            // A per-person limit replaces the stock text when limitNum is positive; limitNum 2
            // gives "每人限购 2", limitNum 0 with stock 15 gives "库存 15".
            tvStock.text = if (limitNum > 0) "每人限购 $limitNum" else "库存 $stock"
            // isStart receives the block that sets the buyable state; whenever it returns false
            // the button is disabled and shows "即将开始" instead.
            if (!isStart {
                        // Enabled only for status 2 with positive stock and enough points to cover
                        // pointsPrice.
                        tvExchange.isEnabled = (status == 2 && stock > 0 && points >= pointsPrice)
                        // Checked in order: status 3 first, then stock, then the shortfall;
                        // pointsPrice 500 with points 320 gives "还差 180 积分可购买".
                        tvExchange.text = when {
                            status == 3 -> "商品已下架"
                            stock <= 0 -> "商品已售罄"
                            pointsPrice > points -> "还差 ${pointsPrice - points} 积分可购买"
                            else -> "立即购买"
                        }
                    }) {
                tvExchange.isEnabled = false
                tvExchange.text = "即将开始"
            }
        }
    }

    /**
     * Called from the dialog's myDismissListener and returns early without a loaded detail. It
     * builds a one-entry OrderDetail list marked isBuyNow, then previews with the item's goodsId,
     * goodsNum and skuId.
     */
    fun buyNow(item: ShopCartItem) {
        if (mGoodsDetailEntity == null) return

        val orderDetailList = ArrayList<OrderDetail>()
        val detail = OrderDetail()
        detail.goodsId = item.goodsId
        detail.skuId = item.skuId
        detail.goodsNum = item.goodsNum
        detail.goodsName = item.goodsName
        detail.shopId = item.shopId
        detail.goodsSpecsDesc = item.goodsSpecsDesc
        detail.isBuyNow = true
        orderDetailList.add(detail)
        // 预览订单，可购买时跳转兑换页
        memberVm.loadIntegralOrderPreview(item.goodsId, item.goodsNum, item.skuId)
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            val result = it.data!!
                            if (!result.canBuyFlag) {
                                toast(result.tips)
                                return@Observer
                            }

                            ARouterUtil.getARouter().build("/member/GoodsExchangeActivity")
                                    .withInt("goodsType", mGoodsDetailEntity!!.goodsType)
                                    .withString("bannerImg", mGoodsDetailEntity!!.bannerImg)
                                    .withString("goodsName", mGoodsDetailEntity!!.goodsName)
                                    .withInt("pointsPrice", item.pointsPrice)
                                    .withInt("addressType", mGoodsDetailEntity!!.addressType)
                                    .withInt("goodsId", mGoodsDetailEntity!!.goodsId)
                                    .withInt("stock", mGoodsDetailEntity!!.stock)
                                    .withInt("salePrice", item.salePrice.toInt())
                                    .withInt("num", item.goodsNum)
                                    .withParcelableArrayList("order_list_key", orderDetailList)
                                    .navigation(this)
                        }
                        ResourceState.Error -> {
                        }
                        ResourceState.Loading -> {
                        }
                    }
                })
    }

    /**
     * loadGoodsDetail always passes true for success, so binding hinges on result; a null result
     * on Success leaves the entity and the views as they were.
     */
    private fun onIntegralGoodsDetail(success: Boolean, result: IntegralGoodsDetailEntity?, msg: String?) {
        if (success && result != null) {
            mGoodsDetailEntity = result
            onBindInfo()
        }
    }
}
