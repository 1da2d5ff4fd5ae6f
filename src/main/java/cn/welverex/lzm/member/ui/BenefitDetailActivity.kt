/*
 * Shows one membership benefit's detail screen and lets the user claim it. setup builds the custom
 * top bar and reads the benefit id from the intent, then observes MemberVm's detail load; on
 * success the entity is stored and onBindInfo fills the title, banner, rich-text web view and the
 * receive button. The button's click branches on canReceive and interestType to claim through a
 * second MemberVm load, open a web page or show an error dialog. A successful claim passes its
 * result to BenefitReceiveActivity and closes this screen.
 */
package cn.welverex.lzm.member.ui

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
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.initData
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.BenefitDetailEntity
import cn.welverex.lzm.member.data.bean.BenefitReceiveEntity
import cn.welverex.lzm.member.ui.dialog.VipErrorTipsDialog
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_vip_benefit_detail.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/BenefitDetailActivity")
class BenefitDetailActivity : BaseActivity() {
    private lateinit var memberVm: MemberVm

    /**
     * Read from the BENEFIT_ID extra in initViews; stays 0 when the extra is missing.
     */
    private var mBenefitId: Int = 0
    /**
     * Null until the detail load succeeds; every non-null assertion in onBindInfo and the click
     * handler relies on it being set first.
     */
    private var mBenefitDetailEntity: BenefitDetailEntity? = null

    private lateinit var topbarWrapper: QMUITopBarWrapper

    override fun setup() {
        setContentView(R.layout.activity_vip_benefit_detail)

        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        // Must run before the load below, because initViews is where mBenefitId is read from the
        // intent; otherwise the request would use 0.
        initViews()

        // Only Success is handled, so a failed or pending load leaves the screen unbound with the
        // receive button showing its layout defaults.
        memberVm.loadVipBenefitDetail(mBenefitId).observe(this, Observer { t ->
            when (t.state) {
                ResourceState.Success -> {
                    onVipBenefitDetail(true, t.data, t.message)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        htmlWebView.destroy()
    }

    fun initViews() {
        topbarWrapper = with(toolBar) {
            val titleId=R.string.mine_benefit_detail
            val leftIconId= cn.welverex.lzm.common.R.mipmap.navigation_back_black
            val foregroundId= cn.welverex.lzm.common.R.color.c1
            val barId= cn.welverex.lzm.common.R.color.c11
            val mContext=this@BenefitDetailActivity
            val centerTextView = TextView(mContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = getString(titleId)
                visibility = View.VISIBLE
                // Caps the title at half the screen width, e.g. 540px on a 1080px screen, with
                // longer names ellipsized at the end.
                maxWidth = mContext.getScreenWidth() / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            val left_back_icon = QMUIAlphaImageButton(mContext).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    mContext.dp2px(40), mContext.dp2px(40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(leftIconId)

                setOnClickListener {
                    finish()
                }

                // 10dp padding on each side of the 40dp button leaves a 20dp area for the icon.
                val dp2pxPading = mContext.dp2px(10)
                setPadding(dp2pxPading, dp2pxPading, dp2pxPading, dp2pxPading)
            }

            addLeftView(left_back_icon, cn.welverex.lzm.common.R.id.left_back_icon)

            // Hidden and empty, but still added to the bar so the wrapper can be built with all
            // three views.
            val right_text = QMUIAlphaTextView(mContext).apply {
                setTextColor(ContextCompat.getColor(mContext, foregroundId))
                setText("")
                visibility = View.GONE
                setPadding(QMUIDisplayHelper.dp2px(mContext, 20), 0, QMUIDisplayHelper.dp2px(mContext, 15), 0)
                val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                }

                addRightView(this, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)
            }

            // A failure while setting the bar colour or the translucent status bar is only logged,
            // and setup carries on.
            try {
                setBackgroundColor(ContextCompat.getColor(mContext, barId))
                QMUIStatusBarHelper.translucent(mContext, ContextCompat.getColor(mContext, barId))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            QMUIStatusBarHelper.setStatusBarLightMode(mContext)
            QMUITopBarWrapper(left_back_icon, centerTextView, right_text, this)
        }

        mBenefitId = intent.getIntExtra(BENEFIT_ID, 0)

        // The bar starts transparent and fades in with scrolling: alpha is scrollY over status bar
        // height plus bar height, e.g. a 72px status bar and 168px bar give 0.5 at scrollY 120 and
        // 1 at 240.
        toolBar.alpha = 0f
        scrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            toolBar.alpha = scrollY.toFloat() / (QMUIDisplayHelper.getStatusBarHeight(this) + toolBar.height)
            // The separate close icon shows only while the content sits at the very top.
            ivClose.visibility = if (scrollY == 0) View.VISIBLE else View.INVISIBLE
        }

        ivClose.setOnClickListener { finish() }
    }

    private fun onBindInfo() {
        topbarWrapper.centerTextView.text = mBenefitDetailEntity!!.interestName
        tvBenefitName.text = mBenefitDetailEntity!!.interestName

        // bannerImg is treated as a comma-separated list of image entries for the banner.
        val images = mBenefitDetailEntity!!.bannerImg.split(",")
        ivBenefitBanner.initData(images, true)

        htmlWebView.loadHtml(mBenefitDetailEntity?.detailRichtext)

        // Benefits of interestType 3 get no receive button.
        tvReceive.visibility = if (mBenefitDetailEntity!!.interestType != 3) View.VISIBLE else View.GONE

        with(tvReceive) {
            // canReceive 0 disables the button; on click, 1 acts on the benefit and 2 shows the
            // error dialog.
            isEnabled = (mBenefitDetailEntity!!.canReceive != 0)
            text = mBenefitDetailEntity!!.message
            setOnClickListener {
                if (mBenefitDetailEntity!!.canReceive == 1) {

                    // Type 1 is claimed in the app, type 4 opens jumpUrl in the web screen titled
                    // with the benefit name; other types do nothing on click.
                    if (mBenefitDetailEntity!!.interestType == 1) {
                        loadVipBenefitReceive()
                    } else if (mBenefitDetailEntity!!.interestType == 4) {

                        ARouterUtil.navigation(
                            this@BenefitDetailActivity,
                            "/web/WebViewActivity",
                            "web_param",
                            WebParam(mBenefitDetailEntity!!.jumpUrl, null, true, mBenefitDetailEntity!!.interestName, true, true)
                        )
                    }

                } else if (mBenefitDetailEntity!!.canReceive == 2) {
                    VipErrorTipsDialog(this@BenefitDetailActivity).show()
                }
            }
        }

    }

    private fun loadVipBenefitReceive() {
        // Both outcomes are forwarded with the response code so onVipBenefitReceive can pick the
        // error handling.
        memberVm.loadVipBenefitReceive(mBenefitDetailEntity!!.interestId).observe(this, Observer { t ->
            when (t.state) {
                ResourceState.Success -> {
                    onVipBenefitReceive(true, t.data, t.code, t.message)
                }
                ResourceState.Failure -> {
                    onVipBenefitReceive(false, t.data, t.code, t.message)
                }
            }
        })
    }

    /**
     * Ignores the message; a failed state or null data leaves the current binding untouched.
     */
    fun onVipBenefitDetail(state: Boolean, data: BenefitDetailEntity?, message: String?) {
        if (state && data != null) {
            mBenefitDetailEntity = data
            onBindInfo()
        }
    }

    fun onVipBenefitReceive(state: Boolean, data: BenefitReceiveEntity?, code: Int, message: String?) {
        if (state) {
            // Assumes a successful response always carries data, which is passed on under the
            // benefit_receive key before this screen closes.
            ARouterUtil.navigation(this, "/member/BenefitReceiveActivity", "benefit_receive", data!!)
            finish()
        } else if (code == 60105) {
            VipErrorTipsDialog(this).show()
        }
    }

    companion object {
        /**
         * Intent extra key the caller must use to pass the benefit id.
         */
        const val BENEFIT_ID = "benefit_Id"
    }

}
