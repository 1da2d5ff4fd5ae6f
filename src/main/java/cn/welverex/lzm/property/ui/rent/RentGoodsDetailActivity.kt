/*
 * Shows the detail of one rental item and leads on to its reservation. setup builds a custom top
 * bar, reads the goods id from the launching intent and registers the click handlers. onResume
 * then asks PropertyVm for the detail each time the screen resumes. A successful result is kept in
 * mEntity and drawn by bindInfo. The submit button is enabled only when the agreement checkbox is
 * selected and the reservation status is 1, and both bindInfo and the checkbox toggle recompute
 * this rule. Every click handler except the rules link reads mEntity, so those handlers do nothing
 * until the first successful load.
 */
package cn.welverex.lzm.property.ui.rent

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
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.rent.RentGoodsDetailEntity
import cn.welverex.lzm.property.ui.vm.PropertyVm
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_rent_goods_detail.*

/**
 * 租赁详情
 */
@Route(path = "/property/RentGoodsDetailActivity")
class RentGoodsDetailActivity : BaseActivity(), View.OnClickListener {
    // Filled from the "goodsId" intent extra in setup, and stays 0 when the extra is absent.
    private var mGoodsId: Int = 0
    // Holds the last successfully loaded detail and is null before that, which makes the
    // entity-based click handlers no-ops.
    private var mEntity: RentGoodsDetailEntity? = null

    companion object {
        /**
         * Navigates through ARouter to the route declared on this class, passing the id under the
         * same "goodsId" key that setup reads back.
         */
        fun lunch(context: Context, goodsId: Int) {
            val arouter = ARouterUtil.aRouter.build("/property/RentGoodsDetailActivity")
            arouter.withInt("goodsId", goodsId).navigation(context)

        }
    }

    private lateinit var propertyVm: PropertyVm
    override fun setup() {
        EventCollectUtil.onEventCount(this, "rent_service_index")
        setContentView(R.layout.activity_rent_goods_detail)

        // title bar: centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.goods_detail)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and one line, ending in an ellipsis when it
        // is longer.
        titleView.setMaxWidth(getScreenWidth(this) / 2)
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setMaxLines(1)
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightView.text = ""
        // The right-hand text view is added empty and hidden, and its click listener does nothing.
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        toolBar.addRightView(rightView, CommonR.id.top_bar_right_text, rightParams)
        // If setting the colour or the translucent status bar throws, the exception is only
        // printed, so the rest of setup still runs.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, toolBar)

        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)
        // A missing intent or missing extra both give 0.
        mGoodsId = intent?.getIntExtra("goodsId", 0) ?: 0
        // The agreement checkbox starts selected, so submit can become enabled as soon as a status
        // of 1 arrives.
        ivSelect.isSelected = true
        tvContractPhoneValue.setOnClickListener(this)
        rlSelectView.setOnClickListener(this)
        tvRulerDes.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after setup, so the detail is
        // requested again each time.
        loadRentGoodsDetail(mGoodsId)
    }

    private fun bindInfo() {
        mEntity?.apply {
            iv.loadRound(coverImg, 4)
            tvGoodsName.text = goodsName
            // A positive deposit is shown through toYuan, and a deposit of 0 or less shows the
            // free label.
            tvDeposit.text = if (deposit > 0) "押金收费:  ${deposit.toYuan()}元" else "押金收费:  免费"
            ivRuler.setImageResource(if (deposit > 0) R.mipmap.icon_rent_ruler else R.mipmap.icon_rent_ruler_2)
            tvReturnTimeValue.text = revertTimeDesc
            tvReceiveTimeValue.text = receiveTimeDesc
            tvRenterValue.text = renter
            tvContractPhoneValue.text = contact
            tvReceiveAddressValue.text = receivePosition

            // For example, status 1 with the checkbox selected enables submit, while status 3
            // keeps it disabled whatever the checkbox state.
            tvSubmit.isEnabled = (ivSelect.isSelected && reservationStatus == 1)
            tvSubmit.text = getReservationStatusDes(reservationStatus)
        }
    }

    // Statuses 2, 3 and 4 get fixed labels, and any other value, including 1, keeps the
    // reservation_rent string.
    private fun getReservationStatusDes(reservationStatus: Int): String {
        var des = getString(R.string.reservation_rent)
        when (reservationStatus) {
            2 -> des = "库存不足"
            3 -> des = "已预约"
            4 -> des = "待归还"
        }
        return des
    }

    private fun loadRentGoodsDetail(goods_id: Int) {
        propertyVm.loadRentGoodsDetail(goods_id).observe(this, Observer {
            // Non-success states are ignored, so the previous entity and views stay as they are.
            if (it.state == ResourceState.Success) {
                mEntity = it.data
                bindInfo()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvContractPhoneValue -> {
                //联系电话
                mEntity?.apply {
                    val contact = this.contact
                    contact?.apply {
                        TipManager.showDialog(this@RentGoodsDetailActivity, "呼叫", this, "立即拨号") { _, _ ->
                            TipManager.callPhone(this@RentGoodsDetailActivity, this)
                        }
                    }
                }
            }
            R.id.rlSelectView -> {
                // Flips the checkbox and applies the same enable rule as bindInfo; before a load,
                // only the checkbox changes.
                val select = !ivSelect.isSelected
                ivSelect.isSelected = select
                mEntity?.apply {
                    tvSubmit.isEnabled = select && reservationStatus == 1
                }
            }
            R.id.tvRulerDes -> {
                RentDesActivity.lunch(this)
            }
            R.id.tvSubmit -> {
                //所有条件满足 进去确认页面 进行预约
                mEntity?.apply {
                    // Logs the goods id as an event, then hands the whole entity to the confirm
                    // screen.
                    EventCollectUtil.onEventValue(this@RentGoodsDetailActivity, "rent_goods_confirm", goodsId)
                    RentConfirmActivity.lunch(this@RentGoodsDetailActivity, this)
                }

            }
        }
    }
}
