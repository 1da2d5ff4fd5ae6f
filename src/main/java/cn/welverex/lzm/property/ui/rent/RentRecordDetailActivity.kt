/*
 * Shows one rent record, opened through the router with a record id passed as an int extra. setup
 * builds a custom top bar, reads the id, asks PropertyVm for the record's detail and observes the
 * result. Each successful result is stored in mEntity and bound to the views by bindInfo. mEntity
 * is shared state: bindInfo and the contact-phone click handler both read it, so both do nothing
 * until the first successful load. propertyVm must be assigned before loadRentRecordDetail runs,
 * because it is lateinit.
 */
package cn.welverex.lzm.property.ui.rent

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.DialogInterface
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
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.rent.RentRecordDetailEntity
import cn.welverex.lzm.property.data.rent.RentStatus
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_rent_record_detail.*

private const val RENT_RECORD_ID =
    "RENT_RECORD_ID"

/**
 * The route path must match the string built in lunch, or navigation will not reach this activity.
 */
@Route(path = "/property/RentRecordDetailActivity")
class RentRecordDetailActivity : BaseActivity(){

    companion object{

        /**
         * Puts recordId under RENT_RECORD_ID, and setup reads it back under that same key.
         */
        fun lunch(context: Context, recordId:Int){
            ARouterUtil.getARouter()
                .build("/property/RentRecordDetailActivity")
                .withInt(RENT_RECORD_ID, recordId)
                .navigation(context)
        }
    }


    private lateinit var propertyVm :PropertyVm
    /**
     * Stays 0 when the intent carries no RENT_RECORD_ID extra, and 0 is then the id that gets
     * loaded.
     */
    private var mRecordId: Int = 0

    /**
     * Null until the view model reports Success, and replaced on every later Success.
     */
    var mEntity: RentRecordDetailEntity? = null

    override fun setup() {
        setContentView(R.layout.activity_rent_record_detail)

        // Title bar: centered title, back button and a hidden right text button
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.rent_detail)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut to one line with an ellipsis, so a
        // 1080 px wide screen allows it 540 px.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener(View.OnClickListener {
            finish()
        })
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener(View.OnClickListener {

        })
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color lookup or the translucent status bar throws, the stack trace is printed and
        // setup carries on, so light mode and the rest of setup still run.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)


        // Assigned here, before loadRentRecordDetail reads it.
        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)

        mRecordId = intent?.getIntExtra(RENT_RECORD_ID, 0) ?: 0

        EventCollectUtil.onEventValue(this, "rent_records_details", mRecordId)

        loadRentRecordDetail(mRecordId )


        tvContractPhoneValue.setOnClickListener {
            // The dialog opens only when a record is loaded and its contact is non-null. On
            // confirm, the contact is read again from mEntity, so a reload between opening the
            // dialog and tapping confirm dials the newer number.
            mEntity?.contact?.let {

                TipManager.showDialog(
                    this,
                    "呼叫",
                    it,
                    "立即拨号",
                    DialogInterface.OnClickListener { _, _ ->
                        TipManager.callPhone(this, mEntity!!.contact)
                    })

            }
        }

    }

    /**
     * Fills every detail view from mEntity and does nothing while it is null. It runs again on
     * each Success, so the views always show the latest record.
     */
    private fun bindInfo() {
        mEntity?.let {
            val status: Int = it.status

            tvStatus.text = RentStatus.getRentStatus(status)

            tvStatus.setTextColor(RentStatus.getRentStatusColor(status,this))

            // Status 2 or 3 hides the remark. Other statuses show getStatusRemark's text, which is
            // an empty string for any status except 1, 4 or 5.
            tvStatusDes.visibility = if (status == 2 || status == 3) View.GONE else View.VISIBLE
            tvStatusDes.text = getStatusRemark(status)

            tvUserNameValue.text = it.userName

            tvRentNumValue.text = it.reservationNumber.toString()

            tvUserPhoneValue.text = it.phone

            tvUserCompanyValue.text = it.company

            tvReservationValue.text = TimeUtil.formatDataAccurateSecond(it.reservationTime)

            //如果已归还，则不要显示租户相关的信息
            containerRenterInfo.visibility = if (status == 5) View.GONE else View.VISIBLE


            //物品信息
            iv.loadRound(it.coverImg, 4)

            tvGoodsName.text = it.goodsName

            // A deposit above zero is shown through toYuan, while zero or a negative value is
            // shown as free.
            tvDeposit.text = if (it.deposit > 0) "押金收费:  ${it.deposit.toYuan()}元" else "押金收费:  免费"


            tvRenterNameValue.text = it.renter

            tvReturnTimeValue.text = it.revertTimeDesc

            tvReceiveTimeValue.text = it.receiveTimeDesc

            tvReceiveAddressValue.text = it.receivePosition

            tvContractPhoneValue.text = it.contact
        }


    }


    /**
     * The observer is tied to this activity's lifecycle. States other than Success are ignored, so
     * the views keep their earlier content on failure. Each call adds another observer.
     */
    private fun loadRentRecordDetail(id: Int) {
        propertyVm.loadRentRecordDetail(id)
            .observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    mEntity = it.data
                    bindInfo()
                }
            })
    }


    /**
     * Maps status 1, 4 and 5 to fixed notices, and any other status to an empty string. For
     * example, status 4 says the item was not collected by midnight and has expired.
     */
    private fun getStatusRemark(status: Int): String = when (status) {
        1 -> "请在今日24点前到指定位置领取，逾期失效"
        4 -> "未在当日24点前到指定位置领取，逾期已失效"
        5 -> "物品已租借完，下次再来预约吧"
        else -> ""
    }


}
