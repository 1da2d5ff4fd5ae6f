/*
 * Shows one rent goods item, received through the router as a serialized RentGoodsDetailEntity,
 * and lets the user submit a rent request for it. setup builds the top bar and reads the entity
 * from the intent. It fills in the name, deposit and cover image, and enables the confirm button
 * only when an entity arrived. A confirm click shows the loading dialog and calls loadRentSubmit,
 * which observes the PropertyVm result and passes success or failure to onRentSubmit. On success
 * that method switches the screen to the reservation result, stores the returned record id in
 * mRecordId and then enables the goods container, whose click opens RentRecordDetailActivity with
 * that id.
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
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.rent.RentGoodsDetailEntity
import cn.welverex.lzm.property.data.rent.RentStatus
import cn.welverex.lzm.property.data.rent.RentSuccessEntity
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.property_activity_rent_confirm.*

@Route(path = "/property/RentConfirmActivity")
class RentConfirmActivity : BaseActivity() {
    companion object {
        private const val GOODS_DETAIL_ENTITY_KEY = "RentGoodsDetailEntity"
        /**
         * Builds a navigation to the same route path that is declared on this class and puts the
         * entity under GOODS_DETAIL_ENTITY_KEY, the key that setup reads back.
         */
        fun lunch(context: Context, entity: RentGoodsDetailEntity) {
            val card = ARouterUtil.getARouter().build("/property/RentConfirmActivity")
            card.withSerializable(GOODS_DETAIL_ENTITY_KEY, entity)
            card.navigation(context)
        }
    }

    // Set once in setup from the intent, and null when the extra is missing or of another type; in
    // that case confirm clicks do nothing.
    private var mEntity: RentGoodsDetailEntity? = null
    // Id of the created rent record, 0 until a submit succeeds; the goods container stays disabled
    // until this is set.
    private var mRecordId: Int = 0
    private lateinit var propertyVm: PropertyVm
    // Shown on each confirm click and closed in onRentSubmit on both success and failure.
    private var mDialog: LoadingDialog? = null

    override fun setup() {
        setContentView(R.layout.property_activity_rent_confirm)

        val mTopBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        var title = R.string.goods_confirm
        var titleColor = R.color.c9
        var backImg = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        var backImgColor = cn.welverex.lzm.common.R.color.c1
        //中间标题
        val centerTitleRes = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(title)
            visibility = View.VISIBLE
            // The title is capped at half the screen width and ellipsized on one line, so on a
            // 1080 px screen it is at most 540 px wide.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        mTopBar.setCenterView(centerTitleRes)
        //左键
        val leftImageButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40),
                    dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(backImg)
            setOnClickListener {
                finish()
            }
            // 10dp of padding on each side of the 40dp square leaves 20dp for the FIT_XY back
            // image.
            dp2px(context, 10).also { setPadding(it, it, it, it) }
        }
        mTopBar.addLeftView(leftImageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        //右键button
        val rightButton: TextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, backImgColor))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }.also {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            it.gravity = Gravity.CENTER_VERTICAL
            it.setOnClickListener {}
            mTopBar.addRightView(it, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
        }

        //设置公共属性
        try {
            mTopBar.setBackgroundColor(ContextCompat.getColor(this, titleColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, titleColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(leftImageButton, centerTitleRes, rightButton, mTopBar)

        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)
        // as? gives null instead of throwing when the extra is absent or is not a
        // RentGoodsDetailEntity.
        val entity = intent?.getSerializableExtra(GOODS_DETAIL_ENTITY_KEY) as? RentGoodsDetailEntity
        mEntity = entity
        val confirm = findViewById<TextView>(R.id.tvConfirm)
        confirm.isEnabled = null != entity
        entity?.apply {
            findViewById<TextView>(R.id.tvGoodsName).text = goodsName
            // With a deposit above 0 the amount goes through toYuan before display; with a deposit
            // of 0, or below, the free label is shown instead.
            findViewById<TextView>(R.id.tvTime).text = if (deposit > 0) "押金收费:  ${toYuan(deposit)}元" else "免费"
            findViewById<ImageView>(R.id.iv).loadRound(coverImg, 4)
        }
        confirm.setOnClickListener {
            // Reads mEntity at click time; a null entity makes the click a no-op and leaves the
            // dialog hidden.
            mEntity?.apply {
                mDialog?.show()
                loadRentSubmit(goodsId)
            }
        }

        mDialog = LoadingDialog(this, "请等待...")
        // Stays disabled until onRentSubmit has stored a real record id, so a tap cannot open the
        // detail screen with 0.
        containerGoodsInfo.isEnabled = false
        containerGoodsInfo.setOnClickListener {
            RentRecordDetailActivity.lunch(this, mRecordId)
        }
    }

    private fun onRentSubmit(isSuccess: Boolean, entity: RentSuccessEntity?, msg: String) {
        mDialog?.close()
        // The view changes only when isSuccess is true and entity is non-null; on failure the form
        // stays as it was after the dialog closes.
        if (isSuccess && null != entity) {
            group.visibility = View.VISIBLE
            tvStatus.visibility = View.VISIBLE
            tvStatus.text = RentStatus.getRentStatus(entity.status)
            tvStatus.setTextColor(RentStatus.getRentStatusColor(entity.status, this))
            // tvTime, which showed the deposit line, is reused here for the reservation time.
            tvTime.text = "预约时间:  ${TimeUtil.formatDataAccurateSecond(entity.reservationTime)}"
            containerRentNum.visibility = View.GONE
            llConfirm.visibility = View.GONE

            // Record id is stored before the container is enabled, so its click handler always
            // sees the new id.
            mRecordId = entity.id
            containerGoodsInfo.isEnabled = true
            EventPointModelUtil.loadIntegralAdd(3065)
        }
    }

    private fun loadRentSubmit(goodsId: Int) {
        // The LiveData returned for this call is observed with the activity's lifecycle; any state
        // other than Success or Failure is ignored, which leaves the dialog showing.
        propertyVm.loadRentSubmit(goodsId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onRentSubmit(true, it.data, "")
                ResourceState.Failure -> onRentSubmit(false, null, it.message)
                else -> {
                }
            }
        })
    }
}
